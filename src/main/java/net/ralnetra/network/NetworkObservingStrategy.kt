/*
 * Contract for streaming Connectivity values for a context and for reporting errors with a
 * message.
 */
package net.ralnetra.network

import android.content.Context
import io.reactivex.Observable
import net.ralnetra.Connectivity

interface NetworkObservingStrategy {
    fun observeNetworkConnectivity(context: Context): Observable<Connectivity>
    fun onError(message: String, exception: Exception)
}
