/*
 * Holds the L-band screen's state and turns device callbacks into LiveData that the UI can
 * observe. On creation it registers itself with the register manager and sends a JSON status
 * command for the OEM options. Satellite info, geo stream messages and JSON command replies arrive
 * through the three listener methods, and each one posts to its own backing field. The geo stream
 * is switched on by requestGeoStream and switched off again in onCleared, after the instance has
 * been unregistered.
 */
package net.ralnetra.raysurvey.ui.lband

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnLBandInfo
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.geo.MsgGeoStream
import ralnetra.com.irobluetoothconnector.messages.status.MsgAtlasTrackedSatellite

@HiltViewModel
class LbandViewModel @Inject constructor(
    private val registerManager: ActivityRegisterManager,
    val bluetoothService: MyBluetoothService,
) : ViewModel(),
    OnLBandInfo,
    OnIroJsonResponseReceived {


    /**
     * Only onAtlasTrackedSatelliteInfo writes this field; the UI observes it through the read-only
     * atlasInfo.
     */
    private val _atlasInfo: MutableLiveData<MsgAtlasTrackedSatellite> = propSet()
    val atlasInfo: LiveData<MsgAtlasTrackedSatellite> = propGet(_atlasInfo)
    private val _geoStream: MutableLiveData<MsgGeoStream> = propSet()
    val geoStream: LiveData<MsgGeoStream> = propGet(_geoStream)

    private val _rayCommand: MutableLiveData<RayCmdResponse> = propSet()
    val rayCommand: LiveData<RayCmdResponse> = propGet(_rayCommand)


    /**
     * Registration happens before the first command is written, so the instance is already
     * registered when any reply could come back.
     */
    init {
        registerManager.register(this)
        requestOEMOptions()
    }

    fun requestOEMOptions() {
        val cmd = "get status oem_options"
        // message type 2: JSON command
        bluetoothService.writeData(
            cmd.toByteArray(),
            2
        )
    }

    /**
     * Set to true only in onAtlasTrackedSatelliteInfo and never reset in this class; callers can
     * read or reset it.
     */
    var isAtlasInfoReceived = false


    /**
     * The same request is written twice, 300 ms apart, inside viewModelScope; if the ViewModel is
     * cleared during the delay, the coroutine is cancelled and the second write never happens.
     */
    fun requestAtlasTrackedSatelliteInfo() {
        viewModelScope.launch {
            bluetoothService.writeData(
                MsgAtlasTrackedSatellite.createAtlasTrackedSatelliteInfo(),
                28
            )
            delay(300)
            bluetoothService.writeData(
                MsgAtlasTrackedSatellite.createAtlasTrackedSatelliteInfo(),
                28
            )
        }
    }

    fun requestGeoStream() {
        bluetoothService.writeData(
            MsgGeoStream.createGeoStreamState(true),
            33
        )
    }


    /**
     * Unregisters first, so no callbacks reach a cleared instance, then sends the stream-off state
     * that matches requestGeoStream's true; super is called last.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        bluetoothService.writeData(
            MsgGeoStream.createGeoStreamState(false),
            33
        )
        super.onCleared()
    }


    /**
     * postValue hands the value to the main thread, so this can run on any thread; if several
     * posts arrive before it runs, observers see only the last one.
     */
    override fun onAtlasTrackedSatelliteInfo(info: MsgAtlasTrackedSatellite) {
        isAtlasInfoReceived = true
        _atlasInfo.postValue(info)
    }


    override fun onGeoStreamReceived(geoStream: MsgGeoStream) {
        _geoStream.postValue(geoStream)
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        _rayCommand.postValue(cmdResponse)
    }


}
