/*
 * Android screen that reads and edits a radio's settings over the Bluetooth link. On creation it
 * leaves at once if Bluetooth is not connected. Otherwise it shows a spinner dialog and requests
 * the power status. That reply lands in onRadioPowerReceived, which either asks for transmit
 * status and configuration or offers to switch the radio on. Configuration replies fill the
 * spinners and are cached in lastConfig, which Save compares against so only changed settings are
 * written. The screen registers itself with ApplicationManager in onStart and unregisters in
 * onStop.
 */
package net.ralnetra.raysurvey.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.startHelpActivity
import ralnetra.com.irobluetoothconnector.messages.radio.MsgRadio
import ralnetra.com.irobluetoothconnector.messages.radio.OnRadioMessageReceived
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig
import timber.log.Timber
import java.io.IOException

class ActSettingRadio : AppCompatActivity(), OnRadioMessageReceived {

    /**
     * Loading spinner shown in onCreate. It is dismissed when a configuration arrives, on send
     * errors, when the radio reports power off, and by the no-module alert. It is shown again
     * after the user agrees to power the radio on.
     */
    var progressDialog: CustomProgressDialog? = null
    private var itemChannel: ItemSpinner? = null
    private var itemFEC: ItemSpinner? = null
    private var itemStatus: ItemTextView? = null
    private var itemHelp: MenuItem? = null
    private var itemProtocol: ItemSpinner? = null
    private var itemRepeater: ItemSpinner? = null
    /**
     * Most recent configuration reported by the radio, or null before the first reply. While it is
     * null, Save sends all four setting commands, because every comparison against it counts as
     * changed.
     */
    private var lastConfig: RadioConfig? = null
    private lateinit var mAdapter: DataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_top)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setTitle(R.string.radio_settings)
        mAdapter = DataAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        // The return after onBackPressed keeps the rest of onCreate from running, so no request is
        // sent and initList is never called.
        if (!MyBluetoothService.isBltConnected()) {
            GeneralMessages.toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.WARNING)
            onBackPressed()
            return
        }
        progressDialog = CustomProgressDialog(this).apply {
            setStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(true)
            justShow()
        }

        try {
            // First request of the load sequence; its answer drives onRadioPowerReceived. On
            // failure only the spinner is dismissed, and the screen stays open with default
            // spinner values.
            MyBluetoothService.getInstance().
                    writeData(MsgRadio.createGetPowerStat_CMD(), 6)
        } catch (e: Exception) {
            Timber.e(e)
            progressDialog?.dismiss()
        }
        initList()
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
        val id = item.itemId
        // Any menu selection is reported as handled, but only the help item does something.
        if (itemHelp != null && id == itemHelp?.itemId) {
            startHelpActivity(this, "help-rover-radio")
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        ApplicationManager.register(this)
    }

    override fun onStop() {
        super.onStop()
        ApplicationManager.unregister(this)
    }

    private fun initList() {
        // Disabled text row that onRadioStatusReceived later overwrites with the transmit status.
        itemStatus = ItemTextView(getString(R.string.waiting) + "...").setEnable(false)
        // Index 0 means enabled and index 1 disabled. Save and onRadioConfigReceived both rely on
        // this order.
        itemFEC = ItemSpinner(
                getString(R.string.fec) + ":",
                arrayOf(getString(R.string.enable), getString(R.string.disable))
        )
        // Labels CH 1 to CH 10, so spinner index i stands for channel i + 1.
        val ch = Array(10) { "" }
        for (i in ch.indices) {
            ch[i] = "CH " + (i + 1)
        }
        itemChannel = ItemSpinner(getString(R.string.channel) + ":",
                ch
        )
        itemChannel?.setListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val channel = position + 1
                // The caption shows the frequency and spacing of the chosen channel. For example,
                // position 2 becomes channel 3, which is passed to both RadioConfig lookups.
                itemChannel?.caption = (RadioConfig.getChannelFrq(channel) + " " + RadioConfig.getChannelSpace(channel))
                mAdapter.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        // This name order must match the indices set in onRadioConfigReceived and the index passed
        // to createProtocol_CMD on save.
        itemProtocol = ItemSpinner(
                getString(R.string.protocol) + ":",
                arrayOf("SATEL_3AS", "PAC_4FSK", "PAC_GMSK", "TRIM_450s(P)", "TRIM_450s(T)")
        )

        itemRepeater = ItemSpinner(
                getString(R.string.repeater) + ":",
                arrayOf(getString(R.string.enable), getString(R.string.disable))
        )
        // The order of the addItem calls is the order of rows on screen.
        if (itemStatus != null) {
            mAdapter.addItem(itemStatus!!)
        }
        if (itemFEC != null) {
            mAdapter.addItem(itemFEC!!)
        }
        if (itemChannel != null) {
            mAdapter.addItem(itemChannel!!)
        }
        if (itemProtocol != null) {
            mAdapter.addItem(itemProtocol!!)
        }
        if (itemRepeater != null) {
            mAdapter.addItem(itemRepeater!!)
        }
        // Factory reset button, run through its own progress dialog.
        mAdapter.addItem(ItemButtons(
                getString(R.string.reset_factory),
                View.OnClickListener {
                    val progressDialog = CustomProgressDialog(this)
                    progressDialog.setMessage(getString(R.string.reset_factory))
                    progressDialog.setStyle(ProgressDialog.STYLE_SPINNER)
                    // Sends the reset, waits three seconds, then asks for the configuration so
                    // onRadioConfigReceived refreshes the screen. Errors are only printed.
                    progressDialog.setRun {
                        try {
                            MyBluetoothService.getInstance().writeData(MsgRadio.createReset_CMD(), 6)
                            Thread.sleep(3000)
                            MyBluetoothService.getInstance().writeData(MsgRadio.createGetConf_CMD(), 6)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    progressDialog.start()
                }

        ))
        // Three-button row. The handler branches on the clicked view id: item_btn1 saves,
        // item_btn2 powers off, and any other id requests transmit status.
        mAdapter.addItem(ItemButtons(
                getString(R.string.save), getString(R.string.power_off), getString(R.string.status),
                View.OnClickListener { v ->
                    when (v.id) {
                        R.id.item_btn1 -> try {
                            // FEC counts as enabled only when index 0 is selected; a null item
                            // counts as disabled.
                            val fec = itemFEC != null && itemFEC?.selectedIndex == 0
                            // Converts the zero-based index to the channel number. A null item
                            // yields channel 1.
                            val ch = (itemChannel?.selectedIndex ?: 0) + 1
                            val repeat = itemRepeater != null && itemRepeater?.selectedIndex == 0
                            val instance = MyBluetoothService.getInstance()
                            // Compares the cached protocol name with the selected spinner text.
                            // With no cached config the left side is null, so the command is sent
                            // unless the selected value is also null.
                            if (lastConfig?.radioProtocol != itemProtocol?.selectedValue) {
                                instance.writeData(
                                        MsgRadio.createProtocol_CMD(
                                                if (itemProtocol != null) itemProtocol?.selectedIndex!! else 0
                                        ), 6
                                )
                            }
                            // Each setting is written only if it differs from the cached
                            // configuration.
                            if (lastConfig == null || fec != lastConfig?.fecEnable) {
                                instance.writeData(
                                        MsgRadio.createFEC_CMD(fec),
                                        6
                                )
                            }
                            if (lastConfig == null || repeat != lastConfig?.repeatEnable) {
                                instance.writeData(
                                        MsgRadio.createRepeatMode_CMD(repeat),
                                        6
                                )
                            }

                            if (lastConfig == null || ch != lastConfig?.channelNumber) {
                                instance.writeData(
                                        MsgRadio.createChannel_CMD(ch),
                                        6
                                )
                            }
                            // The toast and the close follow the last write without waiting for
                            // any reply. An exception from any write skips the remaining writes,
                            // the toast and the close.
                            GeneralMessages.toastShort(
                                    this,
                                    R.string.saved,
                                    Toasty.Type.SUCCESS
                            )
                            onBackPressed()
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                        R.id.item_btn2 -> {
                            // Background thread sends power off, waits one second, then
                            // re-requests the power status. The screen closes right away instead
                            // of waiting for it.
                            Thread {
                                try {
                                    MyBluetoothService.getInstance().writeData(MsgRadio.createSetPower_CMD(false), 6)
                                    Thread.sleep(1000)
                                    MyBluetoothService.getInstance().writeData(MsgRadio.createGetPowerStat_CMD(), 6)
                                } catch (e: Exception) {
                                    Timber.e(e)

                                }
                            }.start()

                            onBackPressed()
                        }
                        else -> try {
                            // Asks for the transmit status; the answer arrives in
                            // onRadioStatusReceived.
                            MyBluetoothService.getInstance().writeData(
                                    MsgRadio.createGetTransmitStatus_CMD(),
                                    6
                            )
                            GeneralMessages.showToast(this, R.string.sent_to_device, Toasty.Type.INFO)
                        } catch (t: Exception) {
                            Timber.e(t)
                        }
                    }
                })
        )
    }

    /**
     * A reply equal to the cached one, judged by RadioConfig's equals, returns early. This leaves
     * the user's spinner choices untouched and skips the dismiss below.
     */
    override fun onRadioConfigReceived(config: RadioConfig) {
        if (lastConfig != null && lastConfig == config) return
        lastConfig = config
        if (itemChannel != null) {
            // The radio reports 1-based channels, so channel 4 selects spinner index 3.
            itemChannel!!.selectedIndex = config.channelNumber - 1
        }
        if (itemChannel != null) {
            itemChannel?.caption = (config.channelFrq + " " + config.channelSpace)
        }
        if (itemFEC != null) {
            // Enabled maps to index 0 and disabled to index 1, matching the spinner built in
            // initList.
            itemFEC!!.selectedIndex = if (config.fecEnable) 0 else 1
        }
        if (itemRepeater != null) {
            itemRepeater?.selectedIndex = if (config.repeatEnable) 0 else 1
        }
        if (config.radioProtocol != null) {
            // An unrecognised protocol name is only logged, and the protocol spinner keeps its
            // previous selection.
            when (config.radioProtocol) {
                "SATEL_3AS" -> if (itemProtocol != null) itemProtocol?.selectedIndex = 0
                "PAC_4FSK" -> if (itemProtocol != null) itemProtocol?.selectedIndex = 1
                "PAC_GMSK" -> if (itemProtocol != null) itemProtocol?.selectedIndex = 2
                "TRIM_450s(P)" -> if (itemProtocol != null) itemProtocol?.selectedIndex = 3
                "TRIM_450s(T)" -> if (itemProtocol != null) itemProtocol?.selectedIndex = 4
                else -> Timber.e("Invalid protocol found!")
            }
        } else {
            Timber.e("Invalid protocol found!")
        }
        // One refresh after all rows are updated. The first applied configuration then ends the
        // loading spinner.
        mAdapter.notifyDataSetChanged()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    override fun onRadioStatusReceived(transmitStatus: Int) {
        // Maps the radio's status codes to text. Code 8 also opens the no-module alert, and it
        // does so before the unchanged-title check below, so every code 8 reply shows the alert
        // again.
        val status: String = when (transmitStatus) {
            1 -> getString(R.string.radio_is_now_sending)
            2 -> getString(R.string.radio_is_now_receiving)
            3 -> getString(R.string.radio_is_now_sending_and_receiving)
            4 -> getString(R.string.no_receiving_and_no_sending)
            8 -> {
                showAlertDialog()
                getString(R.string.no_radio_module)
            }
            else -> getString(R.string.unknown_status)
        }
        // Skips the list refresh when the status text has not changed.
        if (itemStatus?.title == status) return

        if (itemStatus != null) {
            itemStatus?.title = status
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Dismisses the loading spinner first, so it does not stay over the alert. The alert's button
     * closes the screen.
     */
    private fun showAlertDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        AlertDialog.show(this, R.string.error, R.string.no_radio_module,
            View.OnClickListener { onBackPressed() })
    }

    /**
     * Reply to a power-status request, sent from onCreate, after power on, and after power off.
     */
    override fun onRadioPowerReceived(isPowerOn: Boolean) {
        if (isPowerOn) {
            try {
                // When the radio is on, requests the transmit status and then the configuration.
                // Only IOException is caught here, and it closes the screen.
                MyBluetoothService.getInstance().writeData(MsgRadio.createGetTransmitStatus_CMD(), 6)
                MyBluetoothService.getInstance().writeData(MsgRadio.createGetConf_CMD(), 6)
            } catch (e: IOException) {
                Timber.e(e)
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                onBackPressed()
            }
        } else {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
            // The dialog cannot be cancelled, so the user must answer Yes or No.
            val customDialog = CustomDialog(this, R.string.warning)
            customDialog.setCancelable(false)
            customDialog.addItem(ItemTextView(getString(R.string.radio_is_off)))
            customDialog.addItem(ItemButtons(
                getString(R.string.yes),
                getString(R.string.no),
                View.OnClickListener { v ->
                    customDialog.dismiss()
                    if (v.id == R.id.item_btn1) {
                        // Yes sends power on, waits 200 ms, then re-requests the power status, so
                        // this callback runs again and continues loading once the radio reports
                        // on.
                        Thread {
                            try {
                                MyBluetoothService.getInstance().writeData(MsgRadio.createSetPower_CMD(true), 6)
                                Thread.sleep(200)
                                MyBluetoothService.getInstance().writeData(MsgRadio.createGetPowerStat_CMD(), 6)
                            } catch (e: Exception) {
                                Timber.e(e)
                                // The failure path runs on the background thread, so UI work is
                                // posted to the main thread.
                                runOnUiThread {
                                    progressDialog?.dismiss()
                                    onBackPressed()
                                }
                            }
                        }.start()
                        // The spinner is shown again while the power-on sequence runs in the
                        // background.
                        if (progressDialog != null) {
                            progressDialog!!.justShow()
                        }
                    } else {
                        onBackPressed()
                    }
                }
            ))
            customDialog.show()
        }
    }
}
