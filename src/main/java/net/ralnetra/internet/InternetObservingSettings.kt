/*
 * Holds the connectivity check settings built through Builder. Only the interval, host, port and
 * strategy can be set, while initialInterval is fixed at 0 and timeout at 2000 ms.
 */
package net.ralnetra.internet

import net.ralnetra.internet.strategy.SocketInternetObservingStrategy

class InternetObservingSettings private constructor(
    val interval: Int,
    val host: String,
    val port: Int,
    val strategy: SocketInternetObservingStrategy
) {
    /**
     * The first probe of an observed stream runs without delay.
     */
    val initialInterval = 0
    val timeout = 2000

    companion object {
        fun builder() = Builder()
    }

    class Builder {
        private var interval = 2000
        private var host = "www.google.com"
        private var port = 80
        private var strategy = SocketInternetObservingStrategy()

        fun interval(interval: Int) = apply { this.interval = interval }
        fun host(host: String) = apply { this.host = host }
        fun port(port: Int) = apply { this.port = port }
        fun strategy(strategy: SocketInternetObservingStrategy) = apply { this.strategy = strategy }
        fun build() = InternetObservingSettings(interval, host, port, strategy)
    }
}
