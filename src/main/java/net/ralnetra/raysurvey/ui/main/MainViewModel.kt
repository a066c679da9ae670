/*
 * Bridges a connected receiver, the measuring engine, project storage and a file downloader to the
 * screens that observe this view model. Device and measuring callbacks arrive on the listener
 * methods and are re-posted into private holders, and the UI reads the matching public views.
 * Status, OEM and license replies fill a small set of identity fields. getConfigs sends those
 * fields to the server after a short delay, and handleBackgroundUpdates picks at most one
 * follow-up step from the reply: an OEM download, an OEM options query or a firmware download.
 * onComplete passes a finished download to its updater only when all three updaters are idle, and
 * a Bluetooth disconnect cancels pending jobs and clears the identity fields.
 */
package net.ralnetra.raysurvey.ui.main

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroDeviceOEMReceived
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.bluetooth.OnRTKResetStatusReceived
import net.ralnetra.raysurvey.bluetooth.PositionStat
import net.ralnetra.raysurvey.datastore.SettingDataStore
import net.ralnetra.raysurvey.download.FileDownloader
import net.ralnetra.raysurvey.download.OnDownloadListener
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.manager.SoundManager
import net.ralnetra.raysurvey.manager.location.IroPositionManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.models.requests.RequestBody
import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.requests.RequestModel
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCodeGroup
import net.ralnetra.raysurvey.update.DeviceUpdater
import net.ralnetra.raysurvey.update.LicenseUpdater
import net.ralnetra.raysurvey.update.OEMUpdater
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import net.ralnetra.raysurvey.views.StartMenu
import org.joda.time.LocalDate
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOperation
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.MsgRadio
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM
import ralnetra.com.irobluetoothconnector.messages.status.MsgRTKResetStatus
import ralnetra.com.irobluetoothconnector.messages.status.MsgSatellite
import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import timber.log.Timber
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

/**
 * Is registered with registerManager as a listener for its many callback interfaces, and its
 * constructor-injected managers are shared with other screens through the public properties.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    val networkManager: NetworkManager,
    val ntripManager: NtripManager,
    val bluetoothService: MyBluetoothService,
    val storageManager: StorageManager,
    val settingDataStore: SettingDataStore,
    val registerManager: ActivityRegisterManager,
    val iroPositionManager: IroPositionManager,
    private val fileDownloader: FileDownloader,
    private val deviceUpdater: DeviceUpdater,
    private val licenseUpdater: LicenseUpdater,
    private val oemUpdater: OEMUpdater,
    internal val requestHelper: RequestHelper,
    val measureManager: MeasureManager
) : ViewModel(),
    OnIroTrackingChanged,
    OnBluetoothConnectionChanged,
    OnMeasureStatusChanged,
    OnTiltMessageReceived,
    OnIroPositionDataReceived,
    OnIroStatusReceived,
    OnFeatureStored,
    OnLicenseMessageReceived,
    OnIroJsonResponseReceived,
    OnDownloadListener,
    OnIroLoggingConfigReceived,
    OnRTKResetStatusReceived,
    OnIroDeviceOEMReceived {

    /**
     * Each private holder below is written only with postValue, because the callbacks feeding them
     * may run off the main thread; the public property built from it is the read side the UI
     * observes.
     */
    private val _navMode = propSet<Int>()
    val navMode = propGet(_navMode)
    private val _satData = propSet<SatelliteData>()
    val satData = propGet(_satData)
    private val _onDeviceConnected = propSet<Boolean>()
    val onDeviceConnected = propGet(_onDeviceConnected)
    private val _deviceDisConnected = propSet<Boolean>()
    val deviceDisConnected = propGet(_deviceDisConnected)
    /**
     * Carries the error code together with the device, which may be null when the error is not
     * tied to a device.
     */
    private val _deviceError = propSet<Pair<Int, BluetoothDevice?>>()
    val deviceError = propGet(_deviceError)
    private val _measureStatus = propSet<MeasureStatus>()
    val measureStatus = propGet(_measureStatus)
    private val _autoAverageStop = propSet<Boolean>()
    val autoAverageStop = propGet(_autoAverageStop)
    private val _tiltIsDisable = propSet<Boolean>()
    val tiltIsDisable = propGet(_tiltIsDisable)
    private val _tiltStatus = propSet<TiltStatusReceived>()
    val tiltStatus = propGet(_tiltStatus)
    private val _tiltValue = propSet<TiltValues>()
    val tiltValue = propGet(_tiltValue)
    private val _position = propSet<Position>()
    val position = propGet(_position)
    private val _satelliteState = propSet<SatelliteState>()
    val satelliteState = propGet(_satelliteState)
    private val _pDop = propSet<Float>()
    val pDop = propGet(_pDop)
    private val _epochNumber = propSet<Int>()
    val epochNumber = propGet(_epochNumber)
    private val _sigmaData = propSet<SigmaData>()
    val sigmaData = propGet(_sigmaData)
    private val _operationConfig = propSet<OperationConfig>()
    val operationConfig = propGet(_operationConfig)
    private val _operationConfigStatus = propSet<Boolean>()
    val operationConfigStatus = propGet(_operationConfigStatus)
    private val _iroDeviceStatus = propSet<IroDeviceStatus>()
    val iroDeviceStatus = propGet(_iroDeviceStatus)
    private val _pointStore = propSet<ModelPoint>()
    val pointStore = propGet(_pointStore)
    private val _multiPointStore = propSet<ModelMultipoint>()
    val multiPointStore = propGet(_multiPointStore)
    private val _license = propSet<MsgLicense>()
    val license = propGet(_license)
    private val _rayCommand = propSet<RayCmdResponse>()
    val rayCommand = propGet(_rayCommand)
    private val _baseLine = propSet<MsgBaseline>()
    val baseLine = propGet(_baseLine)
    private val _config = propSet<MsgLogging.IroConfig>()
    val config = propGet(_config)
    private val _resetRtk = propSet<Boolean>()
    val resetRtk = propGet(_resetRtk)
    /**
     * Only signals that a point arrived; the manual points themselves are collected in
     * manualPoints.
     */
    private val _manualPointAdded = propSet<Boolean>()
    val manualPointAdded = propGet(_manualPointAdded)

    /**
     * Receives every stored point of class MANUAL from onStorePoint; nothing in this class removes
     * entries.
     */
    var manualPoints: MutableList<ModelPoint> = mutableListOf()
    var lastNavMode = 0
    /**
     * Read once when the view model is built; setAntennaHeight adds this value to each height it
     * sends, so a changed offset in the service is only seen if this field is reassigned.
     */
    var antOffset = bluetoothService.getAntennaOffset()

    /**
     * Handles for delayed coroutines, kept so cancelBackgroundJobs can stop them on disconnect.
     */
    private var updateDeviceJob: Job? = null
    private var updateLicenseJob: Job? = null
    private var updateOEMJob: Job? = null
    private val mapUtil = MapUtils()

    /**
     * Last position from onPositionReceived; all three stay 0.0 until the first fix, which
     * isValidPosition treats as no position and getBaseDistance uses as its origin.
     */
    private var currentLat = 0.0
    private var currentLon = 0.0
    private var currentHeight = 0.0
    /**
     * Set by requestOEMOptions and cleared in onJsonResponse once the OEM report has been
     * launched, so only the reply that follows a request is reported.
     */
    private var isOEMRequest = false
    private var isConnectToDevice = false

    /**
     * Assigned only in handleBackgroundUpdates; the OEM error callback in sendOEMToDevice reads
     * it, so that callback must not run before a server reply has been handled, or the lateinit
     * access throws.
     */
    internal lateinit var deviceInfoResponse: ResponseModel.DeviceInfoResponse
    /**
     * Identity values sent by getConfigs and the license request; part, serial and production date
     * come from the first status after connecting, oc, ov and os from onOEMReceived, and
     * resetDeviceInfo clears them all.
     */
    internal var partNumber: String = ""
    internal var serialNumber: String = ""
    private var licenseEndDate: String = ""
    private var productionDate: String = ""
    private var oc: String = ""
    private var ov: String = ""
    private var os: String = ""
    var networkType: String = ""
    var displaySize: String = ""

    /**
     * Taken from the server reply in handleBackgroundUpdates and reused by the OEM error path to
     * start the firmware download later.
     */
    internal var firmwareUrl: String = ""
    internal var firmwareChk: String = ""
    private var oemUrl: String = ""
    private var oemChk: String = ""
    /**
     * Stays empty until the messaging token callback succeeds; getConfigs sends whatever value it
     * holds at that moment.
     */
    private var fireBaseId: String = ""

    /**
     * receivedLockMsg lets startBackgroundDeviceLicense run once per connection; receivedResponse
     * lets only the first status after a connection fill the identity fields. Both are cleared on
     * disconnect.
     */
    private var receivedLockMsg: Boolean = false
    private var receivedResponse: Boolean = false

    /**
     * The stored tilt mode picks the quality: the default "one" gives NORMAL and any other stored
     * string gives HIGH; updateQualityMeasureMode repeats this mapping after the setting changes.
     */
    var qualityMeasureMode = if (Prefs.getString("key_tilt_mode", "one") == "one") {
        MeasureManager.QualityMeasureMode.NORMAL
    } else {
        MeasureManager.QualityMeasureMode.HIGH
    }

    init {
        // Registers this object and the position manager so both receive device callbacks;
        // onCleared unregisters only this object.
        registerManager.register(this)
        registerManager.register(iroPositionManager)

        // Prepares the app's folder layout before any download or export writes to it.
        FileUtil.setupDirectoryStructure()

        // Rewrites either stored host setting that contains the given substring to the fixed host,
        // for both the internet host and the default host keys.
        if (Prefs.getString("key_internet_host").contains("google")) {
            Prefs.putString("key_internet_host", "www.time.ir")
        }
        if (Prefs.getString("key_default_host").contains("google")) {
            Prefs.putString("key_default_host", "www.time.ir")
        }
        // The token arrives asynchronously, so fireBaseId may still be empty when getConfigs first
        // runs; any exception thrown while asking for it is caught and ignored, leaving the field
        // empty.
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    fireBaseId = task.result ?: ""
                    Timber.i("Installation -- TOKEN received")

                } else {
                    Timber.i("Installation TOKEN  -- Unable to get token ID")

                }
            }

        } catch (exception: Exception) {


        }

    }

    /**
     * Initializes AntHeightManager with the Bluetooth service before registering it, so it is set
     * up before it receives callbacks.
     */
    fun initAntenna(application: Context) {
        AntHeightManager.init(application, bluetoothService)
        registerManager.register(AntHeightManager)
    }

    fun initColumnUtil(application: Context) {
        ColumnsUtil.initialize(application, storageManager)
    }

    val spatialReference: Int get() {
        return storageManager.project.spatialReference
    }

    fun disconnectNtrip() {
        ntripManager.disconnect(true)
    }

    /**
     * Unregisters this listener, stops network monitoring and detaches the download listener
     * before the base class clears the scope, which cancels the coroutines launched from
     * viewModelScope.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        networkManager.stop()
        fileDownloader.unregisterDownloadListener()
        super.onCleared()
    }

    override fun onSatelliteChanged(inUse: Int, inView: Int, inUseBds: Int, inViewBds: Int, inViewGlonass: Int) {
        _satData.postValue(SatelliteData(inUse, inView, inUseBds, inViewBds, inViewGlonass))
    }

    override fun onNavModeChanged(navMode: Int) {
        _navMode.postValue(navMode)

    }

    /**
     * Attaches this object as the download listener on every connection, so onComplete only hears
     * downloads while a device has been connected.
     */
    override fun onBluetoothConnected(device: BluetoothDevice) {
        _onDeviceConnected.postValue(true)
        fileDownloader.setOnDownloadListener(this@MainViewModel)
        isConnectToDevice = true

    }

    /**
     * Runs the teardown in order: notify the UI, drop the NTRIP link, reset DeviceState, cancel
     * background jobs and force the updaters to FINISH, then clear identity so the next status
     * reply is captured again.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        _deviceDisConnected.postValue(byUser)
        isConnectToDevice = false
        ntripManager.disconnect(true)
        DeviceState.reset()
        cancelBackgroundJobs()
        resetDeviceInfo()
        receivedResponse = false

    }

    /**
     * Unlike a disconnect, an error only marks the device as not connected; identity fields and
     * background jobs are left as they are.
     */
    override fun onBluetoothError(device: BluetoothDevice?, modelName: String?, error: Int) {
        _deviceError.postValue(Pair(error, device))
        isConnectToDevice = false

    }

    override fun onMeasureStatusChanged(
        isMeasure: Boolean,
        tilt: Int,
        isLineMeasure: Boolean,
        isAreaMeasure: Boolean,
        mode: Boolean,
        projectName: String,
        measureMode: MeasuringConfigs.MeasureMode,
        antennaHeight: Float
    ) {
        // Bundles the measuring flags, project name and measure mode into one value so observers
        // get them as a single update.
        val data = MeasureStatus(isMeasure, tilt, isLineMeasure, isAreaMeasure, mode, projectName, measureMode)
        _measureStatus.postValue(data)

    }

    override fun onAutoAverageStop() {
        _autoAverageStop.postValue(true)

    }

    /**
     * Turns tilt off in the Bluetooth service first, so later position handling no longer applies
     * tilt, then tells the UI.
     */
    override fun onTiltIsDisable() {

        setTiltIsValid(false)
        _tiltIsDisable.postValue(true)

    }

    override fun onTiltStatusReceived(isCalibrated: Boolean, tiltStatus: TiltStatus, tiltMode: Int, height: Float, errorNo: Int) {
        // Tilt counts as valid only if the sensor is calibrated and the measuring mode is TILT; a
        // calibrated sensor in any other mode gives false.
        val status = isCalibrated && measureManager.config.measureMode == MeasuringConfigs.MeasureMode.TILT
        setTiltIsValid(status)
        val data = TiltStatusReceived(status, tiltStatus)
        _tiltStatus.postValue(data)

    }

    override fun onTiltDataReceived(tiltValues: TiltValues) {
        _tiltValue.postValue(tiltValues)

    }

    /**
     * Posts the fix to the UI and keeps a copy for isValidPosition and getBaseDistance.
     */
    override fun onPositionReceived(latitude: Double, longitude: Double, height: Double) {
        val data = Position(latitude, longitude, height)
        _position.postValue(data)
        currentLat = latitude
        currentLon = longitude
        currentHeight = height

    }

    /**
     * Only satellites in use and in view, the age and the quality value are published; week and
     * second are dropped.
     */
    override fun onSatelliteStateReceived(inuse: Int, inview: Int, age: Int, qi: Int, week: Int, second: Double) {
        val data = SatelliteState(inuse, inview, age, qi)
        _satelliteState.postValue(data)

    }

    /**
     * Only PDOP is published; the other dilution values are ignored.
     */
    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
        _pDop.postValue(pdop)

    }

    override fun onSmartAntennaEpochChanged(epoch: Int) {
        _epochNumber.postValue(epoch)

    }

    override fun onSigmaDataReceived(horizontal: Float, vertical: Float) {
        val data = SigmaData(horizontal, vertical)
        _sigmaData.postValue(data)

    }

    override fun onBaselineInfoReceived(data: MsgBaseline) {
        _baseLine.postValue(data)

    }

    override fun onOperationConfigReceived(config: OperationConfig) {
        _operationConfig.postValue(config)

    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {

        _operationConfigStatus.postValue(isSuccess)


    }

    /**
     * DeviceState.initStatus runs on every status message, but the identity fields are filled only
     * by the first one after connecting or after a disconnect reset.
     */
    override fun onDeviceStatusReceived(iroDeviceStatus: IroDeviceStatus) {
        _iroDeviceStatus.postValue(iroDeviceStatus)
        DeviceState.initStatus(iroDeviceStatus.partNumber)

        if (!receivedResponse) {
            partNumber = iroDeviceStatus.partNumber
            serialNumber = iroDeviceStatus.serial
            productionDate = iroDeviceStatus.productionDate

            receivedResponse = true
        }
    }

    /**
     * Manual points go to the manualPoints list with a flag post; points of every other class are
     * posted individually for the UI.
     */
    override fun onStorePoint(mp: ModelPoint) {
        if (mp.classType == PointClass.MANUAL) {
            manualPoints.add(mp)
            _manualPointAdded.postValue(true)
        } else {
            _pointStore.postValue(mp)
        }
        // Every stored point, whatever its class, updates the last point name.
        MeasureState.lastPointName = mp.name

        // store cadastre data
        if (storageManager.project.projectModel?.isCadastre == true && mp.classType == PointClass.MEASURE) {
            // Cadastre data is written on the IO dispatcher, and only for MEASURE points in
            // projects flagged as cadastre.
            viewModelScope.launch(Dispatchers.IO) {
                storageManager.project.storeCadastreData(mp)
            }

        }
    }

    override fun onStoreMultiPoint(mmp: ModelMultipoint) {
        _multiPointStore.postValue(mmp)

    }

    /**
     * Converts the license end date into text for getConfigs and copies the active flag into
     * DeviceState.
     */
    override fun onLicenseReceived(data: MsgLicense) {
        _license.postValue(data)
        // Calendar months start at 0, so the device month is shifted down by one: month 1 becomes
        // Calendar.JANUARY. The time of day stays from now, but LocalDate drops it.
        val calendar: Calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, data.year)
            set(Calendar.MONTH, data.month - 1)
            set(Calendar.DAY_OF_MONTH, data.day)

        }
        // Joda's LocalDate prints in ISO year-month-day form, which is the string sent to the
        // server.
        licenseEndDate = LocalDate.fromDateFields(calendar.time).toString()
        DeviceState.isActive = data.isActive
    }

    /**
     * Every command response is posted to the UI; the OEM branch below only acts when
     * requestOEMOptions started a request.
     */
    override fun onJsonResponse(response: RayCmdResponse) {
        _rayCommand.postValue(response)
        try {
            // The OEM options string is read only from a successful STATUS GET response while a
            // request is pending; any other case reports the fixed fallback text. A missing "data"
            // object yields an empty string.
            val resOEM = if (response.cmdType == RayCommandType.STATUS &&
                response.reqType == RayRequestType.GET &&
                response.isSuccess &&
                isOEMRequest
            ) {
                response.getJsonObject("data")?.getString("oem-options") ?: ""
            } else {
                "It's Iro device or not available."
            }
            // The report is launched in a coroutine and the flag is cleared right away, so a
            // second response arriving before the request finishes will not send another report.
            if (isOEMRequest) {
                viewModelScope.launch {
                    requestHelper.request(
                        RequestModel.OEMInfoRequest(DeviceState.deviceId, resOEM),
                        RequestBody.Code.OEM_LOG_INFO,
                        JsonResponseHandler(this@MainViewModel)
                    )
                }
                isOEMRequest = false
            }
        } catch (e: Exception) {
            Timber.i(e.message)
        }
    }

    /**
     * Only asks the service to disconnect when it reports a connection, so no disconnect call is
     * made when none exists.
     */
    fun disconnectDevice(byUser: Boolean) {
        if (bluetoothService.isConnected()) {
            bluetoothService.disconnect(byUser)
        }
    }

    fun deviceConnected(): Boolean {
        return bluetoothService.isConnected()
    }

    /**
     * Its reply arrives in onDeviceStatusReceived.
     */
    fun getDeviceStatus() {
        bluetoothService.writeData("status".toByteArray(), RayMessagesConstants.TYPE_BLT_DEV_STAT)
    }

    fun setTiltIsValid(isValid: Boolean) {
        bluetoothService.isTilt = isValid
    }

    fun resetDeviceOffset() {
        bluetoothService.resetOffset()
    }

    fun getDeviceConfig() {
        bluetoothService.writeData(MsgOperation.createGetConfigCMD(), RayMessagesConstants.TYPE_BLT_OPER)
    }

    fun powerOffDevice() {
        bluetoothService.writeData("OFF".toByteArray(), RayMessagesConstants.TYPE_BLT_SHUTDOWN)
    }

    /**
     * Switches the radio off, waits one second, then asks for its power state, so the reply
     * reflects the change; runs on the IO dispatcher so the wait does not block the caller.
     */
    fun powerOffRadio() {
        viewModelScope.launch(Dispatchers.IO) {
            bluetoothService.writeData(MsgRadio.createSetPowerCMD(false), RayMessagesConstants.TYPE_BLT_RADIO)
            delay(1000)
            bluetoothService.writeData(MsgRadio.createGetPowerStatCMD(), RayMessagesConstants.TYPE_BLT_RADIO)
        }
    }

    /**
     * The mode is sent as one byte, so only its low eight bits reach the device: 257 is sent as 1.
     */
    fun resetDevice(mod: Int) {
        bluetoothService.writeData(byteArrayOf(mod.toByte()), RayMessagesConstants.TYPE_BLT_RESET)
    }

    /**
     * createSetConfigCMD can return null, and in that case nothing is written to the device.
     */
    fun setDeviceConfig(config: OperationConfig) {
        val data = MsgOperation.createSetConfigCMD(config)
        if (data != null) {
            bluetoothService.writeData(data, RayMessagesConstants.TYPE_BLT_OPER)
        }
    }

    val projectName: String get() {
        return storageManager.project.projectName
    }

    val projectModel: ModelProject? get() {
        return storageManager.project.projectModel
    }


    // DB functions
    fun closeProject() {
        storageManager.project.close()
    }

    /**
     * Pair with endTransaction, passing whether the writes in between succeeded.
     */
    fun startTransaction() {
        storageManager.project.startTransaction()
    }

    fun storePoint(modelPoint: ModelPoint): Boolean {
        return storageManager.project.storePoint(modelPoint)

    }

    fun endTransaction(isSuccess: Boolean) {
        return storageManager.project.endTransaction(isSuccess)

    }

    fun storeMultipointPoint(pointModel: ModelPoint): Boolean {
        return storageManager.project.storeMultipointPoint(pointModel)

    }

    fun storeMultipoint(multi: ModelMultipoint): Long? {
        return storageManager.project.storeMultipoint(multi)

    }

    fun checkPointNameIsExist(name: String): Boolean {
        return storageManager.project.checkPointNameIsExist(name)
    }

    fun findActiveQuickCodeGroup(): ModelQuickCodeGroup? {
        return storageManager.project.findActiveQuickCodeGroup()
    }

    fun getAllActiveByGroupId(groupId: Long): List<ModelQuickCode> {
        return storageManager.project.getAllActiveByGroupId(groupId)
    }

    fun selectAllPoints(): List<ModelPoint> {
        return storageManager.project.selectAllPoints()
    }

    val allMultiPoints: ArrayList<ModelMultipoint> get() {
        return storageManager.project.allMultipoints
    }

    //end DB functions

    fun updateQualityMeasureMode() {
        qualityMeasureMode = if (Prefs.getString("key_tilt_mode", "one") == "one") {
            MeasureManager.QualityMeasureMode.NORMAL
        } else {
            MeasureManager.QualityMeasureMode.HIGH
        }
    }

    /**
     * Builds a two-point line from the last received position to the given point, with longitude
     * before latitude in each GeoPoint, and returns its grid length in the project's spatial
     * reference; before the first fix the origin is 0, 0, 0.
     */
    fun getBaseDistance(latitude: Double, longitude: Double, height: Double): Double {
        val l = ArrayList<GeoPoint>()
        l.add(GeoPoint(currentLon, currentLat, currentHeight))
        l.add(GeoPoint(longitude, latitude, height))
        return mapUtil.gridLength(l, storageManager.project.spatialReference)
    }

    fun quickCodeIsActive(): Flow<Boolean> {
        return settingDataStore.quickCodeIsActive()
    }

    fun pointIsExist(model: ModelPoint): Boolean {
        return storageManager.project.pointIsExistById(model.id)
    }

    /**
     * Needs a Bluetooth connection and a fix whose latitude and longitude are both non-zero.
     */
    fun isValidPosition(): Boolean {
        return isConnectToDevice && currentLat != 0.0 && currentLon != 0.0
    }

    /**
     * Tears down in order: NTRIP, the Bluetooth link, measuring, listener registration, the
     * Bluetooth service, storage and sound, then onCleared to unregister and stop network
     * monitoring.
     */
    fun stop() {
        ntripManager.disconnect(true)
        bluetoothService.disconnect(true)
        measureManager.stop()
        registerManager.stop()
        bluetoothService.stop()
        storageManager.stop()
        SoundManager.stop()
        onCleared()
    }

    fun connectedToCaster(): Boolean {
        return ntripManager.isConnected()
    }

    //check feature code type
    fun hasCodeAttribute(): Boolean {
        // Checks for an exact "code" entry among the project's custom field names;
        // hasDescriptionAttribute does the same for "description".
        return storageManager.project.customFields().contains("code")
    }

    fun hasDescriptionAttribute(): Boolean {
        return storageManager.project.customFields().contains("description")
    }

    fun reconnectInternalGSM() {
        ntripManager.reconnectInternalGSM()
    }

    /**
     * Starts the server config request that drives background updates, unless a download is still
     * pending, meaning the downloader's type is not UNKNOWN.
     */
    fun getConfigs() {
        // don't send information while a download is pending
        if (fileDownloader.type != FileDownloader.Type.UNKNOWN) return

        updateDeviceJob = viewModelScope.launch {
            // Waits 1.5 seconds so status, OEM and license replies can fill the identity fields
            // first, then drops the request if they are still incomplete.
            delay(1500L)

            if (!isValidStatus()) {
                return@launch
            }

            // Sends identity, license, production and OEM values plus platform details;
            // ConfigsResponseHandler receives the reply.
            requestHelper.request(
                RequestModel.GetConfigRequest(
                    serialNumber,
                    partNumber, fireBaseId, "3.1.3", Build.VERSION.SDK_INT.toString(),
                    displaySize, networkType, Build.MANUFACTURER,
                    Prefs.getString("address", ""), licenseEndDate, productionDate,
                    oc, ov, os
                ), RequestBody.Code.GET_CONFIG, ConfigsResponseHandler(this@MainViewModel)
            )
        }
    }

    /**
     * Requires an eight-character part number and a non-empty serial that does not contain
     * "unknown" in any letter case: a serial such as "Unknown-7" fails.
     */
    private fun isValidStatus(): Boolean {
        return partNumber.length == 8 && serialNumber.isNotEmpty() &&
                !serialNumber.contains("unknown", ignoreCase = true)
    }

    /**
     * Sends at most one license request per connection, and only while no download is pending;
     * resetDeviceInfo clears the gate on disconnect. notFound is handed to the response handler.
     */
    fun startBackgroundDeviceLicense(endDate: String, notFound: () -> Unit) {
        if (fileDownloader.type == FileDownloader.Type.UNKNOWN && !receivedLockMsg) {
            receivedLockMsg = true
            updateLicenseJob = viewModelScope.launch {
                delay(1500L)
                requestHelper.request(
                    RequestModel.LicenseRequest(serialNumber, partNumber, endDate),
                    RequestBody.Code.LICENSE_UPDATE, LicenseResponseHandler(notFound, this@MainViewModel)
                )
            }
        }
    }

    /**
     * These downloads report back through onComplete with the same type, which selects the
     * updater.
     */
    internal fun startDownloadDeviceUpdate(url: String, checksum: String) {
        fileDownloader.startDownloading(FileDownloader.Type.DEVICE_UPDATE, url, checksum)
    }

    internal fun startDownloadDeviceLicense(url: String, checksum: String) {
        fileDownloader.startDownloading(FileDownloader.Type.DEVICE_LICENSE, url, checksum)
    }

    private fun startDownloadOemLicense(url: String, checksum: String) {
        fileDownloader.startDownloading(FileDownloader.Type.OEM_LICENSE, url, checksum)
    }

    /**
     * Progress and errors from the downloader are not handled here.
     */
    override fun onDownloadProgress(progress: Int) {}

    override fun onError(error: com.tonyodev.fetch2.Error) {}

    /**
     * A finished file is sent to the device only when all three updaters are in FINISH; if any is
     * still busy, the downloaded path is not used. For example, a license finishing while the
     * device update is running is skipped.
     */
    override fun onComplete(path: String, type: FileDownloader.Type) {
        if (deviceUpdater.currentState == DeviceUpdater.State.FINISH &&
            oemUpdater.currentState == OEMUpdater.State.FINISH &&
            licenseUpdater.currentState == LicenseUpdater.State.FINISH
        ) {
            when (type) {
                FileDownloader.Type.DEVICE_UPDATE -> sendUpdateToDevice(path)
                FileDownloader.Type.DEVICE_LICENSE -> sendLicenseToDevice(path)
                FileDownloader.Type.OEM_LICENSE -> sendOEMToDevice(path)
                else -> {}
            }
        }
    }

    /**
     * onFinish is set before updating starts, so completion is reported through sendUpdateRequest.
     */
    private fun sendUpdateToDevice(filePath: String) {
        deviceUpdater.onFinish = {
            viewModelScope.launch {
                sendUpdateRequest()
            }
        }
        deviceUpdater.startUpdating(filePath, true)
    }

    /**
     * Both success and failure run getConfigs again, so the server round repeats and can move on
     * to the next pending step.
     */
    private fun sendLicenseToDevice(path: String) {
        licenseUpdater.onError = {
            getConfigs()
        }
        licenseUpdater.onFinish = {
            getConfigs()
        }
        licenseUpdater.startUpdatingLicense(path, isConnectToDevice)
    }

    /**
     * On failure, the next applicable step is taken in the same order handleBackgroundUpdates uses
     * after the OEM step: query OEM options, otherwise download firmware.
     */
    private fun sendOEMToDevice(path: String) {
        oemUpdater.onError = {
            if (deviceInfoResponse.OEMInfo) {
                requestOEMOptions()
            } else if (deviceInfoResponse.updateStatus) {
                startDownloadDeviceUpdate(firmwareUrl, firmwareChk)
            }
        }
        oemUpdater.onFinish = {
            viewModelScope.launch {
                sendOemAppliedRequest()
            }
        }
        oemUpdater.startUpdatingOEM(path, isConnectToDevice)
    }

    /**
     * Stores the server reply and its URLs, then starts exactly one step: the OEM download if its
     * URL is set, else an OEM options query if requested, else a firmware download if one is
     * flagged.
     */
    internal fun handleBackgroundUpdates(res: ResponseModel.DeviceInfoResponse) {
        DeviceState.deviceId = res.deviceID
        deviceInfoResponse = res
        firmwareUrl = res.firmwareUpdateInfo.url
        firmwareChk = deviceInfoResponse.firmwareUpdateInfo.chk
        oemUrl = deviceInfoResponse.oem.url
        oemChk = deviceInfoResponse.oem.chk

        if (deviceInfoResponse.oem.url.isNotEmpty()) {
            startDownloadOemLicense(oemUrl, oemChk)
            Timber.i("Start Download OEM")

        } else if (deviceInfoResponse.OEMInfo) {
            requestOEMOptions()
        } else if (deviceInfoResponse.updateStatus) {
            startDownloadDeviceUpdate(firmwareUrl, firmwareChk)
        }
    }

    /**
     * Cancels the delayed coroutines and forces every updater to FINISH, so onComplete will accept
     * downloads again after reconnecting.
     */
    private fun cancelBackgroundJobs() {
        updateDeviceJob?.cancel()
        updateLicenseJob?.cancel()
        updateOEMJob?.cancel()
        deviceUpdater.currentState = DeviceUpdater.State.FINISH
        oemUpdater.currentState = OEMUpdater.State.FINISH
        licenseUpdater.currentState = LicenseUpdater.State.FINISH
    }

    /**
     * Clears the identity fields and the license gate, but keeps the firmware and OEM URLs and the
     * token.
     */
    private fun resetDeviceInfo() {
        partNumber = ""
        serialNumber = ""
        licenseEndDate = ""
        productionDate = ""
        oc = ""
        ov = ""
        os = ""
        receivedLockMsg = false
    }

    /**
     * The flag must be set before writing, so the reply handled in onJsonResponse is recognized as
     * an OEM request.
     */
    internal fun requestOEMOptions() {
        isOEMRequest = true
        bluetoothService.writeData("get status oem_options".toByteArray(), 2)
    }


    fun isOnline(): Boolean {
        return networkManager.isOnline()
    }

    override fun onConfigReceived(config: MsgLogging.IroConfig) {
        _config.postValue(config)
    }

    /**
     * Supplies the core version, OEM version and OEM serial that getConfigs sends.
     */
    override fun onOEMReceived(msg: MsgOEM) {
        oc = msg.coreVersion
        ov = msg.oemVersion
        os = msg.serialNumber
    }

    /**
     * Runs the export inside viewModelScope and suspends the caller until it finishes, returning
     * the export result, which may be null.
     */
    suspend fun exportCadastreData(): String? {
        val job = viewModelScope.async {
            storageManager.project.exportCadastreData()
        }
        return job.await()
    }

    fun isCadastreProject(): Boolean {
        return storageManager.project.projectModel?.isCadastre == true
    }

    /**
     * Enables the speed watcher, then sends seven requests spaced 70 ms apart, 490 ms of waiting
     * in total; the status and license replies fill the identity fields that getConfigs and the
     * license request rely on.
     */
    fun getInitData() {
        bluetoothService.enableSpeedWatcher()
        viewModelScope.launch {
            delay(70)
            bluetoothService.writeData(MsgLogging.crateConfigRequest(), RayMessagesConstants.TYPE_BLT_LOG)
            delay(70)
            bluetoothService.writeData(MsgLogging.crateGetStatRequest(), RayMessagesConstants.TYPE_BLT_LOG)
            delay(70)
            bluetoothService.writeData(MsgOperation.createGetConfigCMD(), RayMessagesConstants.TYPE_BLT_OPER)
            delay(70)
            bluetoothService.writeData("status".toByteArray(), RayMessagesConstants.TYPE_BLT_DEV_STAT)
            delay(70)
            bluetoothService.writeData(MsgTilt.makeReqStatus(), RayMessagesConstants.TYPE_BLT_TILT)
            delay(70)
            bluetoothService.writeData(MsgLicense.createLicenseRequest(), 10)
            delay(70)
            bluetoothService.writeData("get version".toByteArray(), RayMessagesConstants.TYPE_BLT_CMD)
        }
    }

    //measuring functions

    fun measureManagerInit(context: Context) {
        measureManager.init(context)
    }

    fun setTiltState(tiltState: MeasureManager.TiltState) {
        measureManager.setTiltState(tiltState)
    }

    val measuringConfig: MeasuringConfigs get() {
        return measureManager.config
    }

    fun updateMeasuringStatus() {
        measureManager.updateMeasuringStatus()

    }

    /**
     * Passes each tilt value chosen in the settings through to the caller's callback.
     */
    fun showSettings(onTilt: (Double) -> Unit) {
        measureManager.showSettings { onTilt(it) }
    }

    fun showManualPoint(context: Context) {
        measureManager.showManualPoint(context)

    }

    fun clearTempData() {
        measureManager.clearTmpData()
    }

    fun measureForCogo() {
        measureManager.measureForCogo()
    }

    fun measureForLocalization() {
        measureManager.measureForLocalization()
    }

    fun autoMeasure(confirmStop: Boolean = true) {
        measureManager.autoMeasure(confirmStop)
    }

    val isAuto: Boolean get() {
        return measureManager.isAuto
    }

    val isMeasure: Boolean get() {
        return measureManager.isMeasure
    }

    fun measure(discard: Boolean, isStakeout: Boolean, pointName: String?) {
        measureManager.measure(discard, isStakeout, pointName)
    }

    /**
     * The start menu's state picks the action: STAKEOUT starts stakeout, any other state starts a
     * normal measure.
     */
    fun measureSequence(map: ActivityMap) {
        if (map.binding.startMenu.currentState == StartMenu.MenuState.STAKEOUT) map.startStakeout() else map.startMeasure()
    }

    fun setCogoMeasure(isCogoMeasure: Boolean) {
        measureManager.setCogoMeasure(isCogoMeasure)
    }

    fun setQuickCode(modelQuickCode: ModelQuickCode?) {
        measureManager.setQuickCode(modelQuickCode)
    }

    //end measuring functions

    val isConnected: Boolean get() {
        return bluetoothService.isConnected()
    }

    /**
     * Sends the height plus antOffset, for example 1.8 plus 0.1 gives 1.9, then after one second
     * sends a save request; runs on the IO dispatcher.
     */
    fun setAntennaHeight(height: Float) {
        viewModelScope.launch(Dispatchers.IO) {
            bluetoothService.writeData(MsgTilt.makeReqSetHeight(height + antOffset), RayMessagesConstants.TYPE_BLT_TILT)
            delay(1000)
            bluetoothService.writeData(MsgTilt.makeReqSave(), RayMessagesConstants.TYPE_BLT_TILT)
        }
    }

    fun sendResetRTK() {
        bluetoothService.writeData(MsgRTKResetStatus.createResetMessage(), RayMessagesConstants.TYPE_BTL_RESET_RTK)
    }

    /**
     * Any reset status payload is published as a plain true signal.
     */
    override fun onRTKResetStatus(payload: MsgRTKResetStatus) {
        _resetRtk.postValue(true)
    }

    fun updateTransformation() {
        bluetoothService.updateTransformation()
    }

    /**
     * Evaluated once when the view model is created and not refreshed; isOnline queries the
     * network manager on each call instead.
     */
    val internetConnection = networkManager.isConnected()


    //Not implemented methods.

    override fun onRtkStatReceived(msgRTK: MsgRTK) {
    }

    override fun onChangeConfigResponseReceived(isSuccess: Boolean, mask: Int) {
    }

    override fun onStatusReceived(status: MsgLogging.IroStatus) {
    }

    override fun onSatelliteDataReceived(satelliteData: MsgSatellite) {
    }

    override fun onPositionStatusChanged(posStatus: PositionStat) {
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
    }

    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onStart() {
    }

    override fun onCancel() {
    }


}
