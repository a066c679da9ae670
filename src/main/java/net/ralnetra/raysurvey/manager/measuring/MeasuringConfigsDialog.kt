/*
 * Presents a dialog for choosing how a survey point is measured (topo, average or tilt) and for
 * editing the settings that go with it, starting from values read from Prefs. onCreate inflates
 * the binding, wires the buttons and fills in the antenna height, the standard-deviation list and
 * the average auto-stop time, then applies the starting mode; onStart applies that mode again.
 * setMeasureMode shows the matching panel and records currentMeasureMode, which saveParameters
 * reads when it validates input and builds the onSave arguments. The dialog writes nothing to
 * Prefs itself: results leave only through the callbacks, and the dialog closes two seconds after
 * the success toast.
 */
package net.ralnetra.raysurvey.manager.measuring

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.widget.Toolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogMeasureConfigBinding
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs.MeasureMode
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs.MeasureMode.AVERAGE
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs.MeasureMode.TILT
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs.MeasureMode.TOPO
import net.ralnetra.raysurvey.std.STDManager.STDMode
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.ui.main.DeviceState.TiltMode
import net.ralnetra.raysurvey.utils.dialogScope
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toIntOrZero
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.views.CoreDialog

/**
 * The callbacks carry all results out of the dialog: onSave gets the chosen mode and settings,
 * onTilt gets the antenna height, and onAttributes/onQuality are fired from the bottom bar menu.
 */
class MeasuringConfigsDialog(
    val mContext: Context,
    val measureMode: MeasureMode,
    val notifyLoggingDisabled: Boolean,
    val onAttributes: () -> Unit,
    val onQuality: () -> Unit,
    val onSave: (
        measureMode: MeasureMode,
        notifyLoggingDisabled: Boolean,
        autoStopTopoChecked: Boolean,
        autoStopTopoTime: Int,
        std: STDMode
    ) -> Unit,
    val onTilt: (height: Double) -> Unit
) :
    CoreDialog(mContext), Toolbar.OnMenuItemClickListener {
    private lateinit var binding: DialogMeasureConfigBinding
    /**
     * Starts as the constructor mode and changes only when setMeasureMode accepts a mode, so an
     * unsupported tilt choice leaves it unchanged.
     */
    private var currentMeasureMode: MeasureMode = measureMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogMeasureConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            // Shows the stored antenna height formatted by StringFormatUtils with 3 passed as the
            // digit count.
            txtHeight.setText(StringFormatUtils.getString(Prefs.getFloat("ant_height"), 3))
            buttonBack.setOnClickListener { dismiss() }
            bottomAppBar.setOnMenuItemClickListener(this@MeasuringConfigsDialog)
            btnTilt.setOnClickListener { setMeasureMode(TILT) }
            btnAverage.setOnClickListener { setMeasureMode(AVERAGE) }
            btnTopo.setOnClickListener { setMeasureMode(TOPO) }
            fabSave.setOnClickListener {
                // The height is handed over before validation runs; in TILT mode saveParameters
                // adds no checks, so onSave follows directly.
                if (currentMeasureMode == TILT)
                    onTilt(txtHeight.text.toDoubleOrZero())
                saveParameters()
            }
            btnHelp.setOnClickListener {
                mContext.startHelpActivity("help-survey-rtk")
            }
            switchLoging.isChecked = notifyLoggingDisabled
            // Auto-stop time can be edited only while the switch is on; configAverageAutoStop sets
            // the same enabled state when it loads the stored time.
            switchAutoStop.setOnCheckedChangeListener { buttonView, isChecked ->
                txtMinute.isEnabled = isChecked
                txtSeconds.isEnabled = isChecked
            }
        }
        // STD
        setupStd()

        binding.txtMinute.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                (binding.txtMinute).error = null
                // Caps minutes at 1440, which is 24 hours. Replacing the text runs this watcher
                // again, but 1440 is within the limit, so the loop ends there.
                if (s != null && s.isNotEmpty() && s.toString().toIntOrZero() > 1440)
                    binding.txtMinute.editText?.setText("1440")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.txtSeconds.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                (binding.txtSeconds).error = null
                // Caps seconds at 59, so a value like 75 becomes 59 rather than carrying over into
                // minutes.
                if (s != null && s.isNotEmpty() && s.toString().toIntOrZero() > 59)
                    binding.txtSeconds.editText?.setText("59")

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        configAverageAutoStop()
        // Applies the starting mode only after the fields are filled, because setMeasureMode shows
        // or hides panels that are already populated.
        setMeasureMode(measureMode)
    }

    private fun configAverageAutoStop() {
        val autoStopTopoChecked = Prefs.getBoolean("auto_stop_average")
        binding.switchAutoStop.isChecked = autoStopTopoChecked
        binding.txtMinute.isEnabled = autoStopTopoChecked
        binding.txtSeconds.isEnabled = autoStopTopoChecked
        val autoStopTopoTime = Prefs.getInt("auto_stop_average_time")
        // The stored total is split for display, for example 125 seconds shows as 2 minutes and 5
        // seconds.
        val minutes = autoStopTopoTime / 60
        val seconds = autoStopTopoTime % 60
        binding.txtMinute.editText?.setText("$minutes")
        binding.txtSeconds.editText?.setText("$seconds")
    }

    private fun setupStd() {
        val stdStringList: List<String> = buildList {
            STDMode.values().forEach { add(it.title) }
        }
        binding.msStd.setAdapter(
            ArrayAdapter(
                binding.msStd.context,
                R.layout.support_simple_spinner_dropdown_item,
                stdStringList
            )
        )
        // The stored value is an index into STDMode.values(), the same order used to build the
        // list above. saveParameters maps the selection back with that order.
        binding.msStd.setSelection(Prefs.getInt("key_standard_deviation_mode", 0))
    }

    private fun saveParameters() {
        var error = false

        // Only AVERAGE with auto-stop enabled is validated. Both fields must be filled, and the
        // literal pair "0" and "0" is rejected, with an error shown on each field.
        if (currentMeasureMode == AVERAGE) {
            if (binding.switchAutoStop.isChecked) {

                if (binding.txtMinute.editText?.text.isNullOrEmpty()) {
                    (binding.txtMinute).error = context.getString(R.string.please_insert_value_here)
                    error = true
                }
                if (binding.txtSeconds.editText?.text.isNullOrEmpty()) {
                    (binding.txtSeconds).error = context.getString(R.string.please_insert_value_here)
                    error = true
                }
                if (binding.txtSeconds.editText?.text.toString() == "0") {
                    if (binding.txtMinute.editText?.text.toString() == "0") {
                        (binding.txtSeconds).error =
                            context.getString(R.string.please_insert_valid_value)
                        (binding.txtMinute).error =
                            context.getString(R.string.please_insert_valid_value)
                        error = true
                    }
                }
            }
        }
        if (
            !error
        ) {
            // With auto-stop off, the stored time is passed through unchanged, so turning the
            // switch off does not lose the earlier duration.
            val timeInSeconds = if (binding.switchAutoStop.isChecked) {

                val minutesToSeconds =
                    (binding.txtMinute.editText?.text.toString().toIntOrZero() * 60)
                var seconds = binding.txtSeconds.editText?.text.toString().toIntOrZero()
                // A total under 3 seconds is raised to 3, and the field is updated to show it. For
                // example, 0 minutes and 1 second gives 3, while 1 minute and 1 second gives 61
                // and is left alone.
                if (minutesToSeconds == 0 && seconds < 3) {
                    binding.txtSeconds.editText?.setText("3")
                    seconds = 3
                }
                minutesToSeconds + seconds
            } else {
                Prefs.getInt("auto_stop_average_time")
            }
            onSave(
                currentMeasureMode,
                binding.switchLoging.isChecked,
                binding.switchAutoStop.isChecked,
                timeInSeconds,
                STDMode.values()[binding.msStd.selection]
            )
            mContext.toastShort(
                R.string.item_saved_successfully,
                Toasty.Type.SUCCESS
            )
            // Close the dialog shortly after the success toast
            dialogScope(Dispatchers.Main).launch {
                // The 2000 ms delay keeps the dialog on screen while the toast appears; the
                // coroutine runs on the main dispatcher because dismiss touches views.
                delay(2000)
                dismiss()
            }
        }

    }


    override fun onStart() {
        super.onStart()
        // Applies the constructor mode every time the dialog starts, so a mode picked earlier but
        // not saved is replaced on restart.
        setMeasureMode(measureMode)
    }

    private fun setMeasureMode(measureMode: MeasureMode) {
        // Both optional panels are hidden first, so each branch only has to show its own panel;
        // TOPO shows none.
        binding.clAverage.visibility = View.GONE
        binding.clTilt.visibility = View.GONE
        when (measureMode) {
            TOPO -> binding.mbtMeasureMode.check(binding.btnTopo.id)
            AVERAGE -> {
                binding.clAverage.visibility = View.VISIBLE
                binding.mbtMeasureMode.check(binding.btnAverage.id)
            }

            TILT -> {
                // Tilt is accepted only when DeviceState reports TILT or TILT_NEW.
                if (DeviceState.tiltMode == TiltMode.TILT || DeviceState.tiltMode == TiltMode.TILT_NEW) {
                    binding.clTilt.visibility = View.VISIBLE
                    binding.mbtMeasureMode.check(binding.btnTilt.id)
                } else {
                    binding.clTilt.visibility = View.GONE
                    // Otherwise the previously recorded mode is applied again so the toggle group
                    // shows that mode instead of tilt. If the recorded mode is already TILT,
                    // nothing is reapplied and both panels stay hidden.
                    if (currentMeasureMode != TILT) setMeasureMode(currentMeasureMode)
                    return
                }
            }

            else -> {}
        }
        // This is recorded for every mode that is applied, and saving uses this value. A tilt
        // choice without device support keeps the previous mode.
        currentMeasureMode = measureMode
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_attributes -> onAttributes()
            R.id.menu_quality -> onQuality()
        }
        // Returns true for every item, so unrecognized ids are treated as handled too.
        return true
    }
}
