/*
 * Passes the intervals, host, port and timeout from InternetObservingSettings to its socket
 * strategy, either as a repeating connectivity stream or as one check.
 */
package net.ralnetra

import io.reactivex.Observable
import io.reactivex.Single
import net.ralnetra.internet.InternetObservingSettings

class ReactiveNetwork {

    fun observeInternetConnectivity(settings: InternetObservingSettings): Observable<Boolean> =
        settings.strategy.observeInternetConnectivity(
            settings.initialInterval, settings.interval, settings.host, settings.port, settings.timeout
        )

    fun checkInternetConnectivity(settings: InternetObservingSettings): Single<Boolean> =
        settings.strategy.checkInternetConnectivity(settings.host, settings.port, settings.timeout)
}
