/*
 * Shows and edits a Bluetooth device's raw-data logging settings. onCreate leaves at once if
 * Bluetooth is not connected; otherwise it shows a progress dialog and sends a config request. The
 * reply comes through the OnIroLoggingConfigReceived callbacks, and the activity is registered
 * with ApplicationManager only between onStart and onStop. onConfigReceived builds the spinner,
 * text and button rows once. Save reads those rows back and sends a set-config request, and
 * onChangeConfigResponseReceived closes the screen on success or shows an error.
 */
package net.ralnetra.raysurvey.activities

import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.views.ItemTrimmedEditText
import ralnetra.com.irobluetoothconnector.messages.logging.IroLogType
import ralnetra.com.irobluetoothconnector.messages.logging.IroStorageHandlingMode
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import timber.log.Timber

class ActSettingLog : AppCompatActivity(), OnIroLoggingConfigReceived {
    private var itemHelp: MenuItem? = null
    private lateinit var mAdapter: DataAdapter
    /**
     * Shown in onCreate and dismissed by any of the three device callbacks; it stays null if
     * onCreate returns early.
     */
    var progressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_layout)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        findViewById<Toolbar>(R.id.toolbar_top).let {
            setSupportActionBar(it)
            it.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
            it.setNavigationOnClickListener { onBackPressed() }
        }
        setTitle(R.string.raw_data_logging)
        mAdapter = DataAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ActSettingLog)
            adapter = mAdapter
        }
        // Checked before the dialog and the request, so a disconnected device leaves the screen
        // without sending anything.
        if (!MyBluetoothService.isBltConnected()) {
            GeneralMessages.toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.WARNING)
            onBackPressed()
            return
        }
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(0)
            setCancelable(true)
            justShow()
        }
        try {
            val msg = MsgLogging.crateConfigRequest()
            // Exceptions are only logged, so on failure the dialog stays up until the user cancels
            // it.
            MyBluetoothService.instance.writeData(msg, 7)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration follows visibility, so replies that arrive while stopped are not delivered
        // here.
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        itemHelp = menu.findItem(R.id.menu_item1).apply {
            setIcon(R.drawable.ic_help)
            setTitle(R.string.help)
            isVisible = true
            isEnabled = true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == itemHelp?.itemId) {
            startHelpActivity(this, "help-static")
        }
        return  true
    }

    override fun onConfigReceived(config: MsgLogging.IroConfig?) {
        progressDialog?.dismiss()
        // Items were already built from an earlier config
        if (mAdapter.itemCount > 1)
            return
        // Spinner entries follow IroLogType.values() order, so the enum ordinal is the selected
        // position; a null config selects position 0 in every spinner.
        val idItem1 = mAdapter.addItem(ItemSpinner(
            getString(R.string.logging_mode),
            IroLogType.values().map { it.name }.toTypedArray(),
            config?.logType?.ordinal ?: 0,
            null
        ))
        // getRateIndex maps the device rate to a LOG_RATES position, e.g. 5f gives index 3; an
        // unmatched rate shows "0.2".
        val idItem2 = mAdapter.addItem(ItemSpinner(
            getString(R.string.loggin_rate),
            LOG_RATES,
            getRateIndex(config?.rate ?: 0f),
            null
        ))
        val idItem3 = mAdapter.addItem(ItemSpinner(
            getString(R.string.max_file_size),
            SPLIT_TR,
            getSplitIndex(config?.splitThreshold ?: 0),
            null
        ))

        // Only two modes are listed and save indexes IroStorageHandlingMode.values() by position,
        // so the selection maps back correctly only while STOP and OVERWRITE are the first two
        // constants, in that order.
        val storageModeItem = ItemSpinner(
            getString(R.string.storage_handling_mode),
            arrayOf(IroStorageHandlingMode.STOP.name,
                IroStorageHandlingMode.OVERWRITE.name),
            config?.storageMode?.ordinal ?: 0,
            null
        )
        // A null config or threshold leaves the field empty, which save then rejects.
        val thresholdItem = ItemTrimmedEditText(
            getString(R.string.min_free_space),
            config?.storageThreshold?.let { "$it" } ?: "",
            mAdapter
        ).setInputType(InputType.TYPE_CLASS_NUMBER)
        mAdapter.addItem(storageModeItem)
        mAdapter.addItem(thresholdItem)

        mAdapter.addItem(ItemButtons(
            getString(R.string.save),
            getString(R.string.back),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.item_btn1 -> {
                            // The spinner position is sent as the log type, matching its ordinal.
                            val logType = mAdapter.getItem(idItem1)?.let { (it as ItemSpinner).selectedIndex } ?: 0
                            // The rate is parsed back from its label, e.g. "0.2" gives 0.2f.
                            val rate = mAdapter.getItem(idItem2)?.let { (it as ItemSpinner).selectedValue.toFloatOrNull() } ?: 0f
                            val splitTh = mAdapter.getItem(idItem3)?.let { (it as ItemSpinner).selectedValue.toIntOrNull() } ?: 0
                            val minFreeSpace = thresholdItem.text.toIntOrNull() ?: 0
                            // Empty or non-numeric text parses to 0, so anything below 1 only
                            // shows a toast and nothing is sent.
                            if (minFreeSpace < 1) {
                                GeneralMessages.toastLong(this@ActSettingLog,
                                    R.string.please_enter_valid,
                                    Toasty.Type.INFO)
                                return
                            }

                            try {
                                // No progress dialog is shown for saving; the result arrives
                                // through onChangeConfigResponseReceived. Only IOException is
                                // caught here.
                                MyBluetoothService.instance.writeData(
                                    MsgLogging.crateSetConfigRequest(
                                        rate,
                                        logType,
                                        splitTh,
                                        IroStorageHandlingMode.values()[storageModeItem.selectedIndex],
                                        minFreeSpace
                                    ),
                                    7
                                )
                            } catch (e: IOException) {
                                Timber.e(e)
                            }
                        }
                        R.id.item_btn2 -> onBackPressed()
                    }
                }
            }
        ))
        // Called once after all six rows are added, so the list draws them together.
        mAdapter.notifyDataSetChanged()
    }

    private fun getRateIndex(rate: Float): Int {
        for ((i,v) in LOG_RATES.withIndex()) {
            // The elvis operator binds tighter than ==, so an unparsable label compares as 0f; the
            // float match is exact, so the device rate must equal a label's parsed value.
            if (v.toFloatOrNull() ?: 0f == rate) {
                return i
            }
        }
        return 0
    }

    /**
     * Despite the parameter name, this takes the split threshold, e.g. 30 gives index 2; no match
     * falls back to index 0, shown as "10".
     */
    private fun getSplitIndex(rate: Int): Int {
        for ((i,v) in SPLIT_TR.withIndex()) {
            if (v.toIntOrNull() == rate) {
                return i
            }
        }
        return 0
    }

    /**
     * A status reply only closes the progress dialog.
     */
    override fun onStatusReceived(status: MsgLogging.IroStatus) {
        progressDialog?.dismiss()
    }

    override fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int) {
        progressDialog?.dismiss()
        if (isSuccess) {
            GeneralMessages.toastLong(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
            // Success leaves the screen; failure keeps it open so the user can retry.
            onBackPressed()
        } else {
            GeneralMessages.toastLong(this, R.string.operation_failed, Toasty.Type.ERROR)
        }
    }

    companion object {
        /**
         * These strings are spinner labels and are also parsed back into the values sent on save.
         */
        private val LOG_RATES = arrayOf("0.2", "1", "2", "5", "10", "15", "30")
        private val SPLIT_TR = arrayOf("10", "20", "30", "50")
    }
}
