/*
 * Lets the user view and change, over Bluetooth, the Galileo, GLONASS and BeiDou switches and a
 * cutoff value of the connected device. On start it writes "get status sv_sat"; that GET reply
 * fills the three checkboxes and triggers "get status cutoff", whose reply fills the cutoff field
 * and hides the spinner. Saving validates the cutoff and writes "set status cutoff". Only after
 * that SET succeeds does it write the satellite command, and the setSatellite flag tells the two
 * SET replies apart. Replies arrive in onJsonResponse, and any failed write or malformed reply
 * ends the screen through exitError.
 */
package net.ralnetra.raysurvey.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.views.ItemTrimmedEditText

import org.json.JSONException

import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse

import timber.log.Timber

/**
 * Implements OnIroJsonResponseReceived, so every device reply is handled in onJsonResponse and the
 * request flow continues from there.
 */
class ActSettingSatellite : AppCompatActivity(), OnIroJsonResponseReceived {

    /**
     * Items are created in initList and read back when commands are built; they stay null if
     * onCreate returns before initList.
     */
    private var itemGlonass: ItemCheckBox? = null
    private var itemBeidou: ItemCheckBox? = null
    private var itemGalileo: ItemCheckBox? = null
    private var itemCutoff: ItemEditText? = null
    private var itemHelp: MenuItem? = null
    /**
     * Shared spinner: shown in onCreate and again on save, and dismissed by the cutoff GET reply,
     * a failed cutoff SET, the satellite SET reply, or exitError.
     */
    var progressDialog: CustomProgressDialog? = null
    // true once the cutoff was applied and the satellite set command has been sent
    private var setSatellite: Boolean = false
    private lateinit var mAdapter: DataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_basic_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_top)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        setTitle(R.string.satellite_settings)
        mAdapter = DataAdapter()
        val recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.setHasFixedSize(true)

        // use a linear layout manager
        val layoutManager = LinearLayoutManager(this)
        recyclerView.setLayoutManager(layoutManager)


        // set adapter to recycler view
        recyclerView.setAdapter(mAdapter)

        // Without a link nothing is written and initList is skipped, so the screen closes with a
        // warning right away.
        if (!MyBluetoothService.isBltConnected()) {
            GeneralMessages.toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.WARNING)
            onBackPressed()
            return
        } else {
            // The cancelable spinner stays up across both reads and is dismissed only when the
            // cutoff GET reply arrives.
            progressDialog = CustomProgressDialog(this).also {
                it.setStyle(android.app.ProgressDialog.STYLE_SPINNER)
                it.setCancelable(true)
                it.justShow()
            }
            try {
                // This is the first of two reads. Its reply has no cutoff key, which is how
                // onJsonResponse knows to fill the checkboxes and then ask for the cutoff.
                MyBluetoothService.getInstance().writeData("get status sv_sat".toByteArray(), 2);
            } catch (e: Exception) {
                Timber.e(e)
                val message: String = String.format(getString(R.string.internal_error_msg), e.message)
                exitError(message)
                return
            }
        }
        initList()



    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        itemHelp = menu.findItem(R.id.menu_item1).also {
            it.setIcon(R.drawable.ic_help)
            it.setTitle(R.string.help)
            it.isVisible = true
            it.isEnabled = true
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            // Only the help item is acted on, but every selection returns true and is reported as
            // consumed.
            itemHelp?.itemId -> startHelpActivity(this, "setting-3")
        }

        return true
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so it is held only while the activity is started.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    private fun initList() {
        itemGlonass = ItemCheckBox(getString(R.string.glonass), false)
        itemBeidou = ItemCheckBox(getString(R.string.beidou), false)
        itemGalileo = ItemCheckBox(getString(R.string.galileo), false)
        // The cutoff starts at "0" with a numeric keyboard until the device reply replaces it. It
        // is added first, so it sits above the three checkboxes and the button row.
        itemCutoff = ItemTrimmedEditText(
            getString(R.string.cutoff),
            "0",
            mAdapter
        ).also {
            it.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        }
        itemCutoff?.let {
            mAdapter.addItem(it)
        }
        itemGlonass?.let {
            mAdapter.addItem(it)
        }
        itemBeidou?.let {
            mAdapter.addItem(it)
        }
        itemGalileo?.let {
            mAdapter.addItem(it)
        }
        // A click on item_btn1 starts the save; a click on any other view closes the screen.
        val onClickListener: View.OnClickListener =  object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.item_btn1 -> {
                        // checkCutoff has already shown a toast on failure, so nothing is sent and
                        // the spinner stays hidden.
                        if (!checkCutoff())
                            return
                        progressDialog?.justShow()
                        // Only the cutoff is written here; the satellite command follows from
                        // onJsonResponse once this SET reply reports success.
                        saveCutoff()

                    }
                    else -> onBackPressed()
                }
            }
        }
        val items = ItemButtons(getString(R.string.save), getString(R.string.back), onClickListener)
        mAdapter.addItem(items)

        mAdapter.notifyDataSetChanged()

    }

    /**
     * Accepts only a whole number from 0 to 60 inclusive. For example, "30" passes, while "75", an
     * empty field or non-digits fail. toIntOrNull returns null rather than throwing, and every
     * failure shows the same invalid-cutoff toast.
     */
    private fun checkCutoff(): Boolean {
        try {
            val value = itemCutoff?.text.toString().toIntOrNull()
            value?.let {
                return if (value in 0..60) {
                    true
                } else {
                    GeneralMessages.toastLong(this, R.string.invalid_cutoff, Toasty.Type.WARNING)
                    false
                }
            }

            GeneralMessages.toastLong(this, R.string.invalid_cutoff, Toasty.Type.WARNING)
            return false

        } catch (e: Exception) {
            GeneralMessages.toastLong(this, R.string.invalid_cutoff, Toasty.Type.WARNING)
            return false
        }
    }

    override fun onJsonResponse(cmdResponse: RayCmdResponse?) {
        // A null reply, or one missing its request or command type, is treated as fatal and closes
        // the screen.
        if (cmdResponse?.reqType == null || cmdResponse.cmdType == null) {
            Timber.e("response is false! $cmdResponse")
            val message: String = String.format(getString(R.string.internal_error_msg), "Json Response Error")
            exitError(message)
            return
        }
        Timber.d(cmdResponse.toString())
        try {
            if (cmdResponse.cmdType == RayCommandType.STATUS
                && cmdResponse.reqType == RayRequestType.GET
            ) {
                if (!cmdResponse.isSuccess) {
                    Timber.w("could not access satellite information")
                    exitError(R.string.operation_failed)
                } else {
                    val jsonData = cmdResponse.getJsonObject("data")
                    // A cutoff key marks the reply to the second read. That is the last loading
                    // step, so the spinner is hidden here.
                    if (jsonData.has("cutoff")) {
                        itemCutoff?.text = jsonData.getString("cutoff")
                        mAdapter.notifyDataSetChanged()
                        progressDialog?.dismiss()
                    } else {
                        // Any value other than "enable", in any letter case, leaves the box
                        // unchecked. A missing GAL, GLO or BDS key makes getString throw
                        // JSONException, which the catch below treats as fatal.
                        itemGalileo?.isChecked = "enable".equals(jsonData.getString("GAL"), ignoreCase = true)
                        itemGlonass?.isChecked = "enable".equals(jsonData.getString("GLO"), ignoreCase = true)
                        itemBeidou?.isChecked = "enable".equals(jsonData.getString("BDS"), ignoreCase = true)
                        // The cutoff is requested only after the satellite reply is handled, which
                        // keeps the two GET replies in a fixed order.
                        requestCutoff()
                    }
                }
            } else if (cmdResponse.cmdType == RayCommandType.STATUS
                && cmdResponse.reqType == RayRequestType.SET
            ) {
                // The flag tells the two SET replies apart: the first reply answers the cutoff
                // command, the second the satellite command. It is set once the satellite command
                // has been written and cleared again when the satellite reply arrives, so the next
                // save starts with the cutoff reply.
                if (!setSatellite) {
                    if (cmdResponse.isSuccess) {
                        // The spinner stays shown here because the second SET reply is still
                        // pending.
                        saveSatellites()
                    } else {
                        progressDialog?.dismiss()
                        Timber.w("could not apply cutoff, msg:" + cmdResponse.message)
                        GeneralMessages.toastLong(this, R.string.operation_failed, Toasty.Type.WARNING)
                    }
                } else {
                    setSatellite = false
                    progressDialog?.dismiss()
                    if (cmdResponse.isSuccess) {
                        GeneralMessages.toastLong(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
                        // Success closes the screen; on failure the screen stays open with its
                        // values, so the user can press save again.
                        onBackPressed()
                    } else {
                        Timber.w("could not apply satellite config, msg:" + cmdResponse.message)
                        GeneralMessages.toastLong(this, R.string.operation_failed, Toasty.Type.WARNING)
                    }
                }
            }

        } catch (e: JSONException) {
            Timber.e(e)
            val message: String = String.format(getString(R.string.internal_error_msg), e.message)
            exitError(message)
        }
    }

    /**
     * Builds the satellite command from a constant "en" followed by the Galileo, Glonass and
     * BeiDou states in that order. For example, Galileo and BeiDou checked with Glonass unchecked
     * gives "set status sv_sat en en dis en". A null item counts as unchecked.
     */
    private fun saveSatellites() {
        val value = buildString {
            append("set status sv_sat en")
            itemGalileo?.isChecked.let {
                if (it == true) {
                    append(" en")
                } else {
                    append(" dis")
                }
            }
            itemGlonass?.isChecked.let {
                if (it == true) {
                    append(" en")
                } else {
                    append(" dis")
                }
            }
            itemBeidou?.isChecked.let {
                if (it == true) {
                    append(" en")
                } else {
                    append(" dis")
                }
            }
        }
        try {
            MyBluetoothService.getInstance().writeData(value.toByteArray(), 2);
            // The flag is set only after writeData returns. If the write throws, the flag stays
            // false and exitError closes the screen.
            setSatellite = true
        } catch (e: Exception) {
            Timber.e(e)
            val message: String = String.format(getString(R.string.internal_error_msg), e.message)
            exitError(message)
        }
    }

    private fun saveCutoff() {
        try {
            val value = buildString {
                append("set status cutoff ")
                // The field text is sent exactly as typed after checkCutoff accepted it, for
                // example "set status cutoff 15".
                append(itemCutoff?.text)
            }
            MyBluetoothService.getInstance().writeData(value.toByteArray(), 2);
        } catch (e: Exception) {
            Timber.e(e)
            val message: String = String.format(getString(R.string.internal_error_msg), e.message)
            exitError(message)
        }
    }

    /**
     * This variant takes a string resource and shows an info toast, while the String variant below
     * shows an error toast. Both dismiss a visible spinner and then close the screen.
     */
    private fun exitError(msg: Int) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }

        GeneralMessages.toastLong(this, msg, Toasty.Type.INFO)
        onBackPressed()
    }

    private fun exitError(msg: String) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }

        GeneralMessages.toastLong(this, msg, Toasty.Type.ERROR)
        onBackPressed()
    }

    private fun requestCutoff() {
        try {
            // Called only from the sv_sat GET reply. Its own reply carries the cutoff key that
            // ends the loading sequence.
            MyBluetoothService.getInstance().writeData("get status cutoff".toByteArray(), 2);
        } catch (e: Exception) {
            Timber.e(e)
            val message: String = String.format(getString(R.string.internal_error_msg), e.message)
            exitError(message)
        }
    }
}
