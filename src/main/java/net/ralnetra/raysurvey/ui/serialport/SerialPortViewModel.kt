/*
 * Lets a serial-port screen read and write the receiver's serial output over Bluetooth. Loading
 * happens in two steps. First, getConfig requests the operation config. Then
 * onOperationConfigReceived records whether the device is a rover and only after that requests the
 * serial-port info. Replies arrive through the JSON and general-response callbacks and are posted
 * to the two public holders. The view model stays registered with the activity register manager
 * for these callbacks from creation until it is cleared.
 */
package net.ralnetra.raysurvey.ui.serialport

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.IroBluetoothReader
import ralnetra.com.irobluetoothconnector.messages.MsgGeneralResponse
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.serialport.MsgSerialPort
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class SerialPortViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager
) : ViewModel(), OnIroJsonResponseReceived, IroBluetoothReader.OnGeneralResponseReceived,
    OnIroStatusReceived {

    private val _rayCommand = propSet<RayCmdResponse>()
    val rayCommand = propGet(_rayCommand)

    private val _generalCommand = propSet<MsgGeneralResponse>()
    val generalCommand = propGet(_generalCommand)

    /**
     * Stays true until an operation config arrives, and only onOperationConfigReceived changes it.
     */
    var isRover: Boolean = true

    val isConnectedDevice: Boolean
        get() = bluetoothService.isConnected()

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    /**
     * Passes the on/off flag, baud rate and the per-NMEA-type map to the message builder
     * unchanged, and sends the result with the serial-port message type.
     */
    fun sendConfig(
        isOn: Boolean,
        baudRate: Int,
        messages: HashMap<MsgSerialPort.NMEAMsgType, Int>
    ) {
        bluetoothService.writeData(
            MsgSerialPort.createSerialPortMessage(
                isOn,
                baudRate,
                messages
            ), RayMessagesConstants.TYPE_BTL_SERIAL_PORT
        )
    }

    /**
     * Private and reached only from onOperationConfigReceived, so the rover flag is already set
     * before this request goes out; it is sent with the command message type, not the serial-port
     * type.
     */
    private fun requestSerialPortInfo() {
        bluetoothService.writeData(MsgSerialPort.createRequestSerialPortInfo(), RayMessagesConstants.TYPE_BLT_CMD)
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        _rayCommand.postValue(cmdResponse)
    }

    override fun onGenResponseReceived(msg: MsgGeneralResponse) {
        _generalCommand.postValue(msg)
    }

    fun getConfig() {
        bluetoothService.writeData(
            MsgOperation.createGetConfigCMD(),
            RayMessagesConstants.TYPE_BLT_OPER
        )
    }

    /**
     * Acknowledgements of config writes and device status updates are not used by this screen.
     */
    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {}

    override fun onOperationConfigReceived(config: OperationConfig) {
        isRover = config.operationMode == OperationConfig.OperationMode.ROVER
        requestSerialPortInfo()
    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {}
}
