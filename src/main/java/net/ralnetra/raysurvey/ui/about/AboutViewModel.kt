/*
 * Bridges the Bluetooth service to the About screen. When created, the view model registers itself
 * with the register manager as a JSON response listener, and it unregisters when cleared. Each
 * response is republished through LiveData. requestVersion sends a text command, and the device's
 * reply comes back through that same listener path.
 */
package net.ralnetra.raysurvey.ui.about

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
class AboutViewModel @Inject constructor(
	private val bluetoothService: MyBluetoothService,
	private val registerManager: ActivityRegisterManager,
): ViewModel(), OnIroJsonResponseReceived {

	private val _rayCommand: MutableLiveData<RayCmdResponse> = propSet()
	val rayCommand: LiveData<RayCmdResponse> = propGet(_rayCommand)

	val isConnectedDevice get() = bluetoothService.isConnected()

	init {
		registerManager.register(this)
	}

	override fun onCleared() {
		registerManager.unregister(this)
		super.onCleared()
	}

	/**
	 * Uses postValue, so this can be called off the main thread. If several values are posted
	 * before the main thread runs, only the latest one is delivered.
	 */
	override fun onJsonResponse(cmdResponse: RayCmdResponse) {
		_rayCommand.postValue(cmdResponse)
	}

	fun requestVersion() {
		bluetoothService.writeData("get version".toByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
	}
}
