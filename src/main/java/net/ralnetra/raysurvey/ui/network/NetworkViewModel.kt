/*
 * Checks network reachability and probes the configured NTRIP caster by fetching its source table,
 * then streaming from its first mount point. checkNtripStatus builds an Ntrip client from the
 * NtripManager settings and requests the source table. The source-table callback then starts a
 * coroutine that sends a GGA sentence once a second, and it asks the caster for the stream. The
 * coroutine and the onResponse callback share the sendLocation and totalDataReceive counters. A
 * Connected event with the counter at 20 or more reports success, while a non-user disconnect or
 * an error pushes the counter past 20 and reports failure. stop cancels the coroutine and
 * disconnects.
 */
package net.ralnetra.raysurvey.ui.network

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import gnss.ralnetra.com.ntrip.Ntrip
import gnss.ralnetra.com.ntrip.NtripState

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.ntrip.NtripManager

import timber.log.Timber

@HiltViewModel
class NetworkViewModel @Inject constructor(
    private val networkManager: NetworkManager,
    private val ntripManager: NtripManager,
    val bluetoothService: MyBluetoothService
) : ViewModel() {

    var job: Job? = null
    /**
     * Number of GGA sends so far; 20 ends the send loop, and the failure paths set 21 so the loop
     * returns at its next check.
     */
    private var sendLocation = 0
    var service: Ntrip? = null
    /**
     * Count of Connected events, passed to the caller as the second result value.
     */
    var totalDataReceive = 0

    companion object {
        // Fallback GGA sentence sent to the caster when the receiver has no NMEA yet
        private const val NMEA = "\$GPGGA,100613.00,3545.14730197,N,05116.94238078,E,4,14," +
                "0.4,1401.468,M,-14.802,M,1.0,0001*5E\r\n"

    }


    fun checkPermission(): Boolean {
        return networkManager.checkPermission()
    }

    fun checkDataAndWifiConnections(): Boolean {
        return networkManager.isConnectedToCellular() || networkManager.isConnectedToWifi()
    }

    suspend fun checkInternet(host: String): Boolean {
        return networkManager.checkInternet(host)
    }

    /**
     * Returns false without probing when no host is stored or the port is zero.
     */
    fun ntripCasterServer(): Boolean {
        return if (ntripManager.getIp().isNotEmpty() && ntripManager.getPort() != 0) {
            networkManager.checkNtripServer(ntripManager.getIp(), ntripManager.getPort())
        } else {
            false
        }

    }

    fun getCurrentNtripServer(): String {
        return ntripManager.getIp()
    }

    fun getCurrentNtripServerPort(): Int {
        return ntripManager.getPort()
    }


    fun deviceConnected(): Boolean {
        return bluetoothService.isConnected()

    }

    fun checkNtripStatus(result: (Boolean, Int) -> Unit) {

        try {
            service = Ntrip(
                ntripManager.getUsername(),
                ntripManager.getPassword(),
                ntripManager.getIp(),
                ntripManager.getPort(),
                autoReconnect = false,
                autoReconnectCount = 0,
                onSourceTableResponse = {

                    if (it != null && it.sourceList?.isNotEmpty() == true) {
                        sendLocation = 0
                        totalDataReceive = 0
                        job = viewModelScope.launch(Dispatchers.IO) {

                            if (sendLocation >= 20) return@launch
                            delay(1000)

                            // Keeps sending GGA once a second; stops only when sending fails
                            while (service?.sendGGA(bluetoothService.lastNMEA ?: NMEA) != false) {
                                // Example: the first send happens after 1 s and the 20th send
                                // returns from the loop, so GGA goes out for about 20 s.
                                sendLocation++
                                if (sendLocation >= 20) return@launch
                                delay(1000)
                            }

                        }
                        // sourceList was checked non-empty above; only its first mount point is
                        // requested.
                        service?.getStream(it.sourceList!!.first().name)

                    } else {
                        // A null or empty table fails with count 0 and starts no GGA loop.
                        result.invoke(false, 0)

                    }

                },
                onResponse = {
                    when (it) {
                        is NtripState.Connecting -> {
                        }

                        is NtripState.Disconnected -> {
                            if (!it.byUser) {
                                sendLocation = 21
                                result(false, totalDataReceive)
                                System.gc()
                            }

                        }

                        is NtripState.Error -> {
                            sendLocation = 21
                            result(false, totalDataReceive)
                            Timber.i("Ntrip--status--false-2")
                            service?.disconnect(false)
                            System.gc()

                        }

                        is NtripState.Established -> {
                        }

                        is NtripState.Connected -> {
                            ++totalDataReceive
                            if (sendLocation >= 20) {
                                result(true, totalDataReceive)
                                Timber.i("Ntrip--status--true-3")
                                service?.disconnect(true)
                                System.gc()

                            }
                        }

                    }
                }
            )
            // Starts the chain; everything after this runs in the callbacks above.
            service?.getSourceTable()
        } catch (e: Exception) {
            // Any exception while building the client or requesting the table reports failure with
            // count 0.
            result(false, 0)
        }


    }


    fun stop() {
        job?.cancel()
        Timber.i("Ntrip--status--true-4")
        service?.disconnect(true)
    }

}
