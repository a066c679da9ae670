/*
 * Drives a device license screen: it reads the license and device status over Bluetooth, asks a
 * server for license info, downloads a file and passes a local path to the license updater. The
 * init block makes this instance the register manager's listener and the downloader's listener,
 * and onCleared undoes both and finishes the updater. Every result reaches the UI as LiveData set
 * with postValue, so callbacks may arrive on background threads. onComplete posts a file path, and
 * startUpdateLicense takes a path; the caller links the two steps.
 */
package net.ralnetra.raysurvey.ui.license

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tonyodev.fetch2.Error

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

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
import net.ralnetra.raysurvey.update.LicenseUpdater
import net.ralnetra.raysurvey.utils.propGet
import net.ralnetra.raysurvey.utils.propSet

import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

@HiltViewModel
class LicenseViewModel @Inject constructor(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
    private val fileDownloader: FileDownloader,
    private val networkManager: NetworkManager,
    private val licenseUpdater: LicenseUpdater,
    private val requestHelper: RequestHelper,
) : ViewModel(),
    OnLicenseMessageReceived,
    OnIroJsonResponseReceived,
    OnDownloadListener,
    OnIroStatusReceived {

    /**
     * Each of these private mutable fields is written only by this class, and the UI observes it
     * through the paired read-only LiveData.
     */
    private val _license: MutableLiveData<MsgLicense> = propSet()
    val license: LiveData<MsgLicense> = propGet(_license)
    private val _rayCommand: MutableLiveData<RayCmdResponse> = propSet()
    val rayCommand: LiveData<RayCmdResponse> = propGet(_rayCommand)

    /**
     * For each request it holds Loading first, then Success or Error, as set in
     * getLicenseInfoResponse.
     */
    private val _licenseInfoResponse: MutableLiveData<NetworkResponse<ResponseModel.LicenseInfoResponse>> =
        propSet()
    val licenseInfoResponse: LiveData<NetworkResponse<ResponseModel.LicenseInfoResponse>> =
        propGet(_licenseInfoResponse)

    private val _downloadError: MutableLiveData<Error> = propSet()
    val downloadError: LiveData<Error> = propGet(_downloadError)

    private val _downloadComplete: MutableLiveData<String> = propSet()
    val downloadComplete: LiveData<String> = propGet(_downloadComplete)

    private val _iroDeviceStatus: MutableLiveData<IroDeviceStatus> = propSet()
    val iroDeviceStatus: LiveData<IroDeviceStatus> = propGet(_iroDeviceStatus)

    /**
     * Reads the Bluetooth state at the moment of the call; the result is not cached.
     */
    fun isConnectedDevice(): Boolean {
        return bluetoothService.isConnected()
    }

    /**
     * After this, the downloader reports progress, completion, cancel and errors to this
     * instance's OnDownloadListener methods.
     */
    init {
        registerManager.register(this)
        fileDownloader.setOnDownloadListener(this)
    }


    /**
     * Releases the register manager, the download listener and the updater, in that order, before
     * the base cleanup.
     */
    override fun onCleared() {
        registerManager.unregister(this)
        fileDownloader.unregisterDownloadListener()
        licenseUpdater.finishAndUnregister()
        super.onCleared()
    }

    override fun onLicenseReceived(license: MsgLicense) {
        _license.postValue(license)
    }


    fun requestLicenseStatus() {
        bluetoothService.writeData(
            MsgLicense.createLicenseRequest(),
            10
        )
    }

    fun requestDeviceStatus() {
        bluetoothService.requestDeviceStatus()
    }


    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        _rayCommand.postValue(cmdResponse)
    }

    override fun onOperationConfigReceived(config: OperationConfig) {
        // unused
    }

    override fun onStart() {
        // unused
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
        // unused
    }


    /**
     * Posts Loading right away, then maps the server reply. Status OK with a non-null result posts
     * Success(result). OK with a null result posts nothing, so observers stay on Loading. Any
     * other status posts Error with that status's id.
     */
    fun getLicenseInfoResponse(serialNumber: String, partNumber: String, endDate: String) {
        viewModelScope.launch {
            _licenseInfoResponse.postValue(NetworkResponse.Loading())
            requestHelper.request<ResponseModel.LicenseInfoResponse>(
                RequestModel.LicenseRequest(serialNumber, partNumber, endDate),
                RequestBody.Code.LICENSE_UPDATE
            ) { res ->
                when (res.status) {
                    ResponseBody.Status.OK -> {
                        res.result?.let {
                            _licenseInfoResponse.postValue(NetworkResponse.Success(it))
                        }
                    }
                    else -> _licenseInfoResponse.postValue(NetworkResponse.Error(res.status.id))
                }
            }
        }
    }

    /**
     * Returns without doing anything unless the downloader's type is UNKNOWN. For example, if a
     * previous call already set it to DEVICE_LICENSE, a second call is ignored until the type
     * changes back.
     */
    fun startDownload(url: String, checksum: String) {
        if (fileDownloader.type != FileDownloader.Type.UNKNOWN) return
        fileDownloader.startDownloading(FileDownloader.Type.DEVICE_LICENSE, url, checksum)
    }

    override fun onDownloadProgress(progress: Int) {

        // unused
    }

    /**
     * The path is posted whatever the type, so any completed download reaches downloadComplete.
     */
    override fun onComplete(filePath: String, type: FileDownloader.Type) {
        _downloadComplete.postValue(filePath)
    }

    override fun onCancel() {

        // unused
    }

    /**
     * The downloader's Error object is passed on unchanged for the UI to read.
     */
    override fun onError(error: Error) {
        _downloadError.postValue(error)
    }


    /**
     * Sets the three callbacks on the shared updater before starting it, so they are in place for
     * anything startUpdatingLicense reports. A later call replaces the earlier callbacks.
     */
    fun startUpdateLicense(
        path: String,
        isConnectedDevice: Boolean,
        onRequestUpdateLicense: () -> Unit,
        onError: () -> Unit,
        onFinish: () -> Unit
    ) {
        with(licenseUpdater) {
            this.onRequestUpdateLicense = onRequestUpdateLicense
            this.onError = onError
            this.onFinish = onFinish
            startUpdatingLicense(path, isConnectedDevice)
        }

    }

    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        _iroDeviceStatus.postValue(status)
    }

    /**
     * Reads the network state at call time through the network manager.
     */
    fun isOnline(): Boolean {
        return networkManager.isOnline()
    }

}
