/*
 * Drives a settings screen for the tilt sensor of a Bluetooth-connected antenna: it shows live
 * heading, roll, pitch and combined tilt, lets the user set the antenna height and start a
 * calibration, and stores a bubble visibility preference. onCreate sends a status request, and the
 * replies come back through the OnTiltMessageReceived callbacks, which are registered with
 * ApplicationManager only between onStart and onStop. One shared progress dialog is opened by the
 * height save and by calibration, and closed by the device responses. Heights shown to the user
 * are the device value minus the service's antennaOffset, and the offset is added back before a
 * height is sent.
 */
package net.ralnetra.raysurvey.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.views.TiltBubbleView

import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

import timber.log.Timber

class ActSettingTilt : AppCompatActivity(), OnTiltMessageReceived {

    /**
     * Height as the user sees it, which is the device height minus antennaOffset; it stays 0 until
     * the first status reply and seeds the height dialog.
     */
    private var antHeight: Float = 0.toFloat()
    var progressDialog: CustomProgressDialog? = null
    /**
     * Set when a status reports a non-zero calibration value while idle, and cleared by 0, 100 or
     * 110; checkCalibration uses it to open and close the progress dialog only once per run.
     */
    private var inCalibration: Boolean = false
    private var itemAntH: ItemTextView? = null
    private var itemCalib: ItemTextView? = null
    private var itemAlwaysVisible: ItemCheckBox? = null

    private var locale: Locale? = null

    private var txtHead: TextView? = null
    private var txtRoll: TextView? = null
    private var txtpitch: TextView? = null
    private var txtTilt: TextView? = null
    private var imgTilt: TiltBubbleView? = null

    private var menuItem: MenuItem? = null

    private lateinit var mAdapter: DataAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tilt_layout)

        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_top)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        locale = ApplicationManager.getLocale()
        mAdapter = DataAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        recyclerView.adapter = mAdapter


        // Leaves before any list item or status request is built when no Bluetooth link exists.
        if (!MyBluetoothService.isBltConnected()) {
            GeneralMessages.toastLong(
                this, R.string.disconnect_ant_msg, Toasty.Type.WARNING
            )
            onBackPressed()
            return
        }
        try
        {
            // The reply arrives in onTiltStatusReceived, which fills the calibration and height
            // rows that start out empty.
            MyBluetoothService.getInstance().writeData(MsgTilt.makeReqStatus(), 5)
        }
        catch (e: Exception)
        {
            Timber.e(e)
            GeneralMessages.showInternalErrorMsg(
                    this, e
            )
            onBackPressed()
        }
        txtHead = findViewById(R.id.textview_head)
        txtRoll = findViewById(R.id.textview_roll)
        txtpitch = findViewById(R.id.textview_pitch)
        txtTilt = findViewById(R.id.textview_tilt)
        imgTilt = findViewById(R.id.img_tilt)
        txtHead?.text = "0"
        txtRoll?.text = "0"
        txtpitch?.text = "0"
        txtTilt?.text = "0"
        progressDialog = CustomProgressDialog(this)
        this.progressDialog?.setStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setCancelable(false)
        // The listener tells the buttons apart by view id: item_btn1 opens the height dialog, and
        // any other id asks for confirmation and then calibrates.
        val itemBtns = ItemButtons(
            getString(R.string.set_height), getString(R.string.calibration),
            View.OnClickListener {
                if (it.id == R.id.item_btn1)
                    setTiltAntHeight()
                else makeCalibrationRequest(true)
            }
        )
        itemAntH = ItemTextView(getString(R.string.ant_height), "", false, true)
        itemCalib = ItemTextView(getString(R.string.calib), "", false, true)
        mAdapter.addItem(itemBtns)
        mAdapter.addItem(ItemDivider())
        mAdapter.addItem(itemCalib!!)

        itemAntH?.let {
            mAdapter.addItem(ItemDivider())
            mAdapter.addItem(it)
        }

        // The preference key "always visible" is read for the initial state and rewritten on every
        // toggle, with no separate save step.
        itemAlwaysVisible = ItemCheckBox(
            getString(R.string.bubble_always_visible),
            Prefs.getBoolean("always visible", false),
            CompoundButton.OnCheckedChangeListener { _, isChecked ->
                Prefs.putBoolean("always visible", isChecked)
            })
        mAdapter.addItem(ItemDivider())
        mAdapter.addItem(itemAlwaysVisible!!)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        val tempItem = menu.findItem(R.id.menu_item1)
        tempItem.setIcon(R.drawable.ic_help)
        tempItem.setTitle(R.string.help)
        tempItem.isVisible = true
        tempItem.isEnabled = true
        menuItem = tempItem
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Only the stored help item opens help, but true is returned for every item, so any other
        // selection is consumed with no action.
        if (menuItem != null && id == menuItem!!.itemId) {
            startHelpActivity("help-tilt")
        }
        return true
    }

    /**
     * Opens a dialog prefilled with antHeight to three decimals; Save validates the text, sends
     * set-height and then save commands, and leaves the progress dialog open for
     * onTiltCmdResponseReceived to close.
     */
    private fun setTiltAntHeight() {
        val dialog = net.obnevik.ui.CustomDialog(
            this
            , R.string.set_ant_height
        )

        val id = dialog.addItem(
            ItemEditText(
                getString(R.string.height), StringFormatUtils.getString(antHeight, 3)
            ).setInputType(
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            ).setSelectAllOnFocus(true)
        )
        dialog.addItem(ItemButtons(getString(R.string.save), getString(R.string.back),
            View.OnClickListener { v ->
                if (v.id == R.id.item_btn1) {
                    val bItem: ItemEditText? =
                        dialog.getItem(id) as ItemEditText?
                    val txtHeight = bItem?.text ?: ""

                    // Returning here skips dialog.dismiss(), so invalid text keeps the dialog open
                    // for correction.
                    if (!Validator.isDouble(txtHeight)) {
                        GeneralMessages.toastShort(
                            this@ActSettingTilt, R.string.please_enter_valid, Toasty.Type.WARNING
                        )
                        return@OnClickListener
                    }

                    progressDialog?.setTitle(getString(R.string.please_wait))
                    progressDialog?.justShow()
                    try {
                        // The offset is added back to the typed height: with 1.5 entered and an
                        // offset of 0.1, the device receives 1.6, and a later status of 1.6 shows
                        // 1.5 again. Text that fails toFloatOrNull is sent as 0 plus the offset.
                        val offset = if (MyBluetoothService.hasInstance())
                            MyBluetoothService.getInstance().antennaOffset
                        else 0.0f
                        MyBluetoothService.getInstance()
                            .writeData(MsgTilt.makeReqSetHeight((txtHeight.toFloatOrNull() ?: 0.0f) + offset), 5)
                        // Blocks the click handler's thread for one second between the set-height
                        // and save writes.
                        Thread.sleep(1000)
                        MyBluetoothService.getInstance()
                            .writeData(MsgTilt.makeReqSave(), 5)
                    } catch (e: Exception) {
                        Timber.e(e)
                        // The progress dialog is closed here only on failure; on success it stays
                        // up until a command response arrives.
                        progressDialog?.dismiss()
                        GeneralMessages.showInternalErrorMsg(
                            this@ActSettingTilt, e
                        )
                    }
                }
                // Runs for both buttons once validation has passed, so Back and a completed Save
                // both close the dialog.
                dialog.dismiss()
            })
        )
        dialog.show()
    }


    override fun onStart() {
        super.onStart()
        // Tilt callbacks reach this activity only while it is started.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    /**
     * The device reports no tilt module, so any pending progress is closed and the alert's button
     * leaves the screen.
     */
    override fun onTiltIsDisable() {
        progressDialog?.dismiss()
        AlertDialog.show(
            this,
            R.string.error,
            R.string.no_tilt_module,
            View.OnClickListener { onBackPressed() })
    }

    /**
     * Ends a save started in setTiltAntHeight by closing its progress dialog and showing the
     * result.
     */
    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
        progressDialog?.dismiss()
        if (isSuccess) {
            GeneralMessages.toastLong(
                this@ActSettingTilt,
                R.string.success_iro_config,
                Toasty.Type.SUCCESS
            )
        } else {
            GeneralMessages.toastLong(
                this, R.string.operation_failed, Toasty.Type.WARNING
            )
        }
    }

    /**
     * checkCalibration runs first, so the progress dialog reacts to the new calibration value
     * before the rows are refreshed.
     */
    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int,
    ) {
        checkCalibration(calibrationStat)
        val antennaOffset = MyBluetoothService.getInstance().antennaOffset
        // Shown with a leading percent sign, for example 45 becomes "%45".
        itemCalib?.caption = "%$calibrationStat"
        // Converts to the user's reference: with a device height of 2.0 and an offset of 0.1, the
        // row shows 1.900.
        antHeight = (height - antennaOffset)
        itemAntH?.caption = StringFormatUtils.getString(antHeight, 3)
        mAdapter.notifyDataSetChanged()


    }

    /**
     * A small state machine driven by each status reply. Example sequence 0, 30, 60, 100: 0 does
     * nothing, 30 opens the progress dialog, 60 matches no branch, and 100 closes the dialog with
     * a success toast. A 110 that arrives while idle takes the second branch and starts a run, and
     * only a 110 during a run shows the retry dialog.
     */
    private fun checkCalibration(calibrationStat: Int) {
        if (inCalibration && (calibrationStat == 0 || calibrationStat == 100)) {
            inCalibration = false
            progressDialog?.setTitle(getString(R.string.inprogress_wait))
            progressDialog?.dismiss()
            GeneralMessages.toastLong(
                this, R.string.calibration_success, Toasty.Type.SUCCESS
            )
        } else if (calibrationStat != 0 && !inCalibration) {
            progressDialog?.setTitle(getString(R.string.calibration))
            inCalibration = true
            progressDialog?.justShow()
        } else if (inCalibration && calibrationStat == 110) {
            inCalibration = false
            progressDialog?.setTitle(getString(R.string.inprogress_wait))
            progressDialog?.dismiss()
            val dialog = net.obnevik.ui.CustomDialog(
                this, R.string.warning
            )
            dialog.setCancelable(false)
            dialog.addItem(ItemTextView(
                getString(R.string.calibration_failed_retry)
            ))
            dialog.addItem(ItemButtons(getString(R.string.retry),getString(R.string.cancel),
                View.OnClickListener {v ->
                    if (v.id == R.id.item_btn1)
                        // Retry skips the confirmation step and resends at once.
                        makeCalibrationRequest(false)
                    dialog.dismiss()
                })
            )
            dialog.show()
        }
    }

    /**
     * With askConfirmation set, the request is sent only after Start in a confirm dialog;
     * otherwise it is sent right away.
     */
    private fun makeCalibrationRequest(askConfirmation: Boolean) {
        if (askConfirmation) {
            val dialog = net.obnevik.ui.CustomDialog(
                this, R.string.confirm
            )
            dialog.addItem(ItemTextView(
                getString(R.string.confirm_calibration)
            ))
            dialog.addItem(ItemButtons(getString(R.string.start),getString(R.string.cancel),
                View.OnClickListener {v ->
                    if (v.id == R.id.item_btn1)
                        makeCalibrationRequest()
                    dialog.dismiss()
                }
            ))
            dialog.show()
        } else {
            makeCalibrationRequest()
        }
    }

    /**
     * Shows no progress itself; the dialog appears only once a status reply reports a non-zero
     * calibration value.
     */
    private fun makeCalibrationRequest() {
        try {
            MyBluetoothService.getInstance().writeData(MsgTilt.makeReqCalibration(), 5)
        } catch (e: Exception) {
            Timber.e(e)
            GeneralMessages.showInternalErrorMsg(
                this, e
            )
        }
    }

    override fun onTiltDataReceived(values: TiltValues) {
        // Values use two decimals and the app locale, so the decimal separator follows
        // ApplicationManager.getLocale().
        txtHead?.text = String.format(locale, "%.2f", values.head)
        txtRoll?.text = String.format(locale, "%.2f", values.roll)
        txtpitch?.text = String.format(locale, "%.2f", values.pitch)
        // Overall tilt angle (degrees) from roll and pitch
        val temp = acos(cos(values.roll * PI / 180) * cos(values.pitch * PI / 180))
        // 0.0873 rad × 180 / PI is about 5.00 degrees, which is larger than either axis alone.
        val tilt = temp * 180 / PI
        txtTilt?.text = String.format(locale, "%.2f", tilt)
        imgTilt?.update(values.pitch, values.roll, 0f)
    }

}
