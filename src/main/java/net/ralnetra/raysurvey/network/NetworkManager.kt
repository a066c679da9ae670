/*
 * Tracks and probes network reachability for the app. On construction it subscribes to a repeating
 * socket check against a host read from preferences. The check runs on an IO thread, and each
 * Boolean result is posted into a LiveData that callers observe through isConnected. Separate
 * one-shot methods block the calling thread until one socket check finishes, against a given host,
 * the default host, or an NTRIP server's address and port. Synchronous helpers ask
 * ConnectivityManager whether the active link is Wi-Fi or cellular, and stop ends the repeating
 * check.
 */
package net.ralnetra.raysurvey.network

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.ralnetra.ReactiveNetwork
import net.ralnetra.internet.InternetObservingSettings
import net.ralnetra.internet.strategy.SocketInternetObservingStrategy
import net.ralnetra.raysurvey.utils.Prefs
import timber.log.Timber

@Singleton
class NetworkManager(val context: Context) {

    /**
     * Backing value for isConnected; it holds nothing until the first check result is posted, so
     * observers get no value before then.
     */
    private val _isConnected = MutableLiveData<Boolean>()
    fun isConnected(): LiveData<Boolean> = _isConnected

    /**
     * Holds the periodic check subscription so that stop can dispose it.
     */
    private var network: Disposable? = null

    init {
        // The host is read from preferences only once, here, so a later change to that preference
        // takes effect only in a new instance; the interval is in milliseconds, so a check runs
        // every 10 seconds.
        val observingSettings = InternetObservingSettings.builder()
                .host(Prefs.getString("key_internet_host", "www.time.ir"))
                .strategy(SocketInternetObservingStrategy())
                .interval(10000)
                .build()
        network?.dispose()
        network = ReactiveNetwork()
                .observeInternetConnectivity(observingSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                .subscribe(
                        {
                            // Each emitted reachability result becomes the latest value seen by
                            // isConnected observers.
                            _isConnected.postValue(it)
                        }, {
                    // Errors are only logged; an error ends the Rx stream, so no further results
                    // arrive and isConnected keeps its last value.
                    Timber.e(it)
                }
                )
    }

    @SuppressLint("MissingPermission")
    fun isConnectedToCellular(): Boolean {
        var result = false
        val cm =  ContextCompat.getSystemService(
                context, ConnectivityManager::class.java
        ) ?: return false
        // On API 23 and up only the active network is inspected, so a cellular link that is up but
        // not active gives false; below that, the mobile network's connected flag is used whether
        // or not it is the active one.
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android 6+ includes the api call "getNetworkCapabilities" to get current network capabilities
            val nc = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            when {
                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            // Android < 6 means falling back to the deprecated (but working) code
            val ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) ?: return false
            ni.isConnected
        }
        return result
    }

    fun isConnectedToWifi(): Boolean {
        var result = false
        val cm =  ContextCompat.getSystemService(
                context, ConnectivityManager::class.java
        ) ?: return false
        // Same split as the cellular check, but testing for the Wi-Fi transport or the Wi-Fi
        // network info.
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android 6+ includes the api call "getNetworkCapabilities" to get current network capabilities
            val nc = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            when {
                nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            // Android < 6 means falling back to the deprecated (but working) code
            val ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) ?: return false
            ni.isConnected
        }
        return result
    }

    /**
     * INTERNET is a normal permission granted at install, so this returns true whenever the
     * manifest declares it.
     */
    fun checkPermission(): Boolean{
        return ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.INTERNET
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The caller's thread waits until the socket check against host completes, even when called
     * from a coroutine, because both runBlocking and blockingGet block.
     */
    suspend fun checkInternet(host: String) : Boolean {
        var result = false
        val observingSettings = InternetObservingSettings.builder()
            .host(host)
            .strategy(SocketInternetObservingStrategy())
            .interval(100)
            .build()

        runBlocking(Dispatchers.IO) {
            val checkInternetDeferred = async {
                ReactiveNetwork()
                    .checkInternetConnectivity(observingSettings)
            }
            // await yields the Single, and blockingGet then waits for its one Boolean result.
            result = checkInternetDeferred.await().blockingGet()
        }
        return result
    }

    /**
     * No host or port is set here, so the check uses the settings builder's defaults.
     */
    suspend fun checkInternet() : Boolean {
        var result = false
        val observingSettings = InternetObservingSettings.builder()
            .strategy(SocketInternetObservingStrategy())
            .interval(100)
            .build()

        runBlocking(Dispatchers.IO) {
                val checkInternetDeferred = async {
                    ReactiveNetwork()
                        .checkInternetConnectivity(observingSettings)
                }
                result = checkInternetDeferred.await().blockingGet()
        }
        return result
    }

    /**
     * Uses the same blocking socket check, aimed at the given ip and port instead of an internet
     * host.
     */
    fun checkNtripServer(ip: String, port: Int) : Boolean {
        var result = false
        val observingSettings = InternetObservingSettings.builder()
                .host(ip)
                .port(port)
                .strategy(SocketInternetObservingStrategy())
                .interval(100)
                .build()

        runBlocking(Dispatchers.IO) {
            val checkInternetDeferred = async {
                ReactiveNetwork()
                        .checkInternetConnectivity(observingSettings)
            }
            result = checkInternetDeferred.await().blockingGet()
        }
        return result
    }

    /**
     * Unlike the two transport helpers, on API 23 and up this accepts either Wi-Fi or cellular on
     * the active network, so other transports such as Ethernet count as offline; on older versions
     * any connected active network counts.
     */
    fun isOnline(): Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo ?: return false
            return networkInfo.isConnected
        }
    }

    /**
     * After disposal no more results reach isConnected, which keeps its last value.
     */
    fun stop(){
        network?.dispose()
    }
}
