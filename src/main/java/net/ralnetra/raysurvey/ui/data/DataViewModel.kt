/*
 * Turns callbacks from the Bluetooth receiver link, the measuring manager and storage into
 * LiveData streams for a data screen, and passes a few queries through to those services. At
 * construction it registers itself with registerManager and sends a logging config request, and
 * onClearedd undoes that registration. Each callback that keeps data posts it with postValue, so
 * it may run on any thread while observers read the latest value on the main thread. The remaining
 * public methods either send request messages through bluetoothService or read the current
 * project, preferences or measuring config on demand.
 */
package net.ralnetra.raysurvey.ui.data

import android.bluetooth.BluetoothDevice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.HashMap

import javax.inject.Inject

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.bluetooth.PositionStat
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.main.MeasureStatus
import net.ralnetra.raysurvey.ui.main.Position
import net.ralnetra.raysurvey.ui.main.SatelliteState
import net.ralnetra.raysurvey.ui.main.SigmaData
import net.ralnetra.raysurvey.ui.main.TiltStatusReceived
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

/**
 * Hilt builds this with its four collaborators; the ten listener interfaces after ViewModel are
 * the source of the override methods below.
 */
@HiltViewModel
class DataViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val storageManager: StorageManager,
    private val registerManager: ActivityRegisterManager,
    private val measureManager: MeasureManager
) :
    ViewModel(), OnIroTrackingChanged, OnBluetoothConnectionChanged, OnMeasureStatusChanged,
    OnTiltMessageReceived, OnIroPositionDataReceived, OnIroStatusReceived, OnFeatureStored,
    OnLicenseMessageReceived, OnIroJsonResponseReceived, OnIroLoggingConfigReceived {

    /**
     * Each stream is a private mutable holder, written only inside this class, with a public
     * read-only LiveData made from it by the project helpers propSet and propGet.
     */
    private val _navMode: MutableLiveData<Int> = propSet()
    val navMode: LiveData<Int> = propGet(_navMode)

    /**
     * Only ever set to true here; the BluetoothDevice passed to onBluetoothConnected is not kept.
     */
    private val _onDeviceConnected: MutableLiveData<Boolean> = propSet()
    val onDeviceConnected: LiveData<Boolean> = propGet(_onDeviceConnected)

    /**
     * Carries the byUser argument of onBluetoothDisconnect, so a value of false still means a
     * disconnect happened, just not one flagged as by the user.
     */
    private val _deviceDisConnected: MutableLiveData<Boolean> = propSet()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)
    private val _measureStatus: MutableLiveData<MeasureStatus> = propSet()
    val measureStatus: LiveData<MeasureStatus> = propGet(_measureStatus)

    private val _tiltStatus: MutableLiveData<TiltStatusReceived> = propSet()
    val tiltStatus: LiveData<TiltStatusReceived> = propGet(_tiltStatus)

    private val _tiltValue: MutableLiveData<TiltValues> = propSet()
    val tiltValue: LiveData<TiltValues> = propGet(_tiltValue)

    private val _position: MutableLiveData<Position> = propSet()
    val position: LiveData<Position> = propGet(_position)

    private val _satelliteState: MutableLiveData<SatelliteState> = propSet()
    val satelliteState: LiveData<SatelliteState> = propGet(_satelliteState)

    private val _pDop: MutableLiveData<Float> = propSet()
    val pDop: LiveData<Float> = propGet(_pDop)

    private val _epochNumber: MutableLiveData<Int> = propSet()
    val epochNumber: LiveData<Int> = propGet(_epochNumber)

    private val _sigmaData: MutableLiveData<SigmaData> = propSet()
    val sigmaData: LiveData<SigmaData> = propGet(_sigmaData)

    private val _operationConfig: MutableLiveData<OperationConfig> = propSet()
    val operationConfig: LiveData<OperationConfig> = propGet(_operationConfig)
    /**
     * Receives each ModelPoint passed to onStorePoint.
     */
    private val _pointStore: MutableLiveData<ModelPoint> = propSet()

    val pointStore: LiveData<ModelPoint> = propGet(_pointStore)

    private val _license: MutableLiveData<MsgLicense> = propSet()
    val license: LiveData<MsgLicense> = propGet(_license)

    /**
     * Read once from bluetoothService when the view model is built; no callback here refreshes it,
     * so it changes only when callers assign it.
     */
    var antOffset: Float = bluetoothService.getAntennaOffset()

    private val _baseLine: MutableLiveData<MsgBaseline> = propSet()
    val baseLine: LiveData<MsgBaseline> = propGet(_baseLine)


    private val _config: MutableLiveData<MsgLogging.IroConfig> = propSet()
    val config: LiveData<MsgLogging.IroConfig> = propGet(_config)

    /**
     * Registers this instance with registerManager first, then writes the logging config request;
     * onConfigReceived is what posts a config into config.
     */
    init {
        registerManager.register(this)
        requestConfig()
    }

    /**
     * Mirrors the register call in init, so the manager does not keep this instance after the view
     * model is cleared.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        super.onCleared()
    }

    /**
     * Posts the navigation mode as its own stream, separate from the navMode value that
     * onSatelliteStateReceived puts into SatelliteState.
     */
    override fun onNavModeChanged(newNavMode: Int) {
        _navMode.postValue(newNavMode)
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {
        _onDeviceConnected.postValue(true)
    }

    override fun onBluetoothDisconnect(byUser: Boolean) {
        _deviceDisConnected.postValue(byUser)
    }

    override fun onMeasureStatusChanged(
        inMeasuring: Boolean,
        tiltStat: Int,
        lineEnable: Boolean,
        polygonEnable: Boolean,
        auto: Boolean,
        pName: String,
        measureMode: MeasuringConfigs.MeasureMode,
        antHeight: Float
    ) {
        // antHeight is accepted but not copied into MeasureStatus; the other seven arguments are
        // passed in order.
        _measureStatus.postValue(
            MeasureStatus(
                inMeasuring,
                tiltStat,
                lineEnable,
                polygonEnable,
                auto,
                pName,
                measureMode
            )
        )
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float, error: Int
    ) {
        // Validity is reported only when the device says valid and the measure mode is TILT:
        // isValid true with any other mode posts false. calibrationStat, height and error are
        // dropped.
        _tiltStatus.postValue(
            TiltStatusReceived(
                isValid && measureManager.config.measureMode == MeasuringConfigs.MeasureMode.TILT,
                status
            )
        )
    }

    override fun onTiltDataReceived(values: TiltValues) {
        _tiltValue.postValue(values)
    }

    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
        // Wraps the three coordinates unchanged into a single Position value.
        _position.postValue(Position(lat, lon, height))
    }

    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
        // gpsWeek and gpsTimeOfWeek are dropped; the other four values go into SatelliteState.
        _satelliteState.postValue(
            SatelliteState(
                numSatsUsed, numSatsTracked, ageOfDiff, navMode
            )
        )
    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
        // Of the four DOP values only pdop is kept; hdop, vdop and tdop are ignored.
        _pDop.postValue(pdop)
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
        _epochNumber.postValue(epochNumber)
    }

    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {
        // Packs the horizontal and vertical RMS values together so observers get both in one
        // update.
        _sigmaData.postValue(SigmaData(hrms, vrms))
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
        // Forwards the whole baseline message without picking fields from it.
        _baseLine.postValue(baseline)
    }

    override fun onOperationConfigReceived(config: OperationConfig) {
        // The only place in this class that updates operationConfig.
        _operationConfig.postValue(config)
    }

    override fun onStorePoint(mp: ModelPoint) {
        _pointStore.postValue(mp)
    }

    override fun onLicenseReceived(license: MsgLicense) {
        _license.postValue(license)
    }

    /**
     * Asks bluetoothService directly at call time instead of reading the connection streams above.
     */
    fun deviceIsConnected() = bluetoothService.isConnected()


    /**
     * Returns nothing; it only writes a get-config command of type TYPE_BLT_OPER, and the
     * operationConfig stream changes only when onOperationConfigReceived is called.
     */
    fun getOperationMode() {
        bluetoothService.writeData(
            MsgOperation.createGetConfigCMD(),
            RayMessagesConstants.TYPE_BLT_OPER
        )
    }

    fun showMeasuringSetting() {
        // The callback passed to showSettings is empty, so nothing runs here when it is invoked.
        measureManager.showSettings {
        }
    }

    /**
     * Fetches the current project from storageManager on every call rather than caching it.
     */
    fun getSpatialReference(): Int = storageManager.getProject().spatialReference


    /**
     * Looks up the entry "code" in the project's customFields(); the project is fetched on each
     * call, so a change of project shows up immediately.
     */
    fun hasCodeAttribute(): Boolean {
        return storageManager.getProject().customFields().contains("code")
    }

    /**
     * Same lookup as hasCodeAttribute, for the entry "description".
     */
    fun hasDescriptionAttribute(): Boolean {
        return storageManager.getProject().customFields().contains("description")

    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse) {

    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {

    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
    }

    override fun onSatelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int, total: Int) {
    }

    override fun onTiltIsDisable() {
    }

    override fun onAutoAverageStop() {
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
    }

    override fun onPositionStatusChanged(stat: PositionStat) {
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
    }

    override fun onSatelliteDataReceived(satelliteData: MsgSatellite) {
    }

    override fun onStoreMultiPoint(mmp: ModelMultipoint) {
    }

    /**
     * Public as well as called from init, so callers can send another logging config request of
     * type TYPE_BLT_LOG at any time.
     */
    fun requestConfig() {
        bluetoothService.writeData(
            MsgLogging.crateConfigRequest(),
            RayMessagesConstants.TYPE_BLT_LOG
        )
    }

    override fun onConfigReceived(config: MsgLogging.IroConfig) {
        // Posts the config object unchanged to config.
        _config.postValue(config)
    }

    override fun onStatusReceived(status: MsgLogging.IroStatus) {
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
    }

    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int) {
    }

    /**
     * Returns the map held by Prefs.lastMeasureAttrs, not a new one built here.
     */
    fun getLastMeasureAttrs(): HashMap<String, String> {
        return Prefs.lastMeasureAttrs
    }

    /**
     * Reads measureManager's config at call time, the same measureMode that onTiltStatusReceived
     * compares with TILT.
     */
    fun getMeasureMode(): MeasuringConfigs.MeasureMode? = measureManager.config.measureMode


}
