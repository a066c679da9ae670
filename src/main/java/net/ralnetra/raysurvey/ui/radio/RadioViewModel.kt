/*
 * Drives the receiver's radio over Bluetooth. Command methods build messages with MsgRadio or
 * MsgOperation and write them with a numeric type: 6 for radio commands, 8 for the operation
 * query, 12 for the status text. Answers arrive later through the listener callbacks, which post
 * them into observable properties for the UI. The init and onCleared pair keep the ViewModel
 * registered with registerManager for its lifetime. Several actions send a command, pause, then
 * send a query, so that the matching callback refreshes the screen. A power-on report itself
 * triggers further status and config queries.
 */
package net.ralnetra.raysurvey.ui.radio

import android.bluetooth.BluetoothDevice

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import net.ralnetra.raysurvey.utils.toIntOrZero

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.MsgRadio
import ralnetra.com.irobluetoothconnector.messages.radio.OnRadioMessageReceived
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues

@HiltViewModel
class RadioViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager
) : ViewModel(), OnRadioMessageReceived, OnIroStatusReceived, OnBluetoothConnectionChanged {


    /**
     * Each property pair below is filled only by callbacks, never directly by the command methods.
     */
    private val _config = propSet<RadioConfig>()
    val config: LiveData<RadioConfig> = propGet(_config)

    private val _transmitStatus = propSet<Int>()
    val transmitStatus: LiveData<Int> = propGet(_transmitStatus)

    private val _isPowerOn = propSet<Boolean>()
    val isPowerOn: LiveData<Boolean> = propGet(_isPowerOn)

    private val _radioModel = propSet<RadioConstValues.RadioModel>()
    val radioModel: LiveData<RadioConstValues.RadioModel> = propGet(_radioModel)

    private val _deviceDisConnected = propSet<Boolean>()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)

    private val _operationConfig = propSet<OperationConfig>()
    val operationConfig: LiveData<OperationConfig> = propGet(_operationConfig)


    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    override fun onRadioConfigReceived(config: RadioConfig) {
        _config.postValue(config)
    }

    /**
     * The raw status integer is posted without interpretation.
     */
    override fun onRadioStatusReceived(transmitStatus: Int) {
        _transmitStatus.postValue(transmitStatus)
    }

    override fun onRadioPowerReceived(isPowerOn: Boolean) {
        // When power is reported on, the radio is asked for transmit status and configuration, and
        // onRadioStatusReceived and onRadioConfigReceived then refill the screen. When power is
        // off, only the flag is posted.
        if (isPowerOn) {
            val statusCMD = MsgRadio.createGetTransmitStatusCMD()
            bluetoothService.writeData(statusCMD, 6)
            val getConfCMD = MsgRadio.createGetConfCMD()
            bluetoothService.writeData(getConfCMD, 6)
        }
        _isPowerOn.postValue(isPowerOn)
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
    }

    /**
     * Gets current operation mode of the receiver.
     */
    fun getOperationMode() {
        // The answer arrives through onOperationConfigReceived and lands in operationConfig.
        val getCmd = MsgOperation.createGetConfigCMD()
        bluetoothService.writeData(getCmd, 8)
    }

    /**
     * Turns the radio on, then requests its power status.
     */
    fun turnOnRadio() {
        // Runs on the IO dispatcher so the 200 ms pause never blocks the caller. The power query's
        // answer goes to onRadioPowerReceived, which then chains the status and config requests.
        viewModelScope.launch(Dispatchers.IO) {
            val onRadioCMD = MsgRadio.createSetPowerCMD(true)
            bluetoothService.writeData(onRadioCMD, 6)
            delay(200L)
            val powerStatCMD = MsgRadio.createGetPowerStatCMD()
            bluetoothService.writeData(powerStatCMD, 6)
        }
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    /**
     * The answer is handled by onRadioPowerReceived like any other power report.
     */
    fun getPowerStatus() {
        val powerStatCMD = MsgRadio.createGetPowerStatCMD()
        bluetoothService.writeData(powerStatCMD, 6)
    }

    fun resetFactory() {
        // After the reset command it waits 3000 ms, then requests the configuration, so config is
        // refreshed through onRadioConfigReceived.
        viewModelScope.launch(Dispatchers.IO) {
            val cmd = MsgRadio.createResetCMD()
            bluetoothService.writeData(cmd, 6)
            delay(3000L)
            val getConfCMD = MsgRadio.createGetConfCMD()
            bluetoothService.writeData(getConfCMD, 6)
        }
    }

    fun setProtocol(index: Int) {
        val protocolCMD = MsgRadio.createProtocolCMD(index)
        bluetoothService.writeData(protocolCMD, 6)
    }

    fun setFEC(newFec: Boolean) {
        val fecCMD = MsgRadio.createFECCMD(newFec)
        bluetoothService.writeData(fecCMD, 6)
    }

    fun setRepeatMode(newRepeat: Boolean) {
        val repeatMode = MsgRadio.createRepeatModeCMD(newRepeat)
        bluetoothService.writeData(repeatMode, 6)
    }

    /**
     * Frequencies are passed as strings straight to the message builder; nothing is checked here.
     */
    fun setChannel(newChannelSpacing: Int, newChannelFreqTx: String, newChannelFreqRx: String) {
        val channelCMD = MsgRadio.createChannelCMD(newChannelSpacing, newChannelFreqTx, newChannelFreqRx)
        bluetoothService.writeData(channelCMD, 6)
    }

    /**
     * Sends every radio setting in one message, where the single setters above each send one
     * field.
     */
    fun setRadioConfig(
        fecStatus: Boolean,
        protoIndex: Int,
        isEnable: Boolean,
        channelSpacing: Int,
        channelFreqTx: String,
        channelFreqRx: String
    ) {
        val radioConfigCMD = MsgRadio.createRadioConfig(
            fecStatus,
            protoIndex,
            isEnable,
            channelSpacing,
            channelFreqTx,
            channelFreqRx
        )
        bluetoothService.writeData(radioConfigCMD, 6)
    }

    /**
     * Unlike turnOnRadio this suspends, so the caller resumes only after both writes and the 1000
     * ms pause. It must be called from a coroutine.
     */
    suspend fun powerOff() {
        withContext(Dispatchers.IO) {
            val powerOffCMD = MsgRadio.createSetPowerCMD(false)
            bluetoothService.writeData(powerOffCMD, 6)
            delay(1000L)
            val powerStatCMD = MsgRadio.createGetPowerStatCMD()
            bluetoothService.writeData(powerStatCMD, 6)
        }
    }

    /**
     * Requests the transmit status of the radio.
     */
    fun requestTransmitStatus() {
        // Same query that onRadioPowerReceived sends on power-on; the answer comes through
        // onRadioStatusReceived.
        val cmd = MsgRadio.createGetTransmitStatusCMD()
        bluetoothService.writeData(cmd, 6)
    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        val partNumberList = status.partNumber.toCharArray()
        // Part numbers shorter than two characters are ignored. For "A2..." the index is 2, so the
        // third RadioModel entry is posted if it exists. An index outside the enum makes getOrNull
        // return null, and nothing is posted.
        if (partNumberList.size > 1) {
            // The second character of the part number selects the radio model
            RadioConstValues.RadioModel.values().getOrNull(partNumberList[1].toString().toIntOrZero())
                ?.let { _radioModel.postValue(it) }
        }
    }

    fun getRadioHardwareModel() {
        // Sends the text status as bytes with type 12. The model is worked out in
        // onDeviceStatusReceived from whichever device status then arrives.
        bluetoothService.writeData("status".toByteArray(), 12)
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {}

    override fun onOperationConfigReceived(config: OperationConfig) {
        _operationConfig.postValue(config)
    }

    override fun onBluetoothDisconnect(byUser: Boolean) {
        // Every disconnect posts a value, carrying whether the user caused it, so observers can
        // tell a user disconnect from any other.
        _deviceDisConnected.postValue(byUser)
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {}

}
