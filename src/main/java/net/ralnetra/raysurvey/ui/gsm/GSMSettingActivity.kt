/*
 * Shows the modem's power and signal state and lets the user switch its power from one On/Off
 * toggle. bindView opens a blocking spinner and observes the view model's SIM status; the first
 * status dismisses it, fills in the antenna icon and operator text, and selects On. If no status
 * comes within 6 seconds, a timeout coroutine selects Off instead. Either path records the
 * starting selection in startID. Save compares it with the current selection and sends a power
 * toggle only when they differ, then closes the screen after a fixed wait.
 */
package net.ralnetra.raysurvey.ui.gsm

import android.app.ProgressDialog
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityGsmsettingBinding
import net.ralnetra.raysurvey.manager.CellularSignalManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity

@AndroidEntryPoint
class GSMSettingActivity :
    Hilt_GSMSettingActivity<ActivityGsmsettingBinding>(
        R.string.gsm_setting,
        ActivityGsmsettingBinding::inflate
    ) {

    private val viewModel by viewModels<GSMSettingViewModel>()
    private lateinit var progressDialog: CustomProgressDialog
    /**
     * Lets only the first status reset the toggle, so later updates don't override the user's
     * choice.
     */
    private var isFirst = true
    /**
     * Selection at load time; Save compares against it to decide whether a toggle command is
     * needed.
     */
    private var startID: Int? = null
    private var itemHelp: MenuItem? = null
    /**
     * The 6-second timeout coroutine, cancelled by any status update and in onDestroy.
     */
    private var job: Job? = null
    override fun bindView() {
        progressDialog = CustomProgressDialog(this)
        progressDialog.setStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCancelable(false)
        progressDialog.justShow()
        viewModel.simStatus.observe(this) {
            if (!it.status.inserted) {
                binding.ivAntenna.setImageResource(R.drawable.ic_antenna_no_sim)
            } else {
                val resImg = CellularSignalManager.getSignalIcon(it.status.rssi, it.status.technology)
                binding.ivAntenna.setImageResource(resImg)
            }

            // Any status proves the modem answered, so the Off fallback must not fire later.
            job?.cancel()
            // An rssi above 99 is shown as unknown, e.g. 100 or more, while 99 still maps
            // technology to a generation.
            if (it.status.rssi > 99) {
                binding.txtOperatorName.text = getString(R.string.unknown_status)
            } else {
                val operatorName = getOperatorName(it.status.technology)
                binding.txtOperatorName.text = operatorName
            }
            if (isFirst) {
                progressDialog.dismiss()
                binding.mbtPowerMode.check(binding.btnOn.id)
                startID = binding.mbtPowerMode.checkedButtonId
                isFirst = false
            }

        }
        binding.fabSave.setOnClickListener {
            progressDialog.justShow()
            val checkedButtonId = binding.mbtPowerMode.checkedButtonId
            // Unchanged selection needs no command, because togglePowerOfGSM flips power rather
            // than setting a given state.
            if (startID == checkedButtonId) {
                finish()
            } else {
                viewModel.togglePowerOfGSM()
                // delay until get response for save
                lifecycleScope.launch(Dispatchers.Main) {
                    // at least wait for 3 seconds
                    delay(if (binding.mbtPowerMode.checkedButtonId == binding.btnOff.id) 3_000L else 5_000L)
                    finish()
                }

            }

        }
        // no SIM status within 6 seconds: treat the modem as powered off
        job = lifecycleScope.launchWhenResumed {
            delay(6000L)
            progressDialog.dismiss()
            binding.txtOperatorName.text = getString(R.string.off)
            binding.mbtPowerMode.check(binding.btnOff.id)
            binding.ivAntenna.setImageResource(R.drawable.ic_antenna_no)
            startID = binding.mbtPowerMode.checkedButtonId
        }


    }

    private fun getOperatorName(technology: String): String = when {
        technology.contains("amps", true) -> "1G"
        technology.contains("tdma", true) ||
                technology.contains("gsm", true) ||
                technology.contains("edge", true) ||
                technology.contains("gprs", true) ||
                technology.contains("pdc", true) -> "2G"

        // Checks run top to bottom and the first match wins, e.g. "GSM" gives "2G" and "LTE FDD"
        // gives "4G".
        technology.contains("wcdma", true) ||
                technology.contains("hsdpa", true) ||
                technology.contains("wcdma", true) ||
                technology.contains("hsupa", true) ||
                technology.contains("hspa+", true) -> "3G"
        technology.contains("tdscdma", true) ||
                technology.contains("fdd", true) ||
                technology.contains("tdd", true) -> "4G"
        else -> getString(R.string.unknown_status)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        itemHelp = menu.findItem(R.id.menu_item2)
        itemHelp!!.setIcon(R.drawable.ic_help)
        itemHelp!!.setTitle(R.string.help)
        itemHelp!!.isVisible = true
        itemHelp!!.isEnabled = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Matched through the stored item because the help entry reuses the generic menu_item2
            // id.
            itemHelp?.itemId -> {
                startHelpActivity(this, "setting-3")
            }
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true
    }

    override fun onDestroy() {
        job?.cancel()
        // The dialog is created only in bindView, so the check avoids touching an uninitialized
        // lateinit.
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        super.onDestroy()
    }
}
