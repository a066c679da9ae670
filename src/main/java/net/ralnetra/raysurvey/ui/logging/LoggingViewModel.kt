/*
 * Backs a logging settings screen by reading and writing the device's logging configuration,
 * following logging status and reporting disconnects. Outgoing requests are built by MsgLogging or
 * MsgOperation and sent with writeData. Incoming config, status, change results and disconnect
 * events arrive through listener callbacks that registerManager attaches in init and detaches in
 * onCleared, and each one is republished with postValue into its own LiveData.
 */
package net.ralnetra.raysurvey.ui.logging

import android.bluetooth.BluetoothDevice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.logging.IroStorageHandlingMode
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class LoggingViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
) : ViewModel(), OnIroLoggingConfigReceived,
    OnBluetoothConnectionChanged, OnIroStatusReceived {

    private val _config: MutableLiveData<MsgLogging.IroConfig> = propSet()
    val config: LiveData<MsgLogging.IroConfig> = propGet(_config)

    private val _status: MutableLiveData<MsgLogging.IroStatus> = propSet()
    val status: LiveData<MsgLogging.IroStatus> = propGet(_status)

    /**
     * Holds the result of a config change as (isSuccess, errorCode), so a failure arrives as a
     * Pair whose first value is false.
     */
    private val _response: MutableLiveData<Pair<Boolean, Int>> = propSet()
    val response: LiveData<Pair<Boolean, Int>> = propGet(_response)

    /**
     * Holds the byUser flag of the last disconnect, so true means the user ended the link and
     * false means it dropped, and it stays unset until the first disconnect.
     */
    private val _deviceDisConnected: MutableLiveData<Boolean> = propSet()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)

    private val _operationConfig: MutableLiveData<OperationConfig> = propSet()
    val operationConfig: LiveData<OperationConfig> = propGet(_operationConfig)


    init {
        registerManager.register(this)
    }

    /**
     * Unregisters before super.onCleared, so callbacks stop before the ViewModel is torn down.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    override fun onConfigReceived(config: MsgLogging.IroConfig) {
        _config.postValue(config)
    }

    override fun onStatusReceived(status: MsgLogging.IroStatus) {
        _status.postValue(status)
    }

    override fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int) {
        // Packs both arguments into one value, so an observer always receives the success flag and
        // its error code together.
        _response.postValue(Pair(isSuccess, errorCode))
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    // The second argument of writeData is the message type code
    fun requestConfig() {
        // The reply is expected through onConfigReceived, which fills config.
        bluetoothService.writeData(MsgLogging.crateConfigRequest(), RayMessagesConstants.TYPE_BLT_LOG)
    }

    fun setConfig(
        rate: Float,
        logMode: Int,
        splitThreshold: Int,
        mode: IroStorageHandlingMode,
        threshold: Int,
        isSDCard: Boolean?
    ) {
        // The builder's result is nullable, and with ?.let a null result sends nothing and gives
        // the caller no signal, and isSDCard is passed through even when null.
        MsgLogging.crateSetConfigRequest(
            rate,
            logMode,
            splitThreshold,
            mode,
            threshold,
            isSDCard
        )?.let { bluetoothService.writeData(it, RayMessagesConstants.TYPE_BLT_LOG) }
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {

    }

    override fun onBluetoothDisconnect(byUser: Boolean) {
        // Only disconnects are surfaced, and the connect and error callbacks publish nothing.
        _deviceDisConnected.postValue(byUser)
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {

    }

    fun getOperationConfig_2() {
        // Sends the same operation-config request as getOperationMode in LogFilesViewModel, and
        // the reply lands in operationConfig.
        bluetoothService.writeData(MsgOperation.createGetConfigCMD(), RayMessagesConstants.TYPE_BLT_OPER)
    }

    override fun onOperationConfigReceived(config: OperationConfig) {
        _operationConfig.postValue(config)
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {

    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {

    }
}
