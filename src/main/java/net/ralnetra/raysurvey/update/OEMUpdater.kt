/*
 * Sends an option key read from a local file to the connected device as a text command, then
 * reports the device's JSON answer through onFinish or onError. startUpdatingOEM registers this
 * object for responses, reads the file and hands the bytes to sendOEMLicenseData. That method puts
 * the command text in front of the bytes and writes them out. onJsonResponse then sets FINISH and
 * unregisters, so currentState follows START, SENDING, FINISH.
 */
package net.ralnetra.raysurvey.update

import android.content.Context
import android.net.Uri
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import java.io.File
import javax.inject.Singleton

@Singleton
class OEMUpdater(
    val context: Context,
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,
    var onError: (() -> Unit)? = null,
    var onFinish: (() -> Unit)? = null
) : OnIroJsonResponseReceived {

    enum class State {
        START, SENDING, FINISH
    }

    var currentState = State.FINISH

    fun startUpdatingOEM(path: String, isConnectedDevice: Boolean) {
        currentState = State.START
        registerManager.register(this)

        try {
            context.contentResolver.openInputStream(Uri.fromFile(File(path))).use { inputManager ->
                val byteArray = ByteArray(1024)
                // As in the license flow, only one read of up to 1024 bytes is used, and an empty
                // file's count of -1 makes copyOfRange throw into the catch.
                val bytesRead = inputManager?.read(byteArray)
                inputManager?.close()
                if (isConnectedDevice) {
                    bytesRead?.let {
                        val fetchBytes = byteArray.copyOfRange(0, bytesRead)
                        sendOEMLicenseData(fetchBytes)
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


    private fun sendOEMLicenseData(data: ByteArray) {
        currentState = State.SENDING
        // The command prefix and the file content are joined as byte arrays. The file bytes
        // therefore go out unchanged after the UTF-8 text.
        val message =
            "set option_key ".toByteArray(Charsets.UTF_8) + data
        if (!bluetoothService.writeData(message, 2)) {
            currentState = State.FINISH
        }
    }

    /**
     * Any JSON response received while registered ends the cycle, and isSuccess alone decides
     * which callback runs.
     */
    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        currentState = State.FINISH
        if (cmdResponse.isSuccess)
            onFinish?.invoke()
        else
            onError?.invoke()

        registerManager.unregister(this)
    }

    fun finishAndUnregister() {
        currentState = State.FINISH
        registerManager.unregister(this)
    }

}
