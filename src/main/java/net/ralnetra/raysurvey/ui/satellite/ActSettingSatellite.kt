/*
 * Shows and changes which satellite systems and correction source a connected receiver uses,
 * through a list of checkbox items plus a cutoff field. bindView checks the connection, sends
 * status and advanced-info requests through the view model, and registers observers. Replies come
 * back on the command and satelliteInfo LiveData, and checkCommand and checkInfo use them to fill
 * the items. Saving validates the cutoff, sends the cutoff and the assembled signal and correction
 * settings, then re-requests info after a fixed delay and leaves the screen.
 */
package net.ralnetra.raysurvey.ui.satellite

import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivitySatelliteBinding
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import org.json.JSONException
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.status.MsgAdvancedSatInfo
import timber.log.Timber
import java.util.Locale

@AndroidEntryPoint
class ActSettingSatellite :
    Hilt_ActSettingSatellite<ActivitySatelliteBinding>(
        R.string.satellite_settings,
        ActivitySatelliteBinding::inflate
    ) {
    private val viewModel: SatelliteViewModel by viewModels()

    private lateinit var mAdapter: DataAdapter
    /**
     * These stay null until initList runs at the end of bindView, and they stay null if bindView
     * returns early, so every access uses safe calls.
     */
    private var itemGps: ItemCheckBox? = null
    private var itemGlonass: ItemCheckBox? = null
    private var itemBeidou: ItemCheckBox? = null
    private var itemGalileo: ItemCheckBox? = null
    private var itemQZSS: ItemCheckBox? = null
    private var itemIRNSS: ItemCheckBox? = null
    private var itemCutoff: ItemTrimmedEditText? = null
    private var itemLBAND: ItemCheckBox? = null
    private var itemSbas: ItemCheckBox? = null
    var progressDialog: CustomProgressDialog? = null
    private var itemHelp: MenuItem? = null

    /**
     * When its system is checked, every name in the matching array is sent. checkInfo sorts
     * reported names by their first letter: GPS 'L', GLONASS 'G', BeiDou 'B', Galileo 'E', QZSS
     * 'Q', IRNSS 'I'.
     */
    private val gpsSignals = arrayOf("L1CA", "L1C", "L1P", "L2P", "L2C", "L5")
    private val glonassSignals = arrayOf("G1", "G2", "G3OC")
    private val beidouSignals = arrayOf("B1", "B2", "B3", "B1C", "B2A", "B2B", "B2ACE")
    private val galileoSignals = arrayOf("E1BC", "E5A", "E5B", "E6BC", "E5ALT")
    private val qzssSignals = arrayOf("QZSL1CA", "QZSL2C", "QZSL5")
    private val irnssSignals = arrayOf("IRNL5")

    override fun bindView() {
        mAdapter = DataAdapter()
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ActSettingSatellite)
            adapter = mAdapter
        }

        // Returning here skips the requests, observers and initList, so the list stays empty while
        // the screen closes.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }

        progressDialog = CustomProgressDialog(this).apply {
            setStyle(0)
            setCancelable(false)
        }

        // These requests go out before the observers below are registered, so their replies are
        // only handled once the observers attach.
        viewModel.apply {
            requestStatus()
            requestAdvancedSatelliteInfo()
        }

        binding.fabSave.setOnClickListener {
            // An invalid cutoff stops the save before anything is shown or sent.
            if (!checkCutoff()) return@setOnClickListener

            progressDialog?.justShow()
            // A null cutoff item sends an empty string.
            viewModel.saveCutoff(itemCutoff?.text ?: "")
            setSatelliteParams()
        }

        viewModel.apply {
            command.observe(this@ActSettingSatellite) {
                checkCommand(it)
            }

            // A true value closes the screen at once. A false value shows the error toast first
            // and closes 1.5 s later, once the activity is started.
            deviceDisConnected.observe(this@ActSettingSatellite) {
                if (it) finish() else {
                    lifecycleScope.launchWhenStarted {
                        toastLong(this@ActSettingSatellite, R.string.disconnect_msg, Toasty.Type.ERROR)
                        delay(1500)
                        finish()
                    }
                }
            }

            satelliteInfo.observe(this@ActSettingSatellite) { checkInfo(it) }
        }

        initList()
    }

    /**
     * Builds the settings from the checkbox states. For example, GPS and Galileo checked with
     * neither LBAND nor SBAS gives signals "L1CA,L1C,L1P,L2P,L2C,L5,E1BC,E5A,E5B,E6BC,E5ALT", age
     * 30, type "RTCM2,RTCM3,RTCM_23" and source "RTCM3".
     */
    private fun setSatelliteParams() {
        val activatedSatellite = ArrayList<String>()
        if (itemGps?.isChecked == true) activatedSatellite.addAll(gpsSignals)
        if (itemGlonass?.isChecked == true) activatedSatellite.addAll(glonassSignals)
        if (itemBeidou?.isChecked == true) activatedSatellite.addAll(beidouSignals)
        if (itemGalileo?.isChecked == true) activatedSatellite.addAll(galileoSignals)
        if (itemQZSS?.isChecked == true) activatedSatellite.addAll(qzssSignals)
        if (itemIRNSS?.isChecked == true) activatedSatellite.addAll(irnssSignals)

        // LBAND is tested first in all three whens, so it wins if both were somehow checked. The
        // checkbox listeners normally allow only one of them.
        val correctionAge = when {
            itemLBAND?.isChecked == true -> 650
            itemSbas?.isChecked == true -> 600
            else -> 30
        }.toShort()

        val correctionType = when {
            itemLBAND?.isChecked == true -> "ARTK,ATLAS,RTCM2,RTCM3,RTCM_23"
            itemSbas?.isChecked == true -> "ARTK,SBAS,RTCM2,RTCM3,RTCM_23"
            else -> "RTCM2,RTCM3,RTCM_23"
        }

        val signals = activatedSatellite.joinToString(",")
        val priority = "AUTO"
        val diffSource = when {
            itemLBAND?.isChecked == true -> "LBAND"
            itemSbas?.isChecked == true -> "SBAS"
            else -> "RTCM3"
        }

        viewModel.setAdvancedSatelliteInfo(correctionAge, correctionType, signals, priority, diffSource)
        // The code waits a fixed 2 s instead of waiting for a reply. It then re-requests info,
        // reports success and leaves, whatever the device did.
        lifecycleScope.launch {
            delay(2000)
            viewModel.requestAdvancedSatelliteInfo()
            progressDialog?.dismiss()
            toastShort(this@ActSettingSatellite, R.string.configuration_applied, Toasty.Type.SUCCESS)
            onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        val menuItem = menu.findItem(R.id.menu_item1)
        menuItem.apply {
            setIcon(R.drawable.ic_help)
            setTitle(R.string.help)
            isVisible = true
            isEnabled = true
        }
        itemHelp = menuItem
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // itemHelp is null until the menu is created, so no branch can match before then. The
        // method returns true for every item.
        when (item.itemId) {
            itemHelp?.itemId -> startHelpActivity(this, "setting-3")
        }
        return true
    }

    private fun initList() {
        itemGps = ItemCheckBox(getString(R.string.gps_satellite),
            getString(R.string.signals))

        itemGlonass = ItemCheckBox(getString(R.string.glonass_satellite),
            getString(R.string.signals))

        itemBeidou = ItemCheckBox(getString(R.string.beidou_satellite),
            getString(R.string.signals))

        itemGalileo = ItemCheckBox(getString(R.string.galileo_satellite),
            getString(R.string.signals))

        itemQZSS = ItemCheckBox(getString(R.string.qzss_satellite),
            getString(R.string.signals))

        itemIRNSS = ItemCheckBox(getString(R.string.irnss_satellite),
            getString(R.string.signals))

        // LBAND and SBAS exclude each other
        itemLBAND = ItemCheckBox(getString(R.string.lband_artk)).apply {
            // This only acts when LBAND is being turned on. It unchecks SBAS and redraws, because
            // the adapter does not refresh itself.
            setListener { _, isActive ->
                if (isActive && itemSbas?.isChecked == true) {
                    itemSbas?.setChecked(false)
                    mAdapter.updateUI()
                }
            }
        }

        itemSbas = ItemCheckBox(getString(R.string.sbas_satellite)).apply {
            setListener { _, isActive ->
                if (isActive && itemLBAND?.isChecked == true) {
                    itemLBAND?.setChecked(false)
                    mAdapter.updateUI()
                }
            }
        }

        // The field starts at "0" and uses a numeric keyboard. checkCutoff still validates it,
        // since text can be pasted in.
        itemCutoff = ItemTrimmedEditText(getString(R.string.cutoff), "0").apply {
            setInputType(InputType.TYPE_CLASS_NUMBER)
        }

        // The order of addItem calls is the on-screen order, with cutoff at the top. The non-null
        // assertions hold because every item is created just above.
        mAdapter.apply {
            addItem(itemCutoff!!)
            addItem(itemGps!!)
            addItem(itemGlonass!!)
            addItem(itemBeidou!!)
            addItem(itemGalileo!!)
            addItem(itemQZSS!!)
            addItem(itemIRNSS!!)
            addItem(itemLBAND!!)
            addItem(itemSbas!!)
            updateUI()
        }
    }

    private fun checkCutoff(): Boolean {
        try {
            // Null or non-numeric text becomes -1 and is rejected. Only 0 to 59 passes, so "60"
            // fails and "0" passes.
            val value = itemCutoff?.text?.toIntOrNull() ?: -1
            if (value !in 0..59) {
                toastLong(this, R.string.invalid_cutoff, Toasty.Type.ERROR)
                return false
            }
        } catch (e: Exception) {
            toastLong(this, R.string.invalid_cutoff, Toasty.Type.ERROR)
            return false
        }

        return true
    }

    private fun checkCommand(cmdResponse: RayCmdResponse) {
        // A response without a request or command type cannot be routed, so it is treated as an
        // internal error and the screen closes.
        if (cmdResponse.reqType == null || cmdResponse.cmdType == null) {
            Timber.e("response is false! $cmdResponse")
            val errorMsg = String.format(
                Locale.ENGLISH,
                getString(R.string.internal_error_msg),
                "Json Response Error"
            )
            exitError(errorMsg)
            return
        }
        try {
            // Only STATUS GET replies are handled here. Every other command type falls through
            // unchanged.
            if (cmdResponse.cmdType == RayCommandType.STATUS
                && cmdResponse.reqType == RayRequestType.GET) {
                if (cmdResponse.isSuccess) {
                    val dataJsonObject = cmdResponse.getJsonObject("data")
                    // If the status data has no cutoff, the cutoff is asked for separately. The
                    // progress dialog stays up until a reply carries it.
                    if (dataJsonObject == null || !dataJsonObject.has("cutoff")) {
                        viewModel.requestCutoff()
                    } else {
                        // getString throws JSONException if the value cannot be read as a string.
                        // The catch below turns that into an error exit.
                        itemCutoff?.setText(dataJsonObject.getString("cutoff"))
                        mAdapter.updateUI()
                        progressDialog?.dismiss()
                    }
                } else {
                    Timber.w("could not access satellite information")
                    exitError(R.string.operation_failed)
                }
            }
        } catch (e: JSONException) {
            Timber.e(e)
            val errorMsg =
                String.format(Locale.ENGLISH, getString(R.string.internal_error_msg), e.message)
            exitError(errorMsg)
        }
    }

    /**
     * Each system's checked state and caption come from the comma-separated signal list. For
     * example, "L1CA,L2C,E5A" checks GPS with caption ending "L1CA,L2C" and Galileo with "E5A",
     * and unchecks the rest. An empty list leaves the six items unchanged.
     */
    private fun checkInfo(msg: MsgAdvancedSatInfo) {
        if (msg.signals.isNotEmpty()) {
            val signals = msg.signals.split(',')
            val gpsSignals = signals.filter { it[0] == 'L' }
            val glonassSignals = signals.filter { it[0] == 'G' }
            val beidouSignals = signals.filter { it[0] == 'B' }
            val galileoSignals = signals.filter { it[0] == 'E' }
            val qzssSignals = signals.filter { it[0] == 'Q' }
            val irnssSignals = signals.filter { it[0] == 'I' }

            itemGps?.apply {
                setChecked(signals.any { it[0] == 'L' })
                setCaption(getString(R.string.signals) + gpsSignals.joinToString(","))
            }

            itemGlonass?.apply {
                setChecked(signals.any { it[0] == 'G' })
                setCaption(getString(R.string.signals) + glonassSignals.joinToString(","))
            }

            itemBeidou?.apply {
                setChecked(signals.any { it[0] == 'B' })
                setCaption(getString(R.string.signals) + beidouSignals.joinToString(","))
            }

            itemGalileo?.apply {
                setChecked(signals.any { it[0] == 'E' })
                setCaption(getString(R.string.signals) + galileoSignals.joinToString(","))
            }

            itemQZSS?.apply {
                setChecked(signals.any { it[0] == 'Q' })
                setCaption(getString(R.string.signals) + qzssSignals.joinToString(","))
            }

            itemIRNSS?.apply {
                setChecked(signals.any { it[0] == 'I' })
                setCaption(getString(R.string.signals) + irnssSignals.joinToString(","))
            }
        }

        // LBAND shows as checked only when the age exceeds 600 and the current diff mentions
        // LBAND, ignoring case. The 650 that save sends passes, while SBAS's 600 does not.
        itemLBAND?.setChecked(msg.correctionAge > 600 && msg.currentDiff.contains("LBAND", true))
        // SBAS needs the name in both currentDiff and diffSource.
        itemSbas?.setChecked(msg.currentDiff.contains("SBAS", true)
                && msg.diffSource.contains("SBAS", true))
        mAdapter.updateUI()
    }

    /**
     * The resource overload shows an INFO toast and the string overload an ERROR toast. Both close
     * the dialog if it is showing, then leave the screen.
     */
    private fun exitError(@StringRes msg: Int) {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        toastLong(this, msg, Toasty.Type.INFO)
        onBackPressed()
    }

    private fun exitError(msg: String) {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        toastLong(this, msg, Toasty.Type.ERROR)
        onBackPressed()
    }
}
