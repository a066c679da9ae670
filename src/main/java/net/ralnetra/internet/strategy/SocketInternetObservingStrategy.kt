/*
 * Judges connectivity by whether a TCP connect to host:port completes within the timeout, either
 * once or repeatedly on a timer.
 */
package net.ralnetra.internet.strategy

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SocketInternetObservingStrategy {

    fun observeInternetConnectivity(
        initialIntervalInMs: Int, intervalInMs: Int, host: String, port: Int, timeoutInMs: Int
    ): Observable<Boolean> =
        Observable.interval(initialIntervalInMs.toLong(), intervalInMs.toLong(), TimeUnit.MILLISECONDS, Schedulers.io())
            .map { isConnected(host, port, timeoutInMs) }
            .distinctUntilChanged()

    fun checkInternetConnectivity(host: String, port: Int, timeoutInMs: Int): Single<Boolean> =
        Single.fromCallable { isConnected(host, port, timeoutInMs) }

    fun isConnected(host: String, port: Int, timeoutInMs: Int): Boolean {
        val socket = Socket()
        return try {
            socket.connect(InetSocketAddress(host, port), timeoutInMs)
            true
        } catch (e: IOException) {
            false
        } finally {
            // The socket is closed in every case, and a failed close is only logged.
            try {
                socket.close()
            } catch (e: IOException) {
                Timber.e(e, "Could not close the socket")
            }
        }
    }
}
