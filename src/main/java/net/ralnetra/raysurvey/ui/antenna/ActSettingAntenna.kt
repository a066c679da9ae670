/*
 * Shows and edits a connected device's antenna settings as a list of rows. On start it checks the
 * connection, shows a spinner and asks for the version. Each reply from the view model's
 * rayCommand then picks the next step: a VERSION GET reply stores the serial and asks for the
 * antenna status, any other GET reply builds the rows, and a SET reply reports the result. Between
 * steps, the fields keep the values read from the replies, and Save sends them back in one set
 * command.
 */
package net.ralnetra.raysurvey.ui.antenna

import android.app.ProgressDialog
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityBasicLayoutBinding
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toastLong
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import timber.log.Timber

@AndroidEntryPoint
class ActSettingAntenna :
    Hilt_ActSettingAntenna<ActivityBasicLayoutBinding>(
        R.string.antenna, ActivityBasicLayoutBinding::inflate
    ), View.OnClickListener {

    override fun bindView() {

        val context = this

        mAdapter = DataAdapter()
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        // With no connection, no request is sent and the screen closes before any dialog is made,
        // so progressDialog stays null.
        if (!viewModel.isConnectedDevice()) {
            toastLong(context, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }

        // The spinner stays up across both requests. It is dismissed on the status reply, on a SET
        // reply, on a failure in sendRequestAnt, or in onDestroy, and the user may also cancel it.
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(true)
            justShow()
        }

        // A screen rebuilt after rotation gets the last reply again below, so it asks only when
        // no reply has come yet.
        if (viewModel.rayCommand.value == null) viewModel.requestVersion()

        // The version reply carries the serial; the antenna status is requested after it
        viewModel.rayCommand.observe(this) { obj: RayCmdResponse ->
            when (obj.reqType) {
                // The version reply and the status reply both arrive as GET, so cmdType tells them
                // apart.
                RayRequestType.GET -> {
                    if (obj.cmdType == RayCommandType.VERSION) {
                        sendRequestAnt(obj)
                    } else {
                        progressDialog?.dismiss()
                        initUI(obj)
                    }
                }
                // On success the screen closes. On failure it stays open with its rows, so Save
                // can be pressed again.
                RayRequestType.SET -> {
                    progressDialog?.dismiss()
                    if (obj.isSuccess) {
                        toastLong(context, R.string.success_iro_config, Toasty.Type.SUCCESS)
                        onBackPressed()
                    } else {
                        toastLong(context, R.string.operation_failed, Toasty.Type.ERROR)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun sendRequestAnt(obj: RayCmdResponse?) {
        // A null reply returns without dismissing the spinner or sending the status request.
        obj ?: return
        try {
            // A missing key makes getString throw, which closes the screen. A missing "version"
            // object keeps the current serial.
            serial = obj.getJsonObject("version")?.getString("serial") ?: serial
            viewModel.requestAntennaStatus()

        } catch (e: Exception) {
            Timber.e(e)
            progressDialog?.dismiss()
            onBackPressed()
        }
    }

    /**
     * Rows are added in this order: name, serial, height, buttons. The list shows them only after
     * updateUI at the end.
     */
    private fun initUI(obj: RayCmdResponse) {

        try {
            val name = obj.getJsonObject("data")?.getString("name")
            // method keeps its last value, "center" at first, when the reply has no data object.
            method = obj.getJsonObject("data")?.getString("mth") ?: method
            val height = obj.getJsonObject("data")?.getString("height")

            // With no name in the reply, no name row is added, and onClick then does not save.
            itemName = name?.let { ItemTrimmedEditText(getString(R.string.antenna_name), it) }
            itemSerial = ItemTextView(getString(R.string.antenna_serial), serial)
            // The height from the reply is shown and stored as the tag, and onClick sends the tag.
            itemH = ItemTextView(getString(R.string.antenna_offset), height ?: "").apply {
                bindTag(height)
            }

            val mths = arrayOf("center", "bottom")

            itemName?.let { mAdapter.addItem(it) }
            itemSerial?.let { mAdapter.addItem(it) }

            itemH?.let { mAdapter.addItem(it) }
            mAdapter.addItem(
                ItemButtons(
                    getString(R.string.save),
                    getString(R.string.back),
                    listener = this
                )
            )
        } catch (e: JSONException) {
            // Only JSONException is caught here. updateUI below still runs, so any rows added
            // before the error are shown.
            Timber.e(e)
            toastLong(this, R.string.operation_failed, Toasty.Type.ERROR)
        }

        mAdapter.updateUI()
    }

    override fun onClick(v: View) {
        // A click on item_btn2 closes the screen; every other click goes on to save.
        if (v.id == R.id.item_btn2) {
            onBackPressed()
            return
        }
        if (itemName == null) {
            toastLong(this, R.string.operation_failed, Toasty.Type.ERROR)
            return
        }
        // The spinner is shown again until the SET reply arrives.
        progressDialog?.justShow()
        // Name, height tag and serial caption are joined with single spaces.
        viewModel.setAntenna(
            "$method ${itemName?.text} ${itemH?.tag} ${itemSerial?.caption}"
        )
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left on the finishing
        // activity's window.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    private val viewModel: AntennaViewModel by viewModels()

    private lateinit var mAdapter: DataAdapter
    var progressDialog: CustomProgressDialog? = null

    private var itemName: ItemTrimmedEditText? = null
    private var itemH: ItemTextView? = null
    private var itemSerial: ItemTextView? = null
    /**
     * Stays "unknown" when the version reply has no version object.
     */
    private var serial: String = "unknown"
    private var method: String = "center"
}
