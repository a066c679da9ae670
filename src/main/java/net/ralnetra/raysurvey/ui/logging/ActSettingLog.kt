/*
 * Shows a connected device's raw-data logging settings as an editable list and sends the edited
 * values back through LoggingViewModel. bindView checks the connection, shows a progress dialog,
 * registers observers and requests the current config. When the config arrives, configReceived
 * builds the spinner and text items and adds them to the adapter. onSave reads those items back
 * and calls setConfig, and the response observer shows a toast and closes the screen on success.
 * The operation mode, stored by its own observer, decides whether the mode spinner lists every log
 * type or only disable/enable.
 */
package net.ralnetra.raysurvey.ui.logging

import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityLoggingBinding
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import ralnetra.com.irobluetoothconnector.messages.logging.IroLogType
import ralnetra.com.irobluetoothconnector.messages.logging.IroStorageHandlingMode
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

@AndroidEntryPoint
class ActSettingLog : Hilt_ActSettingLog<ActivityLoggingBinding>(
    R.string.raw_data_logging, ActivityLoggingBinding::inflate
) {

    private lateinit var mAdapter: DataAdapter
    private val viewModel: LoggingViewModel by viewModels()
    private var itemMode: ItemSpinner? = null
    private var itemRate: ItemSpinner? = null
    private var itemFileSize: ItemSpinner? = null
    private var itemStorageMode: ItemSpinner? = null
    private var itemThreshold: ItemTrimmedEditText? = null
    private var itemSDCard: ItemSpinner? = null
    private var itemHelp: MenuItem? = null
    /**
     * Stays null until operationConfig emits, so a config that arrives first is laid out as for a
     * non-base device.
     */
    private var operationMode: OperationConfig.OperationMode? = null
    /**
     * The device's reported rate, sent back by onSave when the rate spinner's index has no LogRate
     * entry.
     */
    private var loadedRate: Float = 0f
    private var progressDialog: CustomProgressDialog? = null


    companion object {
        private const val INTERNAL_STORAGE = 0
        private const val SD_CARD = 1

        /**
         * The last label is not numeric, so onSave's toIntOrNull gives null for it and falls back
         * to 2048, while getSplitIndex can never match it.
         */
        private val SPLIT_TR = arrayOf("10", "20", "30", "50", "MAX(2GB)")

        /**
         * Declaration order sets the rate spinner's indices, so the index found by getRateIndex is
         * also the spinner position.
         */
        enum class LogRate(val value: Float, val title: String) {
            R_0_2(0.2f, "0.2"),
            R_1(1f, "1"),
            R_2(2f, "2"),
            R_5(5f, "5"),
            R_10(10f, "10"),
            R_15(15f, "15"),
            R_30(30f, "30")
        }
    }

    override fun bindView() {
        mAdapter = DataAdapter()

        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ActSettingLog)
            adapter = mAdapter
        }

        viewModel.getOperationConfig_2()
        // When no device is connected the screen closes before the dialog is shown or any observer
        // is registered.
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }

        // The dialog stays up until config, status or response emits, and each of those observers
        // dismisses it.
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(0)
            setCancelable(true)
            justShow()
        }

        viewModel.operationConfig.observe(this) {
            operationMode = it.operationMode
        }
        viewModel.requestConfig()
        viewModel.config.observe(this) {
            progressDialog?.dismiss()
            configReceived(it)
        }

        viewModel.status.observe(this) {
            progressDialog?.dismiss()

        }


        // The pair holds a success flag and a code, and code 11 gets the missing-SD-card message
        // instead of the generic failure.
        viewModel.response.observe(this) {
            progressDialog?.dismiss()
            if (it.first) {
                toastLong(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
                onBackPressed()
            } else
                if (it.second == 11) {
                    toastLong(this, R.string.dont_have_sd_card, Toasty.Type.ERROR)
                } else {
                    toastLong(this, R.string.operation_failed, Toasty.Type.ERROR)
                }
        }

        // Both branches close the screen; false first shows a toast and waits 1.5 s, and runs only
        // while the activity is started.
        viewModel.deviceDisConnected.observe(this) {
            if (it) {
                finish()
            } else {
                lifecycleScope.launchWhenStarted {
                    toastLong(this@ActSettingLog, R.string.disconnect_msg, Toasty.Type.ERROR)
                    delay(1500)
                    finish()
                }
            }
        }

        binding.fabSave.setOnClickListener {
            onSave()
        }
    }

    private fun onSave() {
        val logType = itemMode?.selectedIndex ?: 0
        // An index outside LogRate, such as -1 from getRateIndex, makes getOrNull return null, so
        // the device's own rate is sent back unchanged.
        val rate = LogRate.values().getOrNull(itemRate?.selectedIndex ?: 0)?.value ?: loadedRate
        // "30" becomes 30, while "MAX(2GB)" fails to parse and becomes 2048.
        val splitTh = itemFileSize?.selectedValue?.toIntOrNull() ?: 2048
        val storageTh = itemThreshold?.text?.toIntOrNull() ?: 0

        // Empty or non-numeric text parses to 0 and is rejected here, along with negative values.
        if (storageTh < 1) {
            toastLong(this, R.string.please_enter_valid, Toasty.Type.INFO)
            return
        }

        // The spinner index is used as the enum ordinal, so the storage spinner must list STOP and
        // OVERWRITE in the enum's declaration order.
        val storageMode = IroStorageHandlingMode.values()[itemStorageMode?.selectedIndex ?: 0]
        progressDialog?.justShow()
        viewModel.setConfig(
            rate = rate,
            logMode = logType,
            splitThreshold = splitTh,
            mode = storageMode,
            threshold = storageTh,
            isSDCard = itemSDCard?.selectedValue == getString(R.string.sd_card)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        // The shared menu's first item is reused as the help entry.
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
        itemHelp?.let {
            if (id == it.itemId) {
                // Base-mode labels come from string resources and fall through to the survey-rtk
                // help unless they equal an enum name.
                when (itemMode?.selectedValue) {
                    IroLogType.STATIC_KINEMATIC.name ->
                        startHelpActivity(this, "help-ppk")
                    IroLogType.STATIC.name ->
                        startHelpActivity(this, "help-static")
                    else ->
                        startHelpActivity(this, "help-survey-rtk")
                }
            }
        }
        // Returns true for every item, so all selections count as handled here.
        return true
    }


    private fun configReceived(config: MsgLogging.IroConfig) {
        // Items are built only once, and later config emissions are ignored once the adapter holds
        // more than one item.
        if (mAdapter.itemCount > 1) return

        loadedRate = config.rate
        // Non-base devices list every IroLogType name in declaration order, so the spinner index
        // equals the type's ordinal.
        var itemsMode = IroLogType.values().map { it.name }.toMutableList()
        val isBase = operationMode == OperationConfig.OperationMode.BASE
        // A base station only offers switching logging off or on
        if (isBase) {
            itemsMode = mutableListOf(getString(R.string.disable), getString(R.string.enable))
        }

        itemMode = ItemSpinner(
            getString(R.string.logging_mode),
            itemsMode.toTypedArray(),
            selectedIndex =
                if (isBase) {
                    // Ordinal 0 shows Disable and any other ordinal shows Enable.
                    if (config.logType.ordinal == 0) {
                        0
                    } else {
                        1
                    }
                } else {
                    config.logType.ordinal
                },

            onItemSelected = { i, _ ->
                val itemType = IroLogType.values()[i]
                //Disable and Enable Items
                if (itemType == IroLogType.DISABLE) {
                    // Index i is read as an IroLogType ordinal, so in base mode Enable maps to
                    // ordinal 1. Choosing DISABLE resets the rate to index 1 (R_1) and locks the
                    // other fields, and any other type unlocks them.
                    itemRate?.apply {
                        setSelectedIndex(1)
                        isEnabled = false
                    }
                    itemFileSize?.isEnabled = false
                    itemStorageMode?.isEnabled = false
                    itemThreshold?.isEnabled = false
                    itemSDCard?.isEnabled = false
                    mAdapter.updateUI()
                } else {
                    itemRate?.isEnabled = true
                    itemFileSize?.isEnabled = true
                    itemStorageMode?.isEnabled = true
                    itemThreshold?.isEnabled = true
                    itemSDCard?.isEnabled = true
                    mAdapter.updateUI()
                }
            }
        )

        // If no LogRate matches the reported rate exactly, the index is -1.
        itemRate = ItemSpinner(
            getString(R.string.loggin_rate),
            LogRate.values().map { it.title }.toTypedArray(),
            selectedIndex = getRateIndex(config.rate)
        )

        // 2048 maps to the "MAX(2GB)" entry at index 4, and other sizes are looked up, with
        // unmatched values showing "10".
        itemFileSize = ItemSpinner(
            getString(R.string.max_file_size),
            SPLIT_TR,
            selectedIndex =
            if (config.splitThreshold == 2048)
                4
            else
                getSplitIndex(
                    config.splitThreshold
                )
        )

        // The third argument is the selected index, taken from the reported mode's ordinal.
        itemStorageMode = ItemSpinner(
            getString(R.string.storage_handling_mode),
            arrayOf(
                IroStorageHandlingMode.STOP.name,
                IroStorageHandlingMode.OVERWRITE.name
            ),
            config.storageMode.ordinal
        )

        itemThreshold = ItemTrimmedEditText(
            getString(R.string.min_free_space),
            config.storageThreshold.toString()
        )
            .setInputType(InputType.TYPE_CLASS_NUMBER)

        // The storage-location item exists only when the device reports isSDCard.
        if (config.isSDCard != null) {
            itemSDCard = ItemSpinner(
                getString(R.string.storage_to_write_logs),
                arrayOf(getString(R.string.internal), getString(R.string.sd_card)),
                if (config.isSDCard!!)
                    SD_CARD
                else
                    INTERNAL_STORAGE
            )
        }

        mAdapter.addItem(itemMode!!)
        // It is shown only for RAY_MAX devices and is placed directly after the mode item.
        if (itemSDCard != null && DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX) {
            mAdapter.addItem(itemSDCard!!)
        }
        mAdapter.addItem(itemRate!!)
        mAdapter.addItem(itemFileSize!!)
        mAdapter.addItem(itemStorageMode!!)
        mAdapter.addItem(itemThreshold!!)


        //Disable items
        if (config.logType == IroLogType.DISABLE) {
            // This matches the locking in the DISABLE branch of onItemSelected but leaves the
            // reported rate selected.
            itemRate?.isEnabled = false
            itemFileSize?.isEnabled = false
            itemStorageMode?.isEnabled = false
            itemThreshold?.isEnabled = false
            itemSDCard?.isEnabled = false
        }

        mAdapter.updateUI()
    }

    /**
     * The comparison uses exact Float equality; for example 5f gives 3, while 3f gives -1.
     */
    private fun getRateIndex(rate: Float): Int {
        for (i in LogRate.values().indices) {
            if (LogRate.values()[i].value == rate)
                return i
        }
        return -1
    }

    /**
     * Despite its name, the parameter is a split threshold; for example 30 gives 2, and any value
     * without a match gives 0.
     */
    private fun getSplitIndex(rate: Int): Int {
        for (i in SPLIT_TR.indices) {
            if (SPLIT_TR[i].toIntOrNull() == rate)
                return i
        }
        return 0
    }

}
