/*
 * Sends an update file to a connected device over Bluetooth and follows the device's progress
 * reports. startUpdating registers this object with the register manager and then works on an IO
 * coroutine. It checksums the file, sends a prepare message, streams the file in 1024-byte chunks
 * with 100 ms pauses, and after one second sends the apply message. Device replies arrive through
 * onUpdateStatus, which turns byte counts into a percentage and ends the session on READY or an
 * error. Once currentState is FINISH, status replies are ignored.
 */
package net.ralnetra.raysurvey.update

import java.io.File
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.utils.FileChecksumGenerator
import net.ralnetra.raysurvey.utils.round

import ralnetra.com.irobluetoothconnector.messages.update.MsgUpdate
import ralnetra.com.irobluetoothconnector.messages.update.OnUpdateMessageReceived

@Singleton
class DeviceUpdater(
    private val bluetoothService: MyBluetoothService,
    private val registerManager: ActivityRegisterManager,

    var onError: ((Error) -> Unit)? = null,
    var onStart: (() -> Unit)? = null,
    var onProgressUpdate: ((percent: Int) -> Unit)? = null,
    var onFinish: (() -> Unit)? = null
) : OnUpdateMessageReceived {

    /**
     * Starts at FINISH so status messages arriving before startUpdating are dropped.
     */
    var currentState = State.FINISH
    private var currentLifeCycle = LifeCycleState.UNKNOWN
    /**
     * Set only after the file has been read into chunks, so a RECEIVE report that arrives while it
     * is still 0 ends the session with INVALID_FILE.
     */
    private var fileLength = 0.toDouble()
    private var job: Job? = null
    private var percent = 0
    fun startUpdating(path: String, isBackGround: Boolean = false) {
        currentState = State.START
        fileLength = 0.0
        percent = 0
        registerManager.register(this)
        // Cancels any earlier run so that two coroutines never write chunks at the same time.
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            val file = File(path)
            if (!file.exists()) {
                // When the lifecycle is DESTROY, callbacks are skipped and only the state and
                // registration are reset.
                if (currentLifeCycle != LifeCycleState.DESTROY)
                    withContext(Dispatchers.Main) {
                        finishAndError()
                    }
                else
                    finishAndUnregister()
                return@launch
            }
            val sha256Checksum = FileChecksumGenerator.getSHA256Checksum(file)
            val length = file.length()
            // Chunks are sent only after the prepare message, carrying the checksum and size, has
            // been written successfully.
            if (!sendStartUpdateDevice(sha256Checksum, length)) {
                if (currentLifeCycle != LifeCycleState.DESTROY)
                    withContext(Dispatchers.Main) {
                        onError?.invoke(Error.FAILED_TO_SEND)
                        currentState = State.FINISH
                    }
                registerManager.unregister(this@DeviceUpdater)
                return@launch
            }
            delay(100)
            if (currentLifeCycle != LifeCycleState.DESTROY)
                withContext(Dispatchers.Main) {
                    // A background run stays in START, but onStart still fires.
                    if (!isBackGround)
                        currentState = State.SENDING
                    onStart?.invoke()
                }
            // A 2500-byte file, for example, becomes three chunks of 1024, 1024 and 452 bytes.
            val list: List<List<Byte>> = file.readBytes().toMutableList().chunked(1024)
            fileLength = file.length().toDouble()
            if (fileLength <= 0) {
                finishAndError()
                return@launch
            }
            var canceled = false
            for (chunk in list) {
                // Each chunk that is written is followed by a 100 ms pause, and the first failed
                // write stops the loop without applying the update.
                if (sendFileToDevice(chunk.toByteArray())) {
                    delay(100)
                } else {
                    if (currentLifeCycle != LifeCycleState.DESTROY)
                        withContext(Dispatchers.Main) {
                            onError?.invoke(Error.FAILED_TO_SEND)
                        }

                    canceled = true
                    currentState = State.FINISH
                    registerManager.unregister(this@DeviceUpdater)
                    break
                }
            }
            // Give the device time to store the last chunk before applying the update
            if (canceled)
                return@launch else delay(
                1000
            )
            applyFileUpdate()
        }
    }

    private fun sendFileToDevice(data: ByteArray): Boolean {
        return bluetoothService.writeData(data, 23)
    }

    private fun sendStartUpdateDevice(checksum: String, fileSize: Long): Boolean {
        // A null prepare message counts as a failed send, the same as a failed write.
        return MsgUpdate.createPrepareDeviceToSendFile(
            fileSize,
            checksum
        )?.let {
            bluetoothService.writeData(it, 22)
        } ?: false
    }

    private fun applyFileUpdate() {
        bluetoothService.writeData(
            ByteArray(1) { 0 },
            24
        )
    }

    /**
     * Stops the coroutine without unregistering, so later status messages still arrive but are
     * ignored because the state is FINISH.
     */
    fun cancelSendFileToDevice() {
        job?.cancel()
        currentState = State.FINISH
    }

    override fun onUpdateStatus(msgUpdate: MsgUpdate) {
        if (currentState == State.FINISH)
            return
        when (msgUpdate.updateState) {
            MsgUpdate.UpdateState.RECEIVE -> {
                if (fileLength <= 0) {
                    finishAndError()
                    return
                }
                // For example, soFar 1536 of 2048 gives 75.0. The stored Int is compared with the
                // unrounded value, so a fraction such as 33.4 fires the callback again.
                val d = msgUpdate.soFar * 100 / fileLength
                if (percent.toDouble() != d) {
                    percent = d.round(0).toInt()
                    onProgressUpdate?.invoke(percent)
                }
            }
            MsgUpdate.UpdateState.READY -> {
                // onFinish runs before the state is reset.
                onFinish?.invoke()
                finishAndUnregister()
            }
            MsgUpdate.UpdateState.STORAGE_ERROR -> {
                onError?.invoke(Error.STORAGE_FULL)
                finishAndUnregister()
            }
            // An unknown state and both checksum and extract failures are reported as
            // INVALID_FILE.
            MsgUpdate.UpdateState.UNKNOWN, MsgUpdate.UpdateState.CHECKSUM_ERROR, MsgUpdate.UpdateState.EXTRACT_ERROR -> {
                onError?.invoke(Error.INVALID_FILE)
                finishAndUnregister()
            }
            else -> {}
        }
    }

    /**
     * Also cancels the job, so a chunk loop that is still running stops.
     */
    fun finishAndUnregister() {
        currentState = State.FINISH
        registerManager.unregister(this)
        job?.cancel()
    }

    fun finishAndError() {
        onError?.invoke(Error.INVALID_FILE)
        currentState = State.FINISH
        registerManager.unregister(this)
        job?.cancel()
    }

    /**
     * DESTROY suppresses the callbacks that the coroutine would otherwise post to Main.
     */
    fun setLifeCycle(state: LifeCycleState) {
        currentLifeCycle = state
    }


    enum class Error {
        FAILED_TO_SEND, STORAGE_FULL, INVALID_FILE
    }

    enum class State {
        START, SENDING, FINISH
    }

    enum class LifeCycleState {
        DESTROY, UNKNOWN
    }
}
