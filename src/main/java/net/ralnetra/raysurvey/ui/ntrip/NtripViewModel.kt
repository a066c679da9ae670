/*
 * Connects the NTRIP client and the Bluetooth GNSS receiver to the NTRIP screen. It registers
 * itself with NtripManager and ActivityRegisterManager when it is built and unregisters from both
 * in onCleared. Connection states and receiver messages arrive through the listener callbacks and
 * are posted to LiveData for the UI. Profile and connection commands are passed straight to
 * NtripManager. Device-location reports go through RequestHelper in coroutines scoped to this
 * ViewModel.
 */
package net.ralnetra.raysurvey.ui.ntrip

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import gnss.ralnetra.com.ntrip.NtripState
import gnss.ralnetra.com.ntrip.SourceTable
import javax.inject.Inject
import kotlinx.coroutines.launch
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.models.requests.RequestBody
import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.requests.RequestModel
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.ntrip.NtripConfig
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.ui.dialogs.caster.CasterSelectionDialog
import net.ralnetra.raysurvey.ui.main.SatelliteState
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import net.ralnetra.raysurvey.utils.StringFormatUtils
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.status.MsgRTKResetStatus
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class NtripViewModel @Inject constructor(
    private val storageManager: StorageManager,
    networkManager: NetworkManager,
    val ntripManager: NtripManager,
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
    private val requestHelper: RequestHelper
) : ViewModel(), OnIroStatusReceived, OnIroPositionDataReceived,
    NtripManager.NtripCurrentState, OnBluetoothConnectionChanged {

    /**
     * Placeholder until onDeviceStatusReceived replaces it with "Ralnetra-" followed by the
     * receiver serial.
     */
    var deviceSerialNumber: String = "RalnetraNTRIPClient"

    /**
     * Last RTK distance from onRtkStatReceived. It stays 0.0 until the first RTK message, and
     * getBaselineDistance uses it when the receiver position is unusable.
     */
    private var currentBaselineDis = 0.0
    val isConnectedToInternet: LiveData<Boolean> = networkManager.isConnected()

    private val _satelliteState: MutableLiveData<SatelliteState> = propSet()
    val satelliteState: LiveData<SatelliteState> = propGet(_satelliteState)

    private val _ntripStateConnected: MutableLiveData<NtripState.Connected> = propSet()
    val ntripStateConnected: LiveData<NtripState.Connected> = propGet(_ntripStateConnected)

    private val _ntripStateConnecting: MutableLiveData<NtripState.Connecting> = propSet()
    val ntripStateConnecting: LiveData<NtripState.Connecting> = propGet(_ntripStateConnecting)

    private val _ntripStateEstablished: MutableLiveData<NtripState.Established> = propSet()
    val ntripStateEstablished: LiveData<NtripState.Established> = propGet(_ntripStateEstablished)

    private val _ntripStateDisconnected: MutableLiveData<NtripState.Disconnected> = propSet()
    val ntripStateDisconnected: LiveData<NtripState.Disconnected> = propGet(_ntripStateDisconnected)

    private val _ntripStateError: MutableLiveData<NtripState.Error> = propSet()
    val ntripStateError: LiveData<NtripState.Error> = propGet(_ntripStateError)

    private val _deviceDisConnected: MutableLiveData<Boolean> = propSet()
    val deviceDisConnected: LiveData<Boolean> = propGet(_deviceDisConnected)

    private val _iroDeviceStatus: MutableLiveData<IroDeviceStatus> = propSet()
    val iroDeviceStatus: LiveData<IroDeviceStatus> = propGet(_iroDeviceStatus)

    /**
     * Updated from each baseline message. The UI can read it but only onBaselineInfoReceived
     * writes it.
     */
    var baselineFormat = ""
        private set

    /**
     * These values are read once, when the ViewModel is built. A later initialize or profile
     * change does not refresh them, so they show the profile as it was when the screen opened.
     */
    val profileName: String = ntripManager.getProfileName()

    // Known caster addresses are mapped to the caster's current IP
    val ip: String = when (ntripManager.getIp()) {
        "203.0.113.15" -> CasterSelectionDialog.Companion.Caster.SHAMIM.ip
        "203.0.113.75" -> CasterSelectionDialog.Companion.Caster.SHAMIM_PLUS.ip
        else -> ntripManager.getIp()
    }
    val port: Int = ntripManager.getPort()
    val modeGGA: Int = ntripManager.getModeGGA()
    val username: String = ntripManager.getUsername()
    val password: String = ntripManager.getPassword()

    /**
     * Registration lets onChangedState and the receiver callbacks reach this instance. onCleared
     * undoes both, so the managers do not keep a cleared ViewModel alive.
     */
    init {
        ntripManager.addStateChangeListener(this)
        registerManager.register(this)
    }

    fun isConnectedDevice() = bluetoothService.isConnected()

    /**
     * Only sends the request. The reply arrives later through onDeviceStatusReceived, which
     * updates deviceSerialNumber and iroDeviceStatus.
     */
    fun getDeviceStatus() {
        val command = "status".toByteArray()
        bluetoothService.writeData(command, RayMessagesConstants.TYPE_BLT_DEV_STAT)
    }

    /**
     * postValue is used because callbacks may come from a non-main thread. If several posts arrive
     * before the main thread runs, observers see only the latest one.
     */
    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        deviceSerialNumber = "Ralnetra-" + status.serial
        _iroDeviceStatus.postValue(status)
    }

    @Suppress("unused")
    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
        // GPS week and time of week are dropped. SatelliteState carries only the counts, the
        // differential age and the navigation mode.
        _satelliteState.postValue(SatelliteState(numSatsUsed, numSatsTracked, ageOfDiff, navMode))
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
        baselineFormat = baseline.format
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
        currentBaselineDis = rtk.distance
    }

    fun getProfileNames(): List<String> = ntripManager.getProfileNames()

    fun disconnect(byUser: Boolean) {
        ntripManager.disconnect(byUser)
    }

    fun initialize(
        profile: String,
        username: String,
        password: String,
        ip: String,
        port: Int,
        ggaMode: Int,
        mountPoint: String,
        isInternalModem: Boolean,
        onSourceTable: (SourceTable?) -> Unit
    ) {
        ntripManager.initialize(
            profile,
            username,
            password,
            ip,
            port,
            ggaMode,
            mountPoint,
            isInternalModem,
            onSourceTable
        )
        // The mount point is stored after the manager has been initialized with the same value, so
        // the profile keeps what the caller passed.
        setMountPoint(mountPoint)
    }

    fun getProfileMountPoint() = ntripManager.getProfileMountPoint()
    fun getMountPoints() {
        ntripManager.getMountPoints()
    }

    fun getStatus() = ntripManager.getStatus()

    fun getSource() = ntripManager.getSource()

    fun isConnected() = ntripManager.isConnected()

    fun getProfile(pos: Int): NtripConfig {
        return ntripManager.getProfileByIndex(pos)
    }

    fun addProfile(name: String) {
        ntripManager.addProfile(name)
    }

    private fun setMountPoint(mountPoint: String) {
        ntripManager.setMountPoint(mountPoint)
    }

    fun deleteProfiles(list: ArrayList<String>) {
        ntripManager.deleteProfiles(list)
    }

    fun setSource(source: SourceTable.Source) {
        ntripManager.setSource(source)
    }

    fun connect(source: SourceTable.Source) {
        ntripManager.connect(source)
    }

    override fun onChangedState(state: NtripState) {
        // Each state subtype has its own LiveData, so an observer of one kind is not overwritten
        // by a different kind posted just after. Any other NtripState subtype is ignored.
        when (state) {
            is NtripState.Connected -> _ntripStateConnected.postValue(state)
            is NtripState.Connecting -> _ntripStateConnecting.postValue(state)
            is NtripState.Established -> _ntripStateEstablished.postValue(state)
            is NtripState.Disconnected -> _ntripStateDisconnected.postValue(state)
            is NtripState.Error -> _ntripStateError.postValue(state)
            else -> {}
        }
    }

    override fun onCleared() {
        // Listeners are removed before super.onCleared, so no callback posts into this ViewModel
        // once it is being torn down.
        ntripManager.removeListener(this)
        registerManager.unregister(this)
        super.onCleared()
    }

    fun getBaselineDistance(
        iroPosition: GeoPoint,
        basePosition: GeoPoint
    ): String {

        // A position is treated as unusable when either coordinate is exactly 0.0. In that case
        // the result is the last RTK distance with no formatting, for example "0.0Km" before any
        // RTK message.
        return if (iroPosition.x != 0.0 && iroPosition.y != 0.0) {

            val features = ArrayList<GeoPoint>()
            features.add(iroPosition)
            features.add(basePosition)
            // The two points form a two-vertex line measured in the current project's spatial
            // reference. For example, a grid length of 12345.6 becomes 12.3456 before it is
            // formatted with a precision argument of 2 and given the Km suffix.
            val distance = MapUtils().gridLength(
                features,
                storageManager.getProject().spatialReference
            ) / 1000

            StringFormatUtils.getString(distance, 2) + "Km"
        } else {

            "${currentBaselineDis}Km"
        }
    }
    override fun onBluetoothDisconnect(byUser: Boolean) {
        // The flag tells observers whether the user started the disconnect, so the UI can respond
        // differently to a dropped link.
        _deviceDisConnected.postValue(byUser)
    }

    fun sendDeviceInfo(deviceID: String, ntripUser: String, latitude: Double, longitude: Double) {
        // The launch is fire-and-forget and the empty callback ignores the response. Because it
        // runs in viewModelScope, a pending request is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            requestHelper.request<ResponseModel.General>(
                RequestModel.DeviceLocation(
                    deviceID,
                    ntripUser,
                    latitude,
                    longitude
                ),
                RequestBody.Code.DEVICE_LOCATION
            ) { }
        }
    }

    fun sendDeviceInfoBySerial(partNumber: String, serialNumber: String, ntripUser: String, latitude: Double, longitude: Double) {
        // This matches sendDeviceInfo, but identifies the receiver by part and serial number and
        // uses a separate request code.
        viewModelScope.launch {
            requestHelper.request<ResponseModel.General>(
                RequestModel.DeviceLocationSerial(partNumber, serialNumber, ntripUser, latitude, longitude),
                RequestBody.Code.DEVICE_LOCATION_SERIAL
            ) { }
        }
    }

    fun sendResetRTK() {
        // The reset message is written over the same Bluetooth channel as the status request.
        // Nothing here waits for or checks a reply.
        bluetoothService.writeData(
            MsgRTKResetStatus.createResetMessage(),
            RayMessagesConstants.TYPE_BTL_RESET_RTK
        )

    }


    /**
     * This and the remaining empty overrides exist only to satisfy the listener interfaces. DOP,
     * base, epoch, sigma, operation-config, position and Bluetooth connect or error events are
     * ignored by this screen.
     */
    @Suppress("unused")
    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {}

    @Suppress("unused")
    override fun onBaseInfoReceived(
        lat: Double,
        lon: Double,
        height: Double
    ) {
    }

    @Suppress("unused")
    override fun onSmartAntennaEpochChanged(epochNumber: Int) {}

    @Suppress("unused")
    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {}

    @Suppress("unused")
    override fun onOperationConfigReceived(config: OperationConfig) {
    }

    @Suppress("unused")
    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
    }

    @Suppress("unused")
    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
    }

    @Suppress("unused")
    override fun onBluetoothConnected(device: BluetoothDevice) {
    }

    @Suppress("unused")
    override fun onBluetoothError(
        device: BluetoothDevice?, message: String?, errorCode: Int
    ) {
    }
}
