/*
 * Shows and edits the settings of a radio reached through a connected device, talking to it only
 * through the view model's request methods and LiveData streams. Setup checks the connection, asks
 * for power state and hardware model, and builds spinner rows for the reported model once the
 * model arrives. Incoming configs fill those rows. Saving writes each setting with pauses, then
 * treats the next config as a check against what was sent. The flags sentConfig, isSetSettingState
 * and isShowCustom, together with the two parallel channel lists in the companion object, tie
 * these paths together.
 */
package net.ralnetra.raysurvey.ui.radio

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityRadioBinding
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.RadioModel

/**
 * Hilt-injected screen built on the generated base with its title, binding inflater and view model
 * class; it also listens to the bottom app bar menu.
 */
@AndroidEntryPoint
class ActSettingRadio :
    Hilt_ActSettingRadio<ActivityRadioBinding, RadioViewModel>(
        R.string.radio_settings,
        ActivityRadioBinding::inflate,
        RadioViewModel::class.java
    ),
    Toolbar.OnMenuItemClickListener {

    /**
     * Cancelable spinner shown at start and after a power-on request; the first power, config or
     * status emission dismisses it.
     */
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Non-cancelable spinner covering a save; only the verification branch of radioConfigReceived
     * dismisses it.
     */
    private var progressSettingDialog: CustomProgressDialog? = null
    /**
     * These row fields stay null until initList runs for SATEL or TRM201, so the many null-safe
     * calls on them do nothing before that or for other models.
     */
    private var itemFEC: ItemSpinner? = null
    private var itemRepeater: ItemSpinner? = null
    private var itemChannel: ItemSpinner? = null
    private var itemCustom: ItemButtons? = null
    private var itemStatus: ItemTextView? = null
    private var itemProtocol: ItemSpinner? = null
    /**
     * True while onSave is sending its writes; onBackPressed ignores back presses during that
     * time.
     */
    private var isSetSettingState = false
    /**
     * Stops a second custom-channel dialog from opening; the dialog's dismiss listener clears it.
     */
    private var isShowCustom = false
    /**
     * Set four seconds after the writes end; while it is set, the next config is checked against
     * newConfig instead of being shown.
     */
    private var sentConfig = false
    /**
     * The last config shown in the rows. It avoids refilling the rows for an identical config and
     * decides whether onSave must send the protocol.
     */
    private var lastConfig: RadioConfig? = null
    /**
     * The values onSave sent, in RadioConfig form, used only for the verification comparison.
     */
    private var newConfig: RadioConfig? = null
    /**
     * Set by the factory-reset action; the next radioModel emission shows a toast and clears it.
     */
    private var isResetFactory = false

    private lateinit var mAdapter: DataAdapter
    /**
     * Null until the first model emission; once set, initList never runs again, even when the
     * model is NONE.
     */
    private var radioModel: RadioModel? = null

    override fun bindView() {


        // Power-off and status entries of the bottom bar go to onMenuItemClick.
        binding.bottomAppBar.setOnMenuItemClickListener(this)

        mAdapter = DataAdapter()
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = mAdapter

        // The early return skips all observer setup. onBackPressed still leaves, because
        // isSetSettingState is false at this point.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }

        progressDialog = CustomProgressDialog(this).apply {
            setStyle(0)
            setCancelable(true)
            justShow()
        }

        progressSettingDialog = CustomProgressDialog(this).apply {
            setStyle(0)
            setCancelable(false)
        }

        // The answers to these two requests come back through the isPowerOn and radioModel
        // observers below.
        viewModel.getPowerStatus()

        viewModel.getRadioHardwareModel()

        // Only the first emission builds the list. Later emissions, such as those re-requested
        // after a save or a reset, only handle the reset toast.
        viewModel.radioModel.observe(this) {
            if (radioModel == null) {
                initList(it)
            }
            if (isResetFactory) {
                toastShort(this, R.string.reset_factory_complete, Toasty.Type.SUCCESS)
                isResetFactory = false
            }
        }

        viewModel.isPowerOn.observe(this) {
            progressDialog?.dismiss()
            radioPowerReceived(it)
        }

        viewModel.config.observe(this) {
            progressDialog?.dismiss()
            radioConfigReceived(it)
        }

        viewModel.transmitStatus.observe(this) {
            progressDialog?.dismiss()
            radioStatusReceived(it)
        }

        // Both branches close the screen: true finishes at once, false first shows a toast and
        // waits 1500 ms.
        viewModel.deviceDisConnected.observe(this) {
            if (it) {
                finish()
            } else {
                lifecycleScope.launchWhenStarted {
                    toastLong(this@ActSettingRadio, R.string.disconnect_msg, Toasty.Type.ERROR)
                    delay(1500)
                    finish()
                }
            }
        }

        binding.fabSave.setOnClickListener {
            onSave()
        }

    }

    /**
     * Runs as a coroutine tied to the started state, so the timed steps pause while the screen is
     * stopped.
     */
    private fun onSave() {
        progressSettingDialog?.justShow()
        isSetSettingState = true
        lifecycleScope.launchWhenStarted {
            // Index 0 is the Enable label in both the FEC and repeater spinners, so index 0 means
            // true.
            val fec = itemFEC?.selectedIndex == 0
            // Channel and spacing come from the same index of the parallel lists. A missing row
            // falls back to index 0.
            var freq = channelFreqs[itemChannel?.selectedIndex ?: 0]
            // For SATEL the spacing comes from the list, for TRM201 it is always 2, and any other
            // model sends 0.
            var spacing = when (radioModel) {
                RadioModel.SATEL -> {
                    channelSpacings[itemChannel?.selectedIndex ?: 0]
                }
                RadioModel.TRM201 -> {
                    2
                }
                else -> 0
            }
            val repeater = itemRepeater?.selectedIndex == 0
            // Choosing the last row gives the literal "Custom" with spacing -1. Both are replaced
            // by the stored custom frequency and spacing, for example "434.9000" with spacing 1.
            if (freq == customLabel) {
                freq = getCustomFreq()
                spacing = getCustomSpacing()
            }

            // The protocol is written only when it differs from the last config read. The
            // following 1 s pause runs either way.
            if (lastConfig?.radioProtocol != itemProtocol?.selectedIndex) {
                viewModel.setProtocol(itemProtocol?.selectedIndex ?: 0)
            }
            // The writes go out in a fixed order, each followed by a 1 s pause.
            delay(1000)

            viewModel.setFEC(fec)
            delay(1000)

            viewModel.setRepeatMode(repeater)
            delay(1000)

            // The same frequency is passed for both frequency arguments, matching the last two
            // fields of newConfig below.
            viewModel.setChannel(spacing, freq, freq)
            delay(1000)

            // Back navigation works again from here, although the save spinner stays up until
            // verification.
            isSetSettingState = false

            // Built from exactly the values sent, so that radioConfigReceived can compare it with
            // the device's answer.
            newConfig = RadioConfig(fec, itemProtocol?.selectedIndex ?: 0, repeater, spacing, freq, freq)

            // Clears errors left by an earlier failed verification before the result of this save
            // arrives.
            itemFEC?.setError(null)
            itemRepeater?.setError(null)
            itemChannel?.setError(null)
            itemProtocol?.setError(null)
            mAdapter.updateUI()

            // Config emissions during this 4 s wait still take the display path; only later ones
            // are treated as verification.
            delay(4000)
            sentConfig = true

            viewModel.getPowerStatus()
            viewModel.getRadioHardwareModel()

        }
    }

    /**
     * Every back request goes through here, including the internal calls after a save, a power-off
     * or an alert, so all of them are dropped during the write sequence.
     */
    override fun onBackPressed() {
        if (!isSetSettingState) {
            super.onBackPressed()
        }
    }

    private var itemHelp: MenuItem? = null

    /**
     * Reuses the shared menu's first item as the help entry and keeps it so its id can be matched
     * later.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        val item = menu.findItem(R.id.menu_item1)
        item.setIcon(R.drawable.ic_help)
        item.setTitle(R.string.help)
        item.isVisible = true
        item.isEnabled = true
        itemHelp = item
        return true
    }

    /**
     * Returns true for every item, so all selections are treated as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            itemHelp?.itemId -> {
                this.startHelpActivity("help-rover-radio")
            }
        }
        return true
    }

    /**
     * Stores the model first so that the observer never calls this again. SATEL and TRM201 get the
     * same row layout and differ only in spacing captions and protocol labels. NONE shows the
     * no-module alert, and any other model leaves the list empty.
     */
    private fun initList(radioModel: RadioModel) {
        this.radioModel = radioModel
        when (radioModel) {
            RadioModel.SATEL -> {
                itemStatus = ItemTextView("${getString(R.string.waiting)}...").setEnable(false)
                val fec = getString(R.string.fec)
                val fecArray = arrayOf(
                    getString(R.string.enable),
                    getString(R.string.disable)
                )
                itemFEC = ItemSpinner(
                    fec, fecArray
                )

                val array = channelFreqs
                val freqsStr = mutableListOf<String>()
                // Labels read "CH1 (434.8125)" and so on. The generated "CH16 (Custom)" is
                // replaced by the custom label, so the spinner keeps the same 16 positions as
                // channelFreqs.
                array.forEachIndexed { index, channelFreq ->
                    freqsStr.add("CH${index + 1} ($channelFreq)")
                }
                if (freqsStr.isNotEmpty())
                    freqsStr.removeLast()
                freqsStr.add(getString(R.string.custom_value))
                val channels = getString(R.string.channel)
                itemChannel = ItemSpinner(channels, freqsStr.toTypedArray())

                val customCH = getString(R.string.custom_channel)
                // The custom button opens the dialog and moves the spinner to the last, custom
                // position.
                val listener = View.OnClickListener {
                    confirmCustomChannelDialog(radioModel)
                    itemChannel?.selectedIndex = channelFreqs.lastIndex
                    mAdapter.updateUI()
                }

                itemCustom = ItemButtons(customCH, null, null, listener)

                // Picking a fixed channel sets the caption from both lists: index 6 gives
                // "434.81875" plus the text for spacing 2. Picking the last entry opens the custom
                // dialog instead.
                itemChannel?.setListener { index, caption ->
                    if (channelFreqs[index] == customLabel) {
                        confirmCustomChannelDialog(radioModel)
                    } else {
                        itemChannel?.setCaption(
                            "${channelFreqs[index]} ${
                                RadioConfig.getChannelSpacingAsString(
                                    channelSpacings[index]
                                )
                            }"
                        )
                    }
                    mAdapter.updateUI()
                }

                val protocol = getString(R.string.protocol)
                // The selected position is used directly as radioProtocol when saving and when
                // reading a config, so the order of these labels is the mapping.
                itemProtocol = ItemSpinner(
                    protocol,
                    arrayOf(
                        "SATEL 3AS(SATEL)",
                        "PAC 4FSK",
                        "PAC GMSK(Trans EOT)",
                        "TRIM 450s(P)(TrimTalk)",
                        "TRIM 450s(T)"
                    )
                )

                val repeater = getString(R.string.repeater)
                itemRepeater = ItemSpinner(
                    repeater, arrayOf(
                        getString(R.string.enable),
                        getString(R.string.disable)
                    )
                )

                // The rows are added in this order; the non-null assertions hold because each
                // field was assigned just above.
                mAdapter.addItem(itemStatus!!)
                mAdapter.addItem(itemFEC!!)
                mAdapter.addItem(itemChannel!!)
                mAdapter.addItem(itemCustom!!)
                mAdapter.addItem(itemProtocol!!)
                mAdapter.addItem(itemRepeater!!)

                val resetFactory = getString(R.string.reset_factory)
                // The progress dialog runs the reset and sets isResetFactory; the success toast
                // waits for the next radioModel emission.
                val listenerF = View.OnClickListener {
                    val progress = CustomProgressDialog(this).apply {
                        setMessage(getString(R.string.reset_factory))
                        setStyle(0)
                        setRun {
                            viewModel.resetFactory()
                            isResetFactory = true
                        }
                    }
                    progress.start()

                }

                mAdapter.addItem(ItemButtons(resetFactory, null, null, listenerF))
            }
            RadioModel.TRM201 -> {
                itemStatus = ItemTextView("${getString(R.string.waiting)}...").setEnable(false)
                val fec = getString(R.string.fec)
                val fecArray = arrayOf(
                    getString(R.string.enable),
                    getString(R.string.disable)
                )
                itemFEC = ItemSpinner(
                    fec, fecArray
                )

                val array = channelFreqs
                val freqsStr = mutableListOf<String>()
                array.forEachIndexed { index, channelFreq ->
                    freqsStr.add("CH${index + 1} ($channelFreq)")
                }
                if (freqsStr.isNotEmpty())
                    freqsStr.removeLast()
                freqsStr.add(getString(R.string.custom_value))
                val channels = getString(R.string.channel)
                itemChannel = ItemSpinner(channels, freqsStr.toTypedArray())

                val customCH = getString(R.string.custom_channel)
                val listener = View.OnClickListener {
                    confirmCustomChannelDialog(radioModel)
                    itemChannel?.selectedIndex = channelFreqs.lastIndex
                    mAdapter.updateUI()
                }

                itemCustom = ItemButtons(customCH, null, null, listener)

                // Unlike SATEL, the caption always uses spacing 2, whatever the list holds for
                // that index.
                itemChannel?.setListener { index, caption ->
                    if (channelFreqs[index] == customLabel) {
                        confirmCustomChannelDialog(radioModel)
                    } else {
                        itemChannel?.setCaption(
                            "${channelFreqs[index]} ${
                                RadioConfig.getChannelSpacingAsString(2)
                            }"
                        )
                    }
                    mAdapter.updateUI()
                }

                val protocol = getString(R.string.protocol)
                // The same position-as-value rule applies, but with this model's own six labels.
                itemProtocol = ItemSpinner(
                    protocol,
                    arrayOf(
                        "TrimMarkIII",
                        "TrimTalk",
                        "SOUTH",
                        "Trans EOT",
                        "Satel",
                        "HiTarget"
                    )
                )

                val repeater = getString(R.string.repeater)
                itemRepeater = ItemSpinner(
                    repeater, arrayOf(
                        getString(R.string.enable),
                        getString(R.string.disable)
                    )
                )

                mAdapter.addItem(itemStatus!!)
                mAdapter.addItem(itemFEC!!)
                mAdapter.addItem(itemChannel!!)
                mAdapter.addItem(itemCustom!!)
                mAdapter.addItem(itemProtocol!!)
                mAdapter.addItem(itemRepeater!!)

                val resetFactory = getString(R.string.reset_factory)
                val listenerF = View.OnClickListener {
                    val progress = CustomProgressDialog(this).apply {
                        setMessage(getString(R.string.reset_factory))
                        setStyle(0)
                        setRun {
                            viewModel.resetFactory()
                            isResetFactory = true
                        }
                    }
                    progress.start()

                }

                mAdapter.addItem(ItemButtons(resetFactory, null, null, listenerF))

            }
            // Shows the no-module alert; closing it leaves the screen.
            RadioModel.NONE -> {
                showAlertDialog()
            }
            else -> {

            }
        }
    }

    /**
     * The custom channel lives in preferences under fixed keys. Without a stored value it falls
     * back to the first list entry.
     */
    private fun getCustomFreq(): String {
        return Prefs.getString("radio_freq", channelFreqs.first())
    }

    /**
     * Defaults to spacing 1, the first list entry, when nothing is stored.
     */
    private fun getCustomSpacing(): Int {
        return Prefs.getInt("radio_spacingl", channelSpacings.first())
    }

    private fun setCustomChannel(freq: String, spacing: Int) {
        Prefs.putString("radio_freq", freq)
        Prefs.putInt("radio_spacingl", spacing)
    }

    /**
     * Edits the stored custom channel. Saving it only updates preferences and the caption; nothing
     * reaches the device until onSave.
     */
    private fun confirmCustomChannelDialog(radioModel: RadioModel) {
        if (isShowCustom)
            return
        val dialog =
            CustomDialog(this, R.string.custom_channel, mode = CustomDialog.DialogMode.WARNING)
        val item = ItemEditText(getString(R.string.frequency))
        // SATEL offers spacings 1 and 2, TRM201 only 2, and any other model gets no spacing row.
        val spacingItem: ItemSpinner? = when (radioModel) {
            RadioModel.SATEL -> {
                ItemSpinner(
                    getString(R.string.spacing),
                    arrayOf(
                        RadioConfig.getChannelSpacingAsString(1),
                        RadioConfig.getChannelSpacingAsString(2)
                    )
                )
            }
            RadioModel.TRM201 -> {
                ItemSpinner(
                    getString(R.string.spacing),
                    arrayOf(
                        RadioConfig.getChannelSpacingAsString(2)
                    )
                )
            }
            else -> null
        }
        item.text = getCustomFreq()
        // The SATEL spinner position is the stored spacing minus one, so stored 2 selects index 1.
        // TRM201 always shows index 0.
        spacingItem?.selectedIndex =
            if (radioModel == RadioModel.SATEL) (getCustomSpacing() - 1) else 0
        dialog.addItem(item)
        dialog.addItem(spacingItem)
        val listener = View.OnClickListener {
            val freq = item.text
            // The reverse mapping: SATEL index 0 stores 1 and index 1 stores 2, while other models
            // always store 2.
            val spacing =
                if (radioModel == RadioModel.SATEL) (spacingItem?.selectedIndex ?: 0) + 1 else 2
            setCustomChannel(freq, spacing)
            // The caption is read back from preferences, so it shows what was actually stored.
            itemChannel?.setCaption(
                "${getCustomFreq()} ${RadioConfig.getChannelSpacingAsString(getCustomSpacing())}")
            mAdapter.updateUI()
            dialog.dismiss()
        }
        dialog.addItem(
            ItemButtons(
                getString(R.string.ok),
                null,
                null,
                listener
            )
        )
        dialog.setOnDismissListener {
            isShowCustom = false
        }
        dialog.show()
        // Set after show; the dismiss listener clears it when the dialog closes by any path.
        isShowCustom = true
    }

    /**
     * Verifies a save when sentConfig and newConfig are set; otherwise refreshes the rows from the
     * device's config.
     */
    private fun radioConfigReceived(config: RadioConfig) {
        if (sentConfig && newConfig != null) {
            progressSettingDialog?.dismiss()
            // For TRM201 the device's spacing is copied into newConfig, so spacing alone never
            // causes a mismatch.
            if (radioModel == RadioModel.TRM201) {
                newConfig?.channelSpacing = config.channelSpacing
            }
            // Compares with equals. On a match the screen shows a saved toast and leaves, which
            // works because isSetSettingState is already false.
            if (newConfig == config) {
                progressSettingDialog?.dismiss()
                toastShort(this, R.string.saved, Toasty.Type.SUCCESS)
                onBackPressed()
            } else {
                // Each differing field marks its own row with the not-set error, so the user can
                // see what failed and save again.
                if (newConfig?.fecEnable != config.fecEnable) {
                    itemFEC?.setError(getString(R.string.not_set))
                }

                if (newConfig?.repeatEnable != config.repeatEnable) {
                    itemRepeater?.setError(getString(R.string.not_set))
                }
                if (newConfig?.channelFreqTx != config.channelFreqTx || newConfig?.channelSpacing != config.channelSpacing) {
                    itemChannel?.setError(getString(R.string.not_set))
                }

                if (newConfig?.radioProtocol != config.radioProtocol) {
                    itemProtocol?.setError(getString(R.string.not_set))
                }

                mAdapter.updateUI()

                toastShort(this, R.string.retry, Toasty.Type.ERROR)
            }
            // Cleared on both outcomes, so later configs go back to refreshing the display.
            sentConfig = false
        } else {
            // A config equal to the last one shown is ignored, which keeps user selections from
            // being overwritten by repeated identical reports.
            if (lastConfig == null || lastConfig != config) {

                lastConfig = config

                // A frequency not in the list selects the custom row and is stored as the custom
                // channel, so a later save sends it back unchanged.
                val index = channelFreqs.indexOf(config.channelFreqTx)
                if (index != -1) {
                    itemChannel?.selectedIndex = index
                } else {
                    itemChannel?.selectedIndex = channelFreqs.lastIndex
                    setCustomChannel(config.channelFreqTx, config.channelSpacing)
                }
                when (radioModel) {
                    RadioModel.SATEL -> {
                        itemChannel?.setCaption("${config.channelFreqTx} ${config.getChannelSpacingAsString()}")
                    }
                    RadioModel.TRM201 -> {
                        itemChannel?.setCaption(
                            "${config.channelFreqTx} ${
                                RadioConfig.getChannelSpacingAsString(
                                    2
                                )
                            }"
                        )
                    }
                    else -> {

                    }
                }

                // Position 0 is Enable, matching the mapping in onSave.
                itemFEC?.selectedIndex = if (config.fecEnable) 0 else 1
                itemRepeater?.selectedIndex = if (config.repeatEnable) 0 else 1

                itemProtocol?.selectedIndex = config.radioProtocol

                mAdapter.updateUI()
            }
        }
    }

    /**
     * Unmapped codes keep the unknown-status text. Code 8 also opens the no-module alert.
     */
    private fun radioStatusReceived(transmitStatus: Int) {
        val statusText: String = getString(R.string.unknown_status)
        var statusText2: String = statusText
        when (transmitStatus) {
            1 -> statusText2 =
                getString(R.string.radio_is_now_sending)
            2 -> statusText2 =
                getString(R.string.radio_is_now_receiving)
            3 -> statusText2 =
                getString(R.string.radio_is_now_sending_and_receiving)
            4 -> statusText2 =
                getString(R.string.no_receiving_and_no_sending)
            8 -> {
                statusText2 = getString(R.string.no_radio_module)
                showAlertDialog()
            }
            else -> {
            }
        }
        // Skips the adapter refresh when the status text has not changed.
        if (itemStatus?.title == statusText2) {
            return
        }
        itemStatus?.title = statusText2
        mAdapter.updateUI()
    }

    private fun showAlertDialog() {
        AlertDialog.show(
            this,
            R.string.error,
            R.string.no_radio_module,
            CustomDialog.DialogMode.ALERT
        ) {
            onBackPressed()
        }
    }

    /**
     * Only the off state is handled: a non-cancelable dialog asks whether to turn the radio on.
     * The button with id item_btn1 sends the request and shows the spinner; the other button
     * leaves the screen.
     */
    private fun radioPowerReceived(isPowerOn: Boolean) {
        if (!isPowerOn) {
            val dialog = CustomDialog(
                this,
                R.string.warning,
                mode = CustomDialog.DialogMode.WARNING
            )
            dialog.setCancelable(false)

            val item = ItemTextView(getString(R.string.radio_is_off))
            dialog.addItem(item)
            val listener = View.OnClickListener {
                dialog.dismiss()
                if (it.id == R.id.item_btn1) {
                    viewModel.turnOnRadio()
                    progressDialog?.justShow()
                } else {
                    onBackPressed()
                }
            }
            dialog.addItem(
                ItemButtons(
                    getString(R.string.yes),
                    getString(R.string.no),
                    null,
                    listener
                )
            )
            dialog.show()
        }

    }

    /**
     * Power-off runs in a coroutine that is not tied to the started state, and the screen leaves
     * after the call returns. The status entry only sends a request; the answer reaches
     * radioStatusReceived through the transmitStatus observer.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_power_off -> {
                lifecycleScope.launch {
                    viewModel.powerOff()
                    onBackPressed()
                }
            }
            R.id.menu_status -> {
                viewModel.requestTransmitStatus()
                showToast(this, R.string.sent_to_device, Toasty.Type.INFO)
            }
        }
        return true
    }

    /**
     * The two lists are parallel and hold 16 entries each, read by the same index. The last entry
     * pair, "Custom" and -1, marks the custom channel rather than a real channel.
     */
    companion object {
        private const val customLabel = "Custom"
        private val channelFreqs = listOf(
            "434.8125", "434.8250", "434.8375",
            "434.8500", "434.8625", "434.8750",
            "434.81875", "434.84375", "434.86875",
            "434.91875",
            "444.00000",
            "463.00000",
            "444.12500",
            "463.12500",
            "443.00000",
            "Custom"
        )
        private val channelSpacings = listOf(
            1, 1, 1,
            1, 1, 1,
            2, 2, 2,
            2,
            2,
            2,
            2,
            2,
            1,
            -1
        )
    }
}
