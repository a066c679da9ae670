/*
 * Shows an antenna's name, serial and offset, and lets the user save the name over a Bluetooth
 * text-command link. onCreate sends "get version". The VERSION reply stores the serial and sends
 * "get status antenna". Any other GET reply fills the list. Save sends "set status antenna", and a
 * SET reply closes the screen on success. The serial and method fields, filled by the earlier
 * replies, feed the save command, so that command is only complete after both replies have
 * arrived.
 */
package net.ralnetra.raysurvey.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.views.ItemTrimmedEditText
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import timber.log.Timber

class ActSettingAntenna : AppCompatActivity(), OnIroJsonResponseReceived, View.OnClickListener {
    /**
     * Stays "unknown" if the version reply never parses, and is then sent as such in the save
     * command.
     */
    private var serial: String = "unknown"
    /**
     * Overwritten by the status reply's "mth" value and sent back unchanged on save.
     */
    private var method: String = "center"
    private lateinit var mAdapter: DataAdapter
    private var itemName: ItemEditText? = null
    private var itemSerial: ItemTextView? = null
    private var itemH: ItemTextView? = null
    /**
     * Created only after the connection check passes, so it can be null; every later use goes
     * through ?.
     */
    var progressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_layout)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_top)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        mAdapter = DataAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        // Leaving before the dialog is created means no request is written while disconnected.
        if (!MyBluetoothService.isBltConnected()) {
            this.toastLong(R.string.disconnect_ant_msg, Toasty.Type.WARNING)
            onBackPressed()
            return
        }

        progressDialog = CustomProgressDialog(this)
        progressDialog!!.setStyle(0)
        progressDialog!!.setCancelable(true)
        // Cancelable so the user can dismiss it if no reply ever arrives.
        progressDialog!!.justShow()

        try {
            // Starts the request chain. If writing fails, the screen stays open with an empty
            // list.
            MyBluetoothService.getInstance().writeData("get version".toByteArray(), 2)
        } catch (e: Exception) {
            Timber.e(e)
            progressDialog?.dismiss()
            this.toastLong(R.string.operation_failed, Toasty.Type.ERROR)
        }


    }


    override fun onStart() {
        super.onStart()
        // Registration with ApplicationManager spans only onStart to onStop.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    // The version reply carries the serial and triggers the antenna status request
    override fun onJsonResponse(cmdResponse: RayCmdResponse) {
        // Any GET reply other than VERSION is treated as the antenna status reply.
        if (cmdResponse.reqType == RayRequestType.GET) {
            if (cmdResponse.cmdType == RayCommandType.VERSION)
                sendRequestAnt(cmdResponse)
            else {
                progressDialog?.dismiss()
                initUI(cmdResponse)
            }

        } else if (cmdResponse.reqType == RayRequestType.SET) {
            // The dialog is dismissed for both outcomes, but only a successful SET closes the
            // screen.
            progressDialog?.dismiss()
            if (cmdResponse.isSuccess) {
                this.toastLong(R.string.success_iro_config, Toasty.Type.SUCCESS)
                onBackPressed()
            } else
                this.toastLong(R.string.operation_failed, Toasty.Type.ERROR)
        }
    }

    private fun sendRequestAnt(obj: RayCmdResponse?) {
        if (obj == null)
            return
        try {
            // A missing "version" object or "serial" key throws, and the catch then closes the
            // screen.
            val versionResponse = obj.getJsonObject("version")
            serial = versionResponse.getString("serial")
            MyBluetoothService.getInstance().writeData("get status antenna".toByteArray(), 2)

        } catch (e: Exception) {
            Timber.e(e)
            progressDialog?.dismiss()
            onBackPressed()
        }


    }

    private fun initUI(obj: RayCmdResponse) {
        try {
            // All three keys are read before any item is built, so a missing key leaves the list
            // empty. If only "height" is missing, method has already been updated.
            val dataObj = obj.getJsonObject("data")
            val name = dataObj.getString("name")
            method = dataObj.getString("mth")
            val height = dataObj.getString("height")
            itemName = ItemTrimmedEditText(getString(R.string.antenna_name), name, mAdapter)
            itemSerial = ItemTextView(getString(R.string.antenna_serial), serial)

            // The offset is shown read-only. Saving sends the tag bound on the next line, so the
            // height goes back as received.
            itemH = ItemTextView(getString(R.string.antenna_offset), height)

            itemH!!.bindTag(height)

            val methodName = arrayOf("center", "bottom")


            itemName?.let { mAdapter.addItem(it) }
            itemSerial?.let { mAdapter.addItem(it) }
            itemH?.let { mAdapter.addItem(it) }
            // This activity is the click listener for both buttons; onClick tells them apart by
            // id.
            mAdapter.addItem(ItemButtons(getString(R.string.save), getString(R.string.back), this))

        } catch (e: JSONException) {
            Timber.e(e)
            this.toastLong(R.string.operation_failed, Toasty.Type.ERROR)
        }
        // Runs even after a parse failure, so the list is redrawn either way.
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(btn: View) {
        // Every other click, including save, falls through to the set command.
        if (btn.id == R.id.item_btn2) {
            onBackPressed()
            return
        }
        // Dismissed again by the SET reply or by a write failure below.
        progressDialog?.justShow()

        try {
            // The method word is the one reported by the device; the height is taken from itemH's tag. If initUI
            // failed before building the items, they are null and each is written into the command
            // as the text "null".
            MyBluetoothService.getInstance().writeData(
                "set status antenna $method ${itemName?.text} ${itemH?.tag} $serial".toByteArray(),
                2
            )
        } catch (e: Exception) {
            Timber.e(e)
            progressDialog?.dismiss()
            this.toastLong(R.string.operation_failed, Toasty.Type.ERROR)

        }
    }
}
