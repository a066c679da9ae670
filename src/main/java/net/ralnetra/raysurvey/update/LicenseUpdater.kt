/*
 * Reads a license file from local storage, sends its bytes to the connected device over Bluetooth,
 * and then waits for the device's license reply. startUpdatingLicense registers this object with
 * the register manager, reads the file and passes the bytes to sendLicenseData, which wraps them
 * in an activation request. onLicenseReceived then ends the cycle by unregistering and calling
 * onFinish. currentState moves from START to SENDING to FINISH, and the optional callbacks report
 * each stage to the caller.
 */
package net.ralnetra.raysurvey.update

import android.content.Context
import android.net.Uri
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import java.io.File
import javax.inject.Singleton

@Singleton
class LicenseUpdater(
    val context: Context,
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
    var onRequestUpdateLicense: (() -> Unit)? = null,
    var onError: (() -> Unit)? = null,
    var onFinish: (() -> Unit)? = null,
) : OnLicenseMessageReceived {

    enum class State {
        START, SENDING, FINISH
    }

    var currentState = State.FINISH


    /**
     * Registration happens before the read so that this object is listed to receive the reply
     * before anything is sent. Only what one read returns is sent, and that is at most 1024 bytes.
     * An empty file gives a read count of -1, which copyOfRange rejects, so the exception lands in
     * the catch and calls onError.
     */
    fun startUpdatingLicense(path: String, isConnectedDevice: Boolean) {
        currentState = State.START
        registerManager.register(this)

        try {
            context.contentResolver.openInputStream(Uri.fromFile(File(path))).use { inputManager ->
                val byteArray = ByteArray(1024)
                val bytesRead = inputManager?.read(byteArray)
                inputManager?.close()
                if (isConnectedDevice) {
                    onRequestUpdateLicense?.invoke()
                    bytesRead?.let {
                        val fetchBytes = byteArray.copyOfRange(0, bytesRead)
                        sendLicenseData(fetchBytes)
                    }
                } else {
                    onError?.invoke()
                    currentState = State.FINISH
                }
            }
        } catch (e: Exception) {
            onError?.invoke()
            currentState = State.FINISH
        }
    }


    private fun sendLicenseData(data: ByteArray) {
        currentState = State.SENDING
        val licenseMsg = MsgLicense.createActiveLicenseRequest(data)
        if (!bluetoothService.writeData(licenseMsg, 10)) {
            currentState = State.FINISH
            onFinish?.invoke()
        }
    }

    override fun onLicenseReceived(license: MsgLicense) {
        finishAndUnregister()
        onFinish?.invoke()
    }

    fun finishAndUnregister() {
        currentState = State.FINISH
        registerManager.unregister(this)
    }

}
