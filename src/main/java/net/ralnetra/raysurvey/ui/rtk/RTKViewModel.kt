/*
 * Activity-scoped view model for the RTK screen whose only public method reports whether the
 * Bluetooth service is connected; it registers itself with the ActivityRegisterManager on creation
 * and unregisters in onCleared before the base cleanup.
 */
package net.ralnetra.raysurvey.ui.rtk

import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.ActivityRegisterManager

@HiltViewModel
class RTKViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager
) : ViewModel() {

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    fun isConnectedDevice(): Boolean  = bluetoothService.isConnected()

}
