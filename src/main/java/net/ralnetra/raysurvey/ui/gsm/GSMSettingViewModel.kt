/*
 * Bridges GSM status messages from the Bluetooth connector to the settings screen and sends power
 * commands back. The view model registers itself with the register manager when created and
 * unregisters when cleared, so callbacks reach it only during that span. SIM status arrives
 * through the NTRIP callback interface and is republished as LiveData for the activity to observe.
 */
package net.ralnetra.raysurvey.ui.gsm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgGSMPower
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class GSMSettingViewModel @Inject constructor(
    private val registerManager: ActivityRegisterManager,
    private val bluetoothService: MyBluetoothService
) : ViewModel(), OnNtripReceived {
    private val _simStatus: MutableLiveData<MsgSIMStatus> = propSet()
    val simStatus: LiveData<MsgSIMStatus> = propGet(_simStatus)

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    override fun onNtripData(ntripData: MsgNtripData) {
    }

    override fun onNtripEvent(ntripEvent: MsgNtripEvent) {
    }

    override fun onSourceTable(sourceTable: MsgNtripSourceTable) {
    }

    override fun onSimStatus(simStatus: MsgSIMStatus) {
        // postValue can be called from a non-main thread; LiveData may coalesce several rapid
        // updates into the latest one.
        _simStatus.postValue(simStatus)
    }

    /**
     * Sends a toggle with no target state, so the result depends on the device's current power
     * state.
     */
    fun togglePowerOfGSM() {
        bluetoothService.writeData(
            MsgGSMPower.createPowerToggleRequest(),
            RayMessagesConstants.TYPE_BLT_GSM_POWER
        )
    }

}
