/*
 * Sits between the UI and the Bluetooth service. Its request and save methods send text commands
 * such as "get status cutoff", or binary advanced-info messages, each tagged with a message type.
 * Its listener callbacks post command responses, disconnect events and advanced satellite info
 * into LiveData for the UI to observe. The model registers with the ActivityRegisterManager when
 * it is created and unregisters in onCleared, so that registration lasts exactly as long as the
 * view model.
 */
package net.ralnetra.raysurvey.ui.satellite

import android.bluetooth.BluetoothDevice

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnAdvancedSatelliteInfo
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.status.MsgAdvancedSatInfo
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class SatelliteViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager
) : ViewModel(),
    OnIroJsonResponseReceived,
    OnBluetoothConnectionChanged,
    OnAdvancedSatelliteInfo {

    /**
     * Each private source is exposed read-only through propGet, and the UI observes only the
     * public LiveData.
     */
    private val _command = propSet<RayCmdResponse>()
    val command: LiveData<RayCmdResponse> = propGet(_command)

    /**
     * Carries the byUser flag from onBluetoothDisconnect, so true means the user ended the
     * connection and false means it ended some other way.
     */
    private val _deviceDisConnected = propSet<Boolean>()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)

    private val _satelliteInfo = propSet<MsgAdvancedSatInfo>()
    val satelliteInfo: LiveData<MsgAdvancedSatInfo> = propGet(_satelliteInfo)


    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()

    }

    fun isConnectedDevice(): Boolean = bluetoothService.isConnected()


    /**
     * Every JSON command response is forwarded unchanged, so observers get responses to
     * requestStatus, requestCutoff and saveCutoff on the same stream.
     */
    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        _command.postValue(cmdResponse)

    }

    fun requestStatus() {
        bluetoothService.writeData(
            "get status sv_sat".toByteArray(), RayMessagesConstants.TYPE_BLT_CMD
        )
    }

    fun requestCutoff() {
        bluetoothService.writeData(
            "get status cutoff".toByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
    }

    /**
     * The value is inserted as given; for example "15" becomes "set status cutoff 15".
     */
    fun saveCutoff(cutOff: String){
        val setCmd = "set status cutoff $cutOff"
        bluetoothService.writeData(setCmd.toByteArray(), RayMessagesConstants.TYPE_BLT_CMD)


    }

    fun requestAdvancedSatelliteInfo() {
        bluetoothService.writeData(
            MsgAdvancedSatInfo.createGetAdvancedSatInfo(),
            RayMessagesConstants.TYPE_BTL_ADVANCED_SATELLITE_INFO
        )
    }

    /**
     * Sends a set message whose type differs from the type used by the get request in
     * requestAdvancedSatelliteInfo.
     */
    fun setAdvancedSatelliteInfo(
        correctionAge: Short,
        diffSource: String,
        signals: String,
        atlasTrackedSatelliteFrequency: String,
        currentDiff: String
    ) {

        bluetoothService.writeData(
            MsgAdvancedSatInfo.createSetAdvancedSatInfo(
                correctionAge,
                diffSource,
                signals,
                atlasTrackedSatelliteFrequency,
                currentDiff
            ),
            RayMessagesConstants.TYPE_BTL_SET_ADVANCED_SATELLITE_INFO
        )
    }


    /**
     * Builds four space-separated en/dis flags; for example galileo=true, glonass=false,
     * beidou=true gives "set status sv_sat en en dis en".
     */
    fun saveSatellite(
        galileo: Boolean,
        glonass: Boolean,
        beidou: Boolean
    ) {
        val result = StringBuilder()
        // The first flag is always enabled; galileo, glonass and beidou follow
        result.append("set status sv_sat en")
        if (galileo)
            result.append(" en")
        else
            result.append(" dis")
        if (glonass)
            result.append(" en")
        else
            result.append(" dis")
        if (beidou)
            result.append(" en")
        else
            result.append(" dis")
        bluetoothService.writeData(result.toString().toByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
    }


    override fun onBluetoothDisconnect(byUser: Boolean) {
        _deviceDisConnected.postValue(byUser)
    }

    override fun onAdvancedSatelliteInfoReceived(msg: MsgAdvancedSatInfo) {
        _satelliteInfo.postValue(msg)
    }

    /**
     * Connection and error events are ignored by this model, so both overrides are left empty.
     */
    override fun onBluetoothConnected(device: BluetoothDevice) {
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
    }
}
