/*
 * Backs a device firmware update screen. On creation it registers itself with the register manager
 * and the file downloader, then sends a version query over Bluetooth; the reply is parsed into a
 * numeric version and published as LiveData. Later steps fetch update info from the server,
 * download the firmware file through FileDownloader, and pass the downloaded path to
 * DeviceUpdater, which reports back through the callbacks given to startUpdate. Callbacks from
 * other components are turned into postValue calls, so they may arrive on any thread. The
 * registrations made in init are undone in onCleared.
 */
package net.ralnetra.raysurvey.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tonyodev.fetch2.Error
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import net.ralnetra.raysurvey.api.responses.NetworkResponse
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.download.FileDownloader
import net.ralnetra.raysurvey.download.OnDownloadListener
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.models.requests.RequestBody
import net.ralnetra.raysurvey.models.requests.RequestHelper
import net.ralnetra.raysurvey.models.requests.RequestModel
import net.ralnetra.raysurvey.models.responses.ResponseBody
import net.ralnetra.raysurvey.models.responses.ResponseModel
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.update.DeviceUpdater
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet
import net.ralnetra.raysurvey.utils.toIntOrZero
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import timber.log.Timber
import javax.inject.Inject
import ralnetra.com.irobluetoothconnector.RayMessagesConstants

@HiltViewModel
class UpdateDeviceViewModel @Inject constructor(
    private val registerManager: ActivityRegisterManager,
    private val bluetoothService: MyBluetoothService,
    private val networkManager: NetworkManager,
    private val fileDownloader: FileDownloader,
    private val deviceUpdater: DeviceUpdater,
    private val requestHelper: RequestHelper,
) : ViewModel(), OnIroJsonResponseReceived, OnIroStatusReceived, OnDownloadListener {

    /**
     * Holds the computed version number together with the raw version string; the pair (-1, "")
     * marks a response that threw while being parsed.
     */
    private val _iroVersion: MutableLiveData<Pair<Int, String>> = propSet()
    val iroVersion: LiveData<Pair<Int, String>> = propGet(_iroVersion)

    /**
     * Declared internal rather than private, so other code in the same module can post to it
     * directly.
     */
    internal val _deviceInfoResponse: MutableLiveData<NetworkResponse<ResponseModel.FirmwareUpdateResponse>> = propSet()
    val deviceInfoResponse: LiveData<NetworkResponse<ResponseModel.FirmwareUpdateResponse>> = propGet(_deviceInfoResponse)

    private val _iroDeviceStatus: MutableLiveData<IroDeviceStatus> = propSet()
    val iroDeviceStatus: LiveData<IroDeviceStatus> = propGet(_iroDeviceStatus)

    /**
     * Each download LiveData mirrors one OnDownloadListener callback below.
     */
    private val _downloadStart: MutableLiveData<Boolean> = propSet()
    val downloadStart: LiveData<Boolean> = propGet(_downloadStart)
    private val _downloadProgress: MutableLiveData<Int> = propSet()
    val downloadProgress: LiveData<Int> = propGet(_downloadProgress)
    private val _downloadComplete: MutableLiveData<String> = propSet()
    val downloadComplete: LiveData<String> = propGet(_downloadComplete)
    private val _downloadCancel: MutableLiveData<Boolean> = propSet()
    val downloadCancel: LiveData<Boolean> = propGet(_downloadCancel)
    private val _downloadError: MutableLiveData<Error> = propSet()
    val downloadError: LiveData<Error> = propGet(_downloadError)

    fun isDownloading() = fileDownloader.isDownloading

    /**
     * Registration comes before the version request, so this object is already a registered
     * listener when the reply can arrive.
     */
    init {
        registerManager.register(this)
        fileDownloader.setOnDownloadListener(this)
        requestVersion()
    }

    /**
     * Undoes the registrations made in init and finishes the updater before the base cleanup runs.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        fileDownloader.unregisterDownloadListener()
        deviceUpdater.finishAndUnregister()
        super.onCleared()
    }

    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    /**
     * Sends the query as a UTF-8 command; the answer comes back asynchronously in onJsonResponse.
     */
    private fun requestVersion() {
        bluetoothService.writeData("get version".toByteArray(Charsets.UTF_8), RayMessagesConstants.TYPE_BLT_CMD)
    }

    /**
     * Only GET/VERSION responses are parsed; any other response is logged as a warning and
     * ignored.
     */
    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        if (cmdResponse.reqType == RayRequestType.GET && cmdResponse.cmdType == RayCommandType.VERSION) {
            try {
                // A missing "version" object or "vray" key makes the org.json getters throw, which
                // leads to the catch branch below.
                val version = cmdResponse.jsonObject?.getJSONObject("version")?.getString("vray")
                version?.run {
                    // Keeps only the text before the first space, e.g. "2.3.1 beta" gives "2.3.1".
                    val versionString = split(' ')[0]
                    // major * 100 + minor * 10 + patch
                    val versionNumber =
                        versionString.split('.').map { it.toIntOrZero() }
                            .run {
                                // Example: "2.3.1" gives 2*100 + 3*10 + 1 = 231; a string with two
                                // or four dot-separated parts gives null, and nothing is posted.
                                if (size == 3) get(0) * 100 + get(1) * 10 + get(2)
                                else null
                            }
                    // The posted string is the full "vray" value, including anything after the
                    // first space.
                    versionNumber?.let { _iroVersion.postValue(Pair(it, this)) }
                }
            } catch (e: Exception) {
                // Sentinel for a response that threw during parsing.
                _iroVersion.postValue(Pair(-1, ""))
                Timber.e(e)
            }
        } else Timber.w("Invalid response:$cmdResponse")
    }

    override fun onOperationConfigReceived(config: OperationConfig) {
        // Do nothing
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
        // Do nothing
    }

    /**
     * Posts Loading first, then Success or Error once the request callback runs; only partNumber
     * and version go into the request.
     */
    fun getDeviceInfoResponse(partNumber: String, version: String, serialNumber: String) {
        viewModelScope.launch {
            _deviceInfoResponse.postValue(NetworkResponse.Loading())
            requestHelper.request<ResponseModel.FirmwareUpdateResponse>(
                RequestModel.UpdateDeviceRequest(partNumber, version),
                RequestBody.Code.DEVICE_UPDATE
            ) { res ->
                when (res.status) {
                    ResponseBody.Status.OK -> {

                        // An OK status with a null result posts nothing, so observers keep seeing
                        // Loading.
                        res.result?.let {
                            _deviceInfoResponse.postValue(NetworkResponse.Success(it))
                        }

                    }
                    else -> {
                        // The error carries the numeric id of the response status.
                        _deviceInfoResponse.postValue(NetworkResponse.Error(res.status.id))
                    }
                }
            }
        }
    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        _iroDeviceStatus.postValue(status)
    }

    fun startDownload(url: String, checksum: String) {
        // A download starts only while the downloader's type is UNKNOWN; calls made while its type
        // is anything else are ignored.
        if (fileDownloader.type != FileDownloader.Type.UNKNOWN)
            return
        fileDownloader.startDownloading(
            type = FileDownloader.Type.DEVICE_UPDATE,
            url = url,
            checkSum = checksum
        )
    }

    fun cancelDownload() {
        fileDownloader.cancelDownload()
    }

    override fun onStart() {
        _downloadStart.postValue(true)
    }

    override fun onDownloadProgress(progress: Int) {
        _downloadProgress.postValue(progress)
    }

    override fun onCancel() {
        _downloadCancel.postValue(true)
        // Progress is reset to 0 so a later download starts from an empty value.
        _downloadProgress.postValue(0)
    }

    override fun onComplete(filePath: String, type: FileDownloader.Type) {
        _downloadComplete.postValue(filePath)
    }

    override fun onError(error: Error) {
        _downloadError.postValue(error)
        // The error is posted first, and then the download is cancelled.
        fileDownloader.cancelDownload()
    }

    /**
     * True only while the updater is in the SENDING state.
     */
    fun isSendingUpdate(): Boolean = deviceUpdater.currentState == DeviceUpdater.State.SENDING

    fun startUpdate(
        path: String,
        onError: (DeviceUpdater.Error) -> Unit,
        onStart: () -> Unit,
        onProgressUpdate: (Int) -> Unit,
        onFinish: () -> Unit,
    ) {
        // All four callbacks are assigned before startUpdating, so events raised as soon as
        // sending begins reach the caller.
        deviceUpdater.onError = onError
        deviceUpdater.onFinish = onFinish
        deviceUpdater.onProgressUpdate = onProgressUpdate
        deviceUpdater.onStart = onStart
        deviceUpdater.startUpdating(path)
    }

    fun cancelUpdate() {
        deviceUpdater.cancelSendFileToDevice()
    }

    fun isOnline() = networkManager.isOnline()

    /**
     * Passes the screen's lifecycle state straight through to the updater.
     */
    fun setDeviceUpdaterLifeCycle(state: DeviceUpdater.LifeCycleState) {
        deviceUpdater.setLifeCycle(state)
    }
}
