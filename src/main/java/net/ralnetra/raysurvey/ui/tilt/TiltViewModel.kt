/*
 * Exposes a Bluetooth tilt sensor to the UI. Requests go out through bluetoothService.writeData,
 * each tagged TYPE_BLT_TILT. Replies come back through the tilt and connection callbacks, which
 * only arrive after init registers this instance with registerManager. Each callback posts into a
 * private MutableLiveData that is read through its public LiveData twin. onCleared must
 * unregister, or the manager keeps delivering callbacks to a discarded model.
 */
package net.ralnetra.raysurvey.ui.tilt

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class TiltViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
) : ViewModel(), OnTiltMessageReceived, OnBluetoothConnectionChanged {

    /**
     * Read once at construction and added to every height that setAntennaHeight sends. For
     * example, a height of 1.5 with an offset of 0.1 goes out as 1.6.
     */
    var antOffset: Float = bluetoothService.getAntennaOffset()

    private val _tiltStatus: MutableLiveData<Boolean> = propSet()
    val tiltStatus: LiveData<Boolean> = propGet(_tiltStatus)

    private val _tiltSetConfig: MutableLiveData<Boolean> = propSet()
    val tiltSetConfig: LiveData<Boolean> = propGet(_tiltSetConfig)

    private val _tiltConfig: MutableLiveData<TiltConfig> = propSet()
    val tiltConfig: LiveData<TiltConfig> = propGet(_tiltConfig)

    private val _tiltData: MutableLiveData<TiltValues> = propSet()
    val tiltData: LiveData<TiltValues> = propGet(_tiltData)

    private val _deviceDisConnected: MutableLiveData<Boolean> = propSet()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)

    init {
        registerManager.register(this)
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    /**
     * Unregistering before super.onCleared stops callbacks from posting into LiveData that no
     * observer will read again.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    fun requestStatus() {
        bluetoothService.writeData(MsgTilt.makeReqStatus(), RayMessagesConstants.TYPE_BLT_TILT)
    }

    fun makeCalibrationRequest() {
        bluetoothService.writeData(MsgTilt.makeReqCalibration(), RayMessagesConstants.TYPE_BLT_TILT)
    }

    fun setAntennaHeight(height: Float) {
        // Runs on the IO dispatcher, so the one-second delay suspends a background coroutine
        // instead of the caller. The save request always follows the set-height write, 1000 ms
        // later.
        viewModelScope.launch(Dispatchers.IO) {
            bluetoothService.writeData(MsgTilt.makeReqSetHeight(height.plus(antOffset)), RayMessagesConstants.TYPE_BLT_TILT)
            delay(1000)
            bluetoothService.writeData(MsgTilt.makeReqSave(), RayMessagesConstants.TYPE_BLT_TILT)
        }
    }

    override fun onTiltIsDisable() {
        // This callback only ever posts true, and nothing in this class posts false.
        _tiltStatus.postValue(true)
    }

    /**
     * Carries the success flag of the last tilt command response to observers of tiltSetConfig.
     */
    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
        _tiltSetConfig.postValue(isSuccess)
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int,
    ) {
        // All five reply fields are bundled into one TiltConfig, so observers receive a single
        // consistent emission instead of five separate updates.
        _tiltConfig.postValue(
            TiltConfig(
                isValid,
                status,
                calibrationStat,
                height,
                error
            )
        )
    }

    override fun onTiltDataReceived(values: TiltValues) {
        _tiltData.postValue(values)
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {
    }

    /**
     * Posts the byUser flag itself, so observers see false when the disconnect was not caused by
     * the user.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        _deviceDisConnected.postValue(byUser)
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
    }

    data class TiltConfig(
        val isValid: Boolean,
        val status: TiltStatus,
        val calibrationStat: Int,
        val height: Float,
        val error: Int,
    )
}
