/*
 * Keeps the latest satellite message from the connected receiver for a satellite screen. The view
 * model registers itself with the activity register manager when it is created and unregisters
 * when it is cleared. Of the tracking callbacks, only satellite data is stored; it goes into a
 * private writable holder whose read-only view is public.
 */
package net.ralnetra.raysurvey.ui.satelliteview

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.bluetooth.PositionStat
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite

@HiltViewModel
class SatellitesViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager
) : ViewModel(), OnIroTrackingChanged {
    private val _satellite = propSet<MsgSatellite>()
    val satellite = propGet(_satellite)

    /**
     * Asks the service on every read rather than caching, so the value reflects the current link
     * state.
     */
    val isConnectedDevice: Boolean
        get() {
            return bluetoothService.isConnected()
        }

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    override fun onSatelliteDataReceived(satelliteData: MsgSatellite) {
        _satellite.postValue(satelliteData)
    }

    /**
     * Satellite counts, navigation mode and position status callbacks are deliberately left empty
     * here.
     */
    override fun onSatelliteChanged(
        gps: Int,
        gal: Int,
        glo: Int,
        bds: Int,
        total: Int
    ) {
    }

    override fun onNavModeChanged(newNavMode: Int) {}

    override fun onPositionStatusChanged(stat: PositionStat) {}
}
