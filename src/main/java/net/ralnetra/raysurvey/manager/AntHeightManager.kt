/*
 * Keeps one shared antenna height, persists it in Prefs, and lets the user edit it through a
 * dialog. When the receiver supports tilt, the dialog sends the height plus the receiver's antenna
 * offset over Bluetooth and waits for the result, which the tilt listener callbacks push into a
 * conflated channel. init must run before showDialog or any callback that touches
 * bluetoothService. Tilt support starts unknown: the first showDialog call only asks the receiver,
 * and a later status or disable callback settles it. The conversion helpers move heights between
 * receiver and ground level using antHeight plus antOffset.
 */
package net.ralnetra.raysurvey.manager

import android.app.ProgressDialog
import android.content.Context
import android.text.InputType
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.showInternalErrorMsg
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import timber.log.Timber

object AntHeightManager : OnTiltMessageReceived {

    /**
     * Height above ground without the receiver's antenna offset; read from "ant_height" by init
     * and written back by save.
     */
    var antHeight = 0f
    /**
     * Uninitialized until init runs, so showDialog or onTiltStatusReceived called earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bluetoothService: MyBluetoothService
    private var context: Context? = null

    // Unknown until the receiver answers a tilt status request
    private var hasTilt: Boolean? = null
    /**
     * Conflated, so it holds only the newest tilt command result; showDialog drains it before
     * sending and then waits on it.
     */
    internal val tiltCmdResponse = Channel<Boolean>(Channel.CONFLATED)
    /**
     * Added to antHeight in every conversion below, on top of the receiver offset used for tilt
     * commands.
     */
    private var antOffset = 0.1f

    fun init(context: Context, bluetoothService: MyBluetoothService) {
        this.bluetoothService = bluetoothService
        // Stores the application context rather than the caller's, so the field is not tied to a
        // screen.
        this.context = context.applicationContext
        antHeight = Prefs.getFloat("ant_height", 0f)
    }

    internal fun save() {
        Prefs.putFloat("ant_height", antHeight)
    }

    fun showDialog(context: Context,
                   onAntennaHeightChange: () -> Unit) {
        if (!bluetoothService.isConnected()) {
            context.toastLong(R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            return
        }

        // The request's answer sets hasTilt through a callback, so the user must open the dialog
        // again afterwards.
        if (hasTilt == null) {
            context.toastShort(net.ralnetra.raysurvey.R.string.checking_tilt_support,
                    Toasty.Type.INFO)
            bluetoothService.writeData(MsgTilt.makeReqStatus(), 5)
            return
        }

        val progress = CustomProgressDialog(context)
        progress.setStyle(ProgressDialog.STYLE_SPINNER)
        progress.setCancelable(false)

        val dialog =
                CustomDialog(context, R.string.set_ant_height, mode = CustomDialog.DialogMode.NORMAL)
        // Prefilled with the current height to 3 decimals and fully selected on focus.
        val itemEdittextHeight = ItemEditText(context.getString(R.string.height),
                StringFormatUtils.getString(this.antHeight.toDouble(), 3))
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setSelectAllOnFocus(true)
        dialog.addItem(itemEdittextHeight)
        val itemButtons = ItemButtons(
                context.getString(R.string.save),
                context.getString(R.string.back),
                null, View.OnClickListener {
            // Only the save button runs this branch; any other button falls through to dismiss.
            if (it.id == R.id.item_btn1) {
                val value = itemEdittextHeight.text
                when {
                    !Validator.isDouble(value) -> {
                        context.toastShort(net.ralnetra.raysurvey.R.string.please_enter_valid,
                                Toasty.Type.ERROR)
                        // Returning here skips dialog.dismiss, so the dialog stays open for
                        // correction.
                        return@OnClickListener
                    }
                    else -> {
                        progress.setTitle(context.getString(R.string.please_wait))
                        progress.justShow()
                        // A new IO scope, not tied to the dialog, so the work goes on after the
                        // dialog is dismissed below.
                        CoroutineScope(Dispatchers.IO).launch {
                            try {
                                val isConnectedIro = bluetoothService.isConnected()
                                val offset = if (isConnectedIro) {
                                    bluetoothService.getAntennaOffset()
                                } else {
                                    0f
                                }
                                // Validator already accepted the text, so the 0f fallback only
                                // applies if the Float parse still fails.
                                val height = value.toFloatOrNull() ?: 0f
                                // With tilt, the receiver takes the total height: offset 0.2 and
                                // height 1.5 send 1.7.
                                if (hasTilt == true) {
                                    // Empties any stale response so the receive below waits for
                                    // the answer to these commands.
                                    while (tiltCmdResponse.tryReceive().isSuccess) { }
                                    try {
                                        bluetoothService.writeData(
                                            MsgTilt.makeReqSetHeight(offset + height),
                                            5
                                        )
                                        // Pauses one second between the set-height and save
                                        // commands.
                                        delay(1000)
                                        bluetoothService.writeData(MsgTilt.makeReqSave(),
                                            5)
                                    } catch (e: Exception) {
                                        Timber.e(e)
                                        // Rethrown so the outer catch dismisses the progress and
                                        // shows the error.
                                        throw e
                                    }
                                    // Wait for the receiver's answer to the tilt commands
                                    val async = async {
                                        tiltCmdResponse.receive()
                                    }

                                    val isCompleted = async.await()
                                    if (isCompleted) {
                                        withContext(Dispatchers.Main) {
                                            context.toastLong(net.ralnetra.raysurvey.R.string.success_iro_config,
                                                    Toasty.Type.SUCCESS)
                                            // The stored height changes only when the receiver
                                            // reports success; on failure the old value stays.
                                            antHeight = height
                                            save()
                                            onAntennaHeightChange()
                                        }
                                    } else {
                                        withContext(Dispatchers.Main) {
                                            context.toastLong(net.ralnetra.raysurvey.R.string.operation_failed,
                                                    Toasty.Type.ERROR)
                                        }
                                    }
                                } else {
                                    // Without tilt, nothing is sent; the height is stored locally
                                    // at once.
                                    this@AntHeightManager.antHeight = height
                                    save()
                                    onAntennaHeightChange()
                                }
                                progress.dismiss()
                            } catch (e: Exception) {
                                Timber.e(e)
                                withContext(Dispatchers.Main) {
                                    progress.dismiss()
                                    context.showInternalErrorMsg(e)
                                }
                            }
                        }
                    }
                }
            }
            // Runs for the back button and right after save starts its coroutine.
            dialog.dismiss()
        })
        dialog.addItem(itemButtons)
        dialog.show()
    }


    override fun onTiltIsDisable() {
        // From now on, saving from the dialog only stores the height locally.
        hasTilt = false
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
        // The channel is conflated, so the latest response is kept until a receive() takes it,
        // even when it arrives before anyone is waiting.
        tiltCmdResponse.trySend(isSuccess).isSuccess
    }

    override fun onTiltStatusReceived(isValid: Boolean,
                                      status: TiltStatus,
                                      calibrationStat: Int,
                                      height: Float,
                                      error: Int) {

        this.hasTilt = true
        // Inverse of the value sent by showDialog: reported 1.7 with offset 0.2 gives antHeight
        // 1.5.
        antHeight = height - bluetoothService.getAntennaOffset()
        save()

    }

    override fun onTiltDataReceived(values: TiltValues) {

    }


    /**
     * Uses the stored antHeight.
     */
    fun toGroundHeight(receiverHeight: Double): Double {
        return toGroundHeight(receiverHeight, antHeight.toDouble())
    }

    /**
     * Receiver height 100.0 with antHeight 1.5 gives 100.0 − (1.5 + 0.1) = 98.4.
     */
    fun toGroundHeight(receiverHeight: Double, antHeight: Double): Double {
        return receiverHeight.minus(antHeight + this.antOffset)
    }

    /**
     * Inverse of toGroundHeight: 98.4 with antHeight 1.5 gives 100.0.
     */
    fun toReceiverHeight(groundHeight: Double, antHeight: Double): Double {
        return groundHeight + antHeight + this.antOffset
    }
}
