/*
 * Connects the OEM screen to the Bluetooth service and the OEM updater. The view model registers
 * itself with the register manager when it is created, so device JSON responses reach
 * onJsonResponse and are republished through rayCommand. onCleared undoes the registration and
 * finishes the updater.
 */
package net.ralnetra.raysurvey.ui.oem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.update.OEMUpdater
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse

@HiltViewModel
class OemViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
    private val oemUpdater: OEMUpdater
) : ViewModel(), OnIroJsonResponseReceived {
    private val _rayCommand: MutableLiveData<RayCmdResponse> = propSet()
    val rayCommand: LiveData<RayCmdResponse> = propGet(_rayCommand)

    init {
        // Because registration happens in init, responses can arrive before any observer is
        // attached, and LiveData keeps only the latest one.
        registerManager.register(this)
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    fun requestOEMOptions() {
        bluetoothService.writeData(
            "get status oem_options".toByteArray(),
            2
        )
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        // postValue delivers on the main thread, so this method may be called from any thread.
        // Several posts made before delivery collapse into the last one.
        _rayCommand.postValue(cmdResponse)
    }

    fun startUpdateOEM(path: String, isConnectedDevice: Boolean, onError: () -> Unit) {
        oemUpdater.apply {
            // The callback is stored on the injected updater before the update starts, replacing
            // any callback set earlier.
            this.onError = onError
        }.startUpdatingOEM(path, isConnectedDevice)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        oemUpdater.finishAndUnregister()
        super.onCleared()
    }
}
