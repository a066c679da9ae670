/*
 * Sends antenna text commands to the device through the Bluetooth service and passes each reply to
 * the screen through rayCommand. The view model registers itself with the register manager when
 * created and unregisters when cleared, so replies reach it only while it lives. LiveData keeps
 * the last reply, so an observer that attaches later still gets it.
 */
package net.ralnetra.raysurvey.ui.antenna

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class AntennaViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager
) : ViewModel(), OnIroJsonResponseReceived {
    private val _rayCommand: MutableLiveData<RayCmdResponse> = propSet()
    val rayCommand: LiveData<RayCmdResponse> = propGet(_rayCommand)

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    fun requestVersion() {
        // Each command is plain text, UTF-8 encoded by encodeToByteArray and sent with
        // TYPE_BLT_CMD. The reply comes back later through onJsonResponse.
        bluetoothService.writeData("get version".encodeToByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
    }

    fun requestAntennaStatus() {
        bluetoothService.writeData("get status antenna".encodeToByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
    }

    fun setAntenna(config: String) {
        // The caller's config starts with the mode the device reported, "center" or "bottom".
        bluetoothService.writeData(("set status antenna $config").encodeToByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        // postValue lets this run off the main thread. If two replies are posted before the main
        // thread handles the first, observers see only the later one.
        _rayCommand.postValue(cmdResponse)
    }
}
