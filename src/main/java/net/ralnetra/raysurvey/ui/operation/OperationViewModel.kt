/*
 * Holds the operation screen's state and forwards its commands to the connected device over
 * bluetoothService. The view model hands itself to registerManager in init and removes itself in
 * onCleared, so device callbacks reach it only between those two points. Config replies, config
 * write results and disconnects are turned into LiveData posts, while position fixes are only
 * cached in plain fields. Point storage and the spatial reference are passed through to
 * storageManager.project.
 */
package net.ralnetra.raysurvey.ui.operation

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
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.MsgRadio
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class OperationViewModel @Inject constructor(
    private val ntripManager: NtripManager,
    private val bluetoothService: MyBluetoothService,
    private val storageManager: StorageManager,
    private val registerManager: ActivityRegisterManager
) :
    ViewModel(), OnIroStatusReceived, OnIroPositionDataReceived,
    OnBluetoothConnectionChanged {



    /**
     * Filled by onOperationConfigReceived after getConfig_2 asks the device; postValue lets
     * callbacks arrive on any thread, and rapid posts before the main thread runs may collapse
     * into the last one.
     */
    private val _config: MutableLiveData<OperationConfig> = propSet()
    val config: LiveData<OperationConfig> = propGet(_config)

    private val _configStatus:MutableLiveData<Boolean> = propSet()
    val configStatus: LiveData<Boolean> = propGet(_configStatus)

    private val _position: MutableLiveData<Pair<Double, Double>> = propSet()
    val position: LiveData<Pair<Double, Double>> = propGet(_position)
    /**
     * Plain fields, not LiveData, so nothing is notified when they change; they stay 0.0 until the
     * first onPositionReceived call.
     */
    var currentLat = .0
    var currentLon = .0
    private var currentHeight = .0
    /**
     * Read once when the view model is built and then fixed; getElHeight subtracts it.
     */
    val antennaOffset = bluetoothService.getAntennaOffset()

    private val _deviceDisConnected: MutableLiveData<Boolean> = propSet()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)

    init {
        registerManager.register(this)
    }

    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    override fun onOperationConfigReceived(config: OperationConfig) {
        _config.postValue(config)
    }

    /**
     * Carries the device's answer to a setConfig write, true or false.
     */
    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
        _configStatus.postValue(isSuccess)
    }

    /**
     * Overwrites all three cached values together; the previous fix is not kept.
     */
    override fun onPositionReceived(
        latitude: Double,
        longitude: Double,
        height: Double
    ) {
        currentLat = latitude
        currentLon = longitude
        currentHeight = height
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    fun stopNtripService() {
        ntripManager.disconnect(true)
    }

    /**
     * Only sends the request; the answer comes back later through onOperationConfigReceived.
     */
    fun getConfig_2() {
        bluetoothService.writeData(MsgOperation.createGetConfigCMD(), RayMessagesConstants.TYPE_BLT_OPER)
    }

    /**
     * When createSetConfigCMD returns null nothing is sent, so no configStatus answer follows.
     */
    fun setConfig(config: OperationConfig){
        MsgOperation.createSetConfigCMD(config)?.let {
            bluetoothService.writeData(
                it,
                RayMessagesConstants.TYPE_BLT_OPER
            )
        }
    }

    /**
     * Sent with the TYPE_BLT_CMD type, unlike the config messages that use TYPE_BLT_OPER.
     */
    fun setHere(){
        bluetoothService.writeData(
            MsgOperation.createSetHereCMD(),
            RayMessagesConstants.TYPE_BLT_CMD
        )
    }

    val spatialReference get() = storageManager.project.getSpatialReference()

    fun selectAllPoints(): List<ModelPoint> {
        return storageManager.project.selectAllPoints()
    }

    fun storePoint(model: ModelPoint) {
        storageManager.project.storePoint(model)
    }

    /**
     * Example: height 105.0, antHeight 2.0 and antennaOffset 0.1 give 105.0 - 2.0 - 0.1 = 102.9.
     * Before any position arrives the height is 0.0, so the result is negative.
     */
    fun getElHeight(): Double {
        return currentHeight - AntHeightManager.antHeight - antennaOffset
    }

    fun getAntennaHeight(): Double  = AntHeightManager.antHeight.toDouble()

    /**
     * Observers receive the byUser flag itself, so the value tells a user-started disconnect apart
     * from any other.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        _deviceDisConnected.postValue(byUser)
    }


    /**
     * The remaining callbacks are required by the listener interfaces and are ignored by this
     * screen.
     */
    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
    }

    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {

    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {

    }

    override fun onDeviceStatusReceived(mStat: IroDeviceStatus) {

    }

    override fun onBaseInfoReceived(latitude: Double, longitude: Double, elevation: Double) {

    }

    override fun onRtkStatReceived(rtk: MsgRTK) {

    }

    override fun onSigmaDataReceived(hRMS: Float, vRMS: Float) {

    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {

    }

    override fun onBluetoothConnected(device: BluetoothDevice) {
    }

    override fun onBluetoothError(device: BluetoothDevice?, error: String?, errorCode: Int) {
    }

    /**
     * Runs on the IO dispatcher so the 1000 ms wait does not block the caller. The power-off write
     * goes out first and the status query follows after the pause. Because the coroutine lives in
     * viewModelScope, clearing the view model during the wait cancels it, and the status query is
     * then never sent.
     */
    fun powerOffRadio() {
        viewModelScope.launch(Dispatchers.IO){
            bluetoothService.writeData(
                MsgRadio.createSetPowerCMD(false),
                RayMessagesConstants.TYPE_BLT_RADIO
            )
            delay(1000)
            bluetoothService.writeData(
                MsgRadio.createGetPowerStatCMD(),
                RayMessagesConstants.TYPE_BLT_RADIO
            )
        }
    }
}
