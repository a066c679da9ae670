/*
 * Connects a log-file screen to the Bluetooth device. Request methods build commands for file
 * roots, delete, copy, close, the logging config and the operation config, and send each one
 * through bluetoothService.writeData. Device replies come back through listener callbacks, which
 * republish them into LiveData. The instance is registered with registerManager in init and
 * unregistered in onCleared, so callbacks reach it only during that span. Replies are published
 * with postValue, so they can be delivered from any thread and observers receive them on the main
 * thread.
 */
package net.ralnetra.raysurvey.ui.logfiles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.IroBluetoothReader
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.files.MsgFiles
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class LogFilesViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
) : ViewModel(), OnIroJsonResponseReceived, IroBluetoothReader.OnGeneralResponseReceived,
    OnIroLoggingConfigReceived, OnIroStatusReceived {

    /**
     * Holds the latest JSON command reply from onJsonResponse, and rayCommand exposes it
     * read-only.
     */
    private val _rayCommand: MutableLiveData<RayCmdResponse> = propSet()
    val rayCommand: LiveData<RayCmdResponse> = propGet(_rayCommand)

    private val _generalCommand: MutableLiveData<MsgGeneralResponse> = propSet()
    val generalCommand: LiveData<MsgGeneralResponse> = propGet(_generalCommand)

    private val _config: MutableLiveData<MsgLogging.IroConfig> = propSet()
    val config: LiveData<MsgLogging.IroConfig> = propGet(_config)

    private val _operationConfig: MutableLiveData<OperationConfig> = propSet()
    val operationConfig: LiveData<OperationConfig> = propGet(_operationConfig)

    init {
        registerManager.register(this)
    }

    /**
     * Asks the service on every call, so the answer reflects the current link and is never cached
     * here.
     */
    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    /**
     * Unregistering before super.onCleared stops the device callbacks from posting into a cleared
     * ViewModel.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    // The second argument of writeData is the message type code
    fun requestFileRoots() {
        // Sends a plain UTF-8 text command instead of a built message, and returns nothing,
        // because any answer arrives later through a callback.
        bluetoothService.writeData("get files root".toByteArray(Charsets.UTF_8), RayMessagesConstants.TYPE_BLT_CMD)
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        // If several replies are posted before the main thread runs, observers see only the last
        // one, because postValue keeps just the most recent pending value.
        _rayCommand.postValue(cmdResponse)
    }

    override fun onGenResponseReceived(msg: MsgGeneralResponse) {
        _generalCommand.postValue(msg)
    }

    /**
     * Maps the storage flag to a numeric selector, so deleteFiles(names, true) sends 2 and
     * deleteFiles(names, false) sends 1, and names is forwarded unchanged as one string.
     */
    fun deleteFiles(names: String, isSDCard: Boolean) {
        bluetoothService.writeData(
            MsgFiles.createDeleteFileRequest(
                names,
                if (isSDCard) 2 else 1
            ), RayMessagesConstants.TYPE_BLT_FILE
        )
    }

    /**
     * Uses the same 2-for-SD-card, 1-otherwise mapping as deleteFiles, and only the request
     * builder differs.
     */
    fun copyFiles(names: String, isSDCard: Boolean) {
        bluetoothService.writeData(
            MsgFiles.createCopyFileRequest(
                names,
                if (isSDCard) 2 else 1
            ), RayMessagesConstants.TYPE_BLT_FILE
        )
    }

    /**
     * Only sends the request, so config changes only when onConfigReceived is called.
     */
    fun requestConfig() {
        bluetoothService.writeData(MsgLogging.crateConfigRequest(), RayMessagesConstants.TYPE_BLT_LOG)
    }

    override fun onConfigReceived(config: MsgLogging.IroConfig) {
        _config.postValue(config)
    }

    override fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int) {

    }

    /**
     * The request comes from MsgFiles but is sent with TYPE_BLT_LOG, whereas deleteFiles and
     * copyFiles use TYPE_BLT_FILE.
     */
    fun closeLogFiles() {
        bluetoothService.writeData(MsgFiles.createCloseFileRequest(), RayMessagesConstants.TYPE_BLT_LOG)
    }

    override fun onStatusReceived(status: MsgLogging.IroStatus) {

    }

    /**
     * Returns nothing despite its name, and the mode becomes visible in operationConfig once
     * onOperationConfigReceived posts it.
     */
    fun getOperationMode() {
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
