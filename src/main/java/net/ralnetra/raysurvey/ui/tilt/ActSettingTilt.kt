/*
 * Shows and edits the tilt-sensor settings of a connected device. It lists rows for antenna
 * height, calibration progress and a bubble-visibility option, and shows live heading, roll, pitch
 * and combined tilt readouts. bindView builds the list and subscribes to the view model's LiveData
 * streams; requests go out through the view model, and the replies come back through those
 * observers. One shared progress dialog is shown when a request starts and is dismissed by the
 * reply handlers, while inCalibration carries calibration state across successive config updates.
 * If no device is connected, the screen closes before anything is built.
 */
package net.ralnetra.raysurvey.ui.tilt

import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import java.util.Locale
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityTiltLayoutBinding
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

/**
 * The superclass receives the screen title and the binding inflater; binding is used from bindView
 * onward.
 */
@AndroidEntryPoint
class ActSettingTilt : Hilt_ActSettingTilt<ActivityTiltLayoutBinding>(
    R.string.tilt_setting, ActivityTiltLayoutBinding::inflate
) {
    private val viewModel: TiltViewModel by viewModels()
    private lateinit var mAdapter: DataAdapter
    private var itemAntH: ItemTextView? = null
    private var itemCalibration: ItemTextView? = null
    private var itemAlwaysVisible: ItemCheckBox? = null
    /**
     * User-facing height: the device-reported height minus viewModel.antOffset. It also seeds the
     * edit dialog.
     */
    private var antHeight = 0f
    /**
     * Set when a non-finishing calibration status first arrives and cleared on 0, 100 or 110, so
     * repeated progress updates do not reopen or retitle the dialog.
     */
    private var inCalibration = false
    private var itemHelp: MenuItem? = null
    /**
     * Shown when a height save or calibration starts; closed by setConfigStatus, showTiltIsDisable
     * or checkCalibration.
     */
    private var progressDialog: CustomProgressDialog? = null

    override fun bindView() {
        mAdapter = DataAdapter()
        with(binding.recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ActSettingTilt)
            adapter = mAdapter
        }
        // Checked before any request or observer so a disconnected screen sends nothing; the
        // return stops the list from being built after leaving.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }
        viewModel.requestStatus()
        // A disconnect made by the user closes at once; otherwise an error toast is shown, with a
        // 1.5 s wait so it can be read before finishing. launchWhenStarted holds the block until
        // the activity is at least started.
        viewModel.deviceDisConnected.observe(
            this
        ) { byUser: Boolean ->
            if (byUser) finish() else lifecycleScope.launchWhenStarted {
                    toastLong(
                        this@ActSettingTilt, R.string.disconnect_msg,
                        Toasty.Type.ERROR
                    )
                    delay(1500L)
                    finish()
                }
        }
        with(binding) {
            // Placeholders until the first tiltData value arrives.
            txtHead.setText("0")
            txtRoll.setText("0")
            txtpitch.setText("0")
            txtTilt.setText("0")
        }
        progressDialog = CustomProgressDialog(this).apply{
            setStyle(0)
        }
        progressDialog?.setCancelable(false)
        // item_btn1 opens the height editor; the other button starts calibration behind a
        // confirmation dialog.
        mAdapter.addItem(
            ItemButtons(
                getString(R.string.set_height), getString(R.string.calibration)
            ) { view: View -> if (view.id == R.id.item_btn1) setTiltAntHeight() else makeCalibrationRequest(true) }
        )
        itemAntH = ItemTextView(getString(R.string.ant_height), "", false, true)
        itemCalibration = ItemTextView(getString(R.string.calib), "", false, true)
        mAdapter.addItem(ItemDivider())
        // Resulting order: buttons, divider, calibration, divider, height, divider, checkbox.
        mAdapter.addItem(itemCalibration!!)
        itemAntH?.let {
            mAdapter.addItem(ItemDivider())
            mAdapter.addItem(it)
        }
        // The checkbox state is stored under the "always visible" key, defaults to false and is
        // written back on every toggle; this screen only stores it.
        val visiblePref = Prefs.getBoolean("always visible", false)
        itemAlwaysVisible = ItemCheckBox(
            getString(R.string.bubble_always_visible),
            "",
            visiblePref,
            false
        ) { _ , isChecked -> Prefs.putBoolean("always visible", isChecked) }
        mAdapter.addItem(ItemDivider())
        mAdapter.addItem(itemAlwaysVisible!!)
        // Every config update refreshes both captions and also drives the calibration state
        // handling in checkCalibration.
        viewModel.tiltConfig.observe(this) {
            setTiltConfig(it.calibrationStat, it.height) }

        viewModel.tiltData.observe(this) { tiltValues: TiltValues ->
            setTiltData(tiltValues) }
        // Any emission on tiltStatus is treated as the tilt module being unavailable; the emitted
        // value is ignored.
        viewModel.tiltStatus.observe(this) { showTiltIsDisable() }
        viewModel.tiltSetConfig.observe(this) { isSuccess: Boolean ->
            setConfigStatus(isSuccess) }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        itemHelp = menu.findItem(R.id.menu_item1)
        itemHelp?.setIcon(R.drawable.ic_help)
        itemHelp?.setTitle(R.string.help)
        itemHelp?.isVisible = true
        itemHelp?.isEnabled = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Every item returns true, so all selections are reported as handled, but only the help
        // item acts.
        if (itemHelp != null && id == itemHelp!!.itemId) {
            startHelpActivity(this, "help-tilt")
        }
        return true
    }

    private fun setTiltAntHeight() {
        // The editor starts from the current antHeight formatted to 3 decimals and accepts decimal
        // numbers only.
        val dialog = CustomDialog(this, R.string.set_ant_height, mode = CustomDialog.DialogMode.NORMAL)
        val itemAntH = ItemEditText(
            getString(R.string.height),
            StringFormatUtils.getString(
                antHeight.toDouble(),
                3
            )
        )
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .setSelectAllOnFocus(true)
        dialog.addItem(itemAntH)
        dialog.addItem(
            ItemButtons(getString(R.string.save), getString(R.string.back)
            ) { view: View ->
                if (view.id == R.id.item_btn1) {
                    val textH = itemAntH.text
                    // Returning here skips dismiss, so invalid text leaves the dialog open for
                    // correction.
                    if (!Validator.isDouble(textH)) {
                        toastShort(this, R.string.please_enter_valid, Toasty.Type.WARNING)
                        return@ItemButtons
                    }
                    progressDialog?.setTitle(getString(R.string.please_wait))
                    // Shown before the request; setConfigStatus closes it once tiltSetConfig
                    // reports the outcome.
                    progressDialog?.justShow()
                    viewModel.setAntennaHeight(
                        if (textH.toFloatOrNull() == null) 0f else textH.toFloat()
                    )
                }
                // Reached after a valid save or by the back button, so both close the dialog.
                dialog.dismiss()
            }
        )
        dialog.show()
    }

    private fun showTiltIsDisable() {
        if (progressDialog != null) progressDialog!!.dismiss()
        // Closing the alert also leaves the screen, since nothing here works without the module.
        AlertDialog.show(
            this, R.string.error, R.string.no_tilt_module,
            CustomDialog.DialogMode.ALERT
        ) { onBackPressed() }
    }

    private fun setConfigStatus(isSuccess: Boolean) {
        if (progressDialog != null) progressDialog!!.dismiss()
        if (isSuccess) {
            toastLong(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
        } else {
            toastLong(this, R.string.operation_failed, Toasty.Type.ERROR)
        }
    }

    private fun setTiltConfig(calibrationStat: Int, height: Float) {
        checkCalibration(calibrationStat)
        // Shown as a percentage, e.g. status 45 becomes "45%".
        itemCalibration?.caption = "$calibrationStat%"
        // E.g. a reported height of 2.1 with antOffset 0.1 gives 2.0.
        antHeight = height - viewModel.antOffset
        itemAntH?.caption = StringFormatUtils.getString(
            antHeight.toDouble(),
            3
        )
        // Only captions of existing items changed, so the list must be redrawn to show them.
        mAdapter.updateUI()
    }

    // Status 0 or 100 ends a running calibration, 110 means it failed; any other non-zero value starts one.
    private fun checkCalibration(calibrationStat: Int) {
        // Completion: the flag is cleared and the shared dialog is retitled and dismissed.
        if (inCalibration && (calibrationStat == 0 || calibrationStat == 100)) {
            inCalibration = false
            if (progressDialog != null) {
                progressDialog!!.setTitle(getString(R.string.inprogress_wait))
                progressDialog!!.dismiss()
            }
            // Only in TILT mode, a separate non-cancelable dialog counts i from 0 to 30, one
            // second each, so it runs about 31 s against a max of 30.
            if (DeviceState.tiltMode == DeviceState.TiltMode.TILT) {
                CustomProgressDialog(this).apply {
                    setStyle(1)
                    setCancelable(false)
                    setMessage(getString(R.string.calibration_success))
                    setMax(30)
                    setRun {
                        for (i in 0..30) {
                            Thread.sleep(1000)
                            update(i, true)
                        }
                    }
                }.also {
                    it.start()
                }
            }
        } else if (calibrationStat != 0 && calibrationStat != 100 && !inCalibration) {
            // First in-progress status after idle: the flag is set and the shared dialog is shown
            // once.
            if (progressDialog != null) progressDialog!!.setTitle(getString(R.string.calibration))
            inCalibration = true
            progressDialog?.justShow()
        } else if (inCalibration && calibrationStat == 110) {
            // Reachable only while inCalibration, since an idle 110 starts a calibration in the
            // branch above. Retry calls makeCalibrationRequest(false) and so skips the
            // confirmation.
            inCalibration = false
            progressDialog?.setTitle(getString(R.string.inprogress_wait))
            progressDialog?.dismiss()
            val dialog = CustomDialog(this, R.string.warning, mode = CustomDialog.DialogMode.ALERT)
            dialog.setCancelable(false)
            dialog.addItem(ItemTextView(getString(R.string.calibration_failed_retry)))
            dialog.addItem(
                ItemButtons(getString(R.string.retry), getString(R.string.cancel)
                ) { view: View ->
                    if (view.id == R.id.item_btn1) makeCalibrationRequest(false)
                    dialog.dismiss()
                }
            )
            dialog.show()
        }
    }

    private fun makeCalibrationRequest(askConfirmation: Boolean) {
        // The retry path passes false because the user has just chosen to retry.
        if (!askConfirmation) {
            viewModel.makeCalibrationRequest()
            return
        }
        val dialog = CustomDialog(this, R.string.confirm, mode = CustomDialog.DialogMode.NORMAL)
        dialog.addItem(ItemTextView(getString(R.string.confirm_calibration)))
        dialog.addItem(
            ItemButtons(getString(R.string.start), getString(R.string.cancel)
            ) { view: View ->
                if (view.id == R.id.item_btn1) {
                    viewModel.makeCalibrationRequest()
                }
                dialog.dismiss()
            }
        )
        dialog.show()
    }

    private fun setTiltData(values: TiltValues) {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
        binding.txtHead.setText(String.format(Locale.ENGLISH, "%.2f", values.head))
        binding.txtRoll.setText(String.format(Locale.ENGLISH, "%.2f", values.roll))
        binding.txtpitch.setText(String.format(Locale.ENGLISH, "%.2f", values.pitch))
        // Combined tilt angle in degrees from roll and pitch
        val tilt = 180.0 * Math.acos(
            Math.cos(values.roll * Math.PI / 180) * Math.cos(values.pitch * Math.PI / 180)
        ) / Math.PI
        // E.g. roll 30 and pitch 0 give acos(0.866) = 30.00; roll 30 and pitch 30 give acos(0.75)
        // = 41.41.
        binding.txtTilt.setText(String.format(Locale.ENGLISH, "%.2f", tilt))
        // The bubble view gets pitch, then roll, with 0f as the third argument.
        binding.imgTilt.update(values.pitch.toDouble(), values.roll.toDouble(), 0f)
    }
}
