/*
 * Lets the user pick a paired or newly discovered Bluetooth device, connect or disconnect it
 * through the shared MyBluetoothService, and, once connected, see status values the device
 * reports. onCreate builds the list and its reusable status rows. initBluetooth then either asks
 * to enable Bluetooth or fills the paired list, and the broadcast receiver adds discovered devices
 * and refills the list when the adapter turns on. While the activity is resumed, a one-second loop
 * asks the connected device for status, and the status and OEM callbacks write the replies into
 * the rows. The receiver is registered from onStart to onStop, and the polling loop runs from
 * onResume to onPause.
 */
package net.ralnetra.raysurvey.activities

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import java.io.IOException

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroDeviceOEMReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.databinding.ActivityBluetoothBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.status.MsgOEM

import timber.log.Timber

/**
 * The connection callbacks arrive because handleConnection passes this activity to connect. Bottom
 * app bar clicks arrive through onMenuItemClick.
 */
class ActivityBluetooth : AppCompatActivity(),
    OnBluetoothConnectionChanged, OnIroDeviceOEMReceived, OnIroStatusReceived,
    Toolbar.OnMenuItemClickListener {

    private var bluetoothService: MyBluetoothService? = null
    private lateinit var binding: ActivityBluetoothBinding
    /**
     * Keeps a single device chosen among the radio rows. Its selectedItem is what handleConnection
     * connects to.
     */
    private var radioGroup: CustomRadioGroup? = null
    lateinit var mAdapter: DataAdapter
    var mBtAdapter: BluetoothAdapter? = null
    private var scanItem: MenuItem? = null
    /**
     * Adapter position of the last-used paired device, used to scroll the list to it. It keeps its
     * old value when no paired device matches.
     */
    private var selectedIndex = 0
    /**
     * Adapter position of the other-devices header added by doDiscovery. -1 means the header is
     * not in the list yet. onBluetoothDisconnect resets it to -1 because initListAdapter clears
     * the list.
     */
    private var otherDeviceIndex = -1

    /**
     * Drives the status polling loop. onResume and onPause clear all its pending callbacks.
     */
    private val statusHandler = Handler()
    /**
     * Delayed scan check started by doDiscovery. It is cancelled before connecting, before a new
     * scan and in onStop, so its dialog cannot appear after those points.
     */
    private var discoveryCheckJob: Job? = null

    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * These status rows are created once in onCreate. enableConnecting only adds them to or
     * removes them from the adapter, so their captions survive switches between modes.
     */
    private var itemHeader: ItemTextView? = null
    private var itemModel: ItemTextView? = null
    private var itemSerial: ItemTextView? = null
    private var itemPartNumber: ItemTextView? = null
    private var itemProductionDate: ItemTextView? = null
    private var itemTemp: ItemTextView? = null
    private var itemCurrentVolt: ItemTextView? = null
    private var itemOffset: ItemTextView? = null
    private var itemBattery: ItemTextView? = null
    private var itemFreeSpace: ItemTextView? = null
    private var itemHeaderDivider: ItemDivider? = null
    private var itemOEMVersion: ItemTextView? = null
    private var itemOEMCore: ItemTextView? = null
    private var itemOEMSerial: ItemTextView? = null

    /**
     * Addresses already listed during the current scan, so repeated ACTION_FOUND broadcasts for
     * one device add only a single row. It is cleared whenever a scan starts or finishes.
     */
    private val bluetoothAddr = HashSet<String>()
    private var itemHelp: MenuItem? = null
    /**
     * Lets the receiver skip state changes while the lateinit mAdapter is unassigned, since
     * reading it then would throw.
     */
    private val isAdapterInitialized: Boolean
        get() = ::mAdapter.isInitialized

    companion object {
        /**
         * Intent extra. When true, onCreateOptionsMenu starts a connection to the preselected
         * device without a tap.
         */
        const val RECONNECT = "reconnect"

        /**
         * Request code matched in onActivityResult for the enable-Bluetooth prompt.
         */
        private const val REQUEST_ENABLE_BT = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBluetoothBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarTop.root)
        binding.toolbarTop.root.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        binding.toolbarTop.root.setNavigationOnClickListener {
            onBackPressed()
        }
        binding.bottomAppBar.setOnMenuItemClickListener(this)
        scanItem = binding.bottomAppBar.menu.findItem(R.id.menu_scan)
        setTitle(R.string.menu_action_top_connection)
        mAdapter = DataAdapter()
        bluetoothService = MyBluetoothService.getInstance()
        // The radio group works on mAdapter, so mAdapter must exist before the group and the rows
        // are created.
        radioGroup = CustomRadioGroup(mAdapter)
        // Set binding.recyclerView for devices to be shown
        binding.recyclerView.setHasFixedSize(false)
        // use a linear layout manager
        linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = mAdapter

        itemHeaderDivider = ItemDivider()
        itemHeader = ItemTextView(
            getString(R.string.gnss_sensor_status)
        ).setEnable(false)
        itemModel = ItemTextView(getString(R.string.model), "", false, true)
        itemSerial = ItemTextView(getString(R.string.serial_number), "", false, true)
        itemPartNumber = ItemTextView(getString(R.string.part_number), "", false, true)
        itemProductionDate =
            ItemTextView(getString(R.string.production_date), "", false, true)
        itemTemp = ItemTextView(getString(R.string.internal_temp), "", false, true)
        itemCurrentVolt = ItemTextView(getString(R.string.current_voltage), "", false, true)
        itemFreeSpace = ItemTextView(getString(R.string.free_sapce_sd), "", false, true)
        itemOffset = ItemTextView(getString(R.string.status_offset), "", false, true)
        itemBattery = ItemTextView(getString(R.string.battry_level), "", false, true)
        itemOEMVersion = ItemTextView(getString(R.string.oem_version), "", false, true)
        itemOEMCore = ItemTextView(getString(R.string.oem_core), "", false, true)
        itemOEMSerial = ItemTextView(getString(R.string.oem_serial), "", false, true)

        // finish only schedules closing, so onCreate goes on to wire the checkbox and button below
        // even when Bluetooth is unsupported.
        if (!initBluetooth()) finish()
        // The checkbox only stores its state under "auto_connect_bluetooth". Nothing on this
        // screen reads that key to connect.
        binding.autoConnect.isChecked = Prefs.getBoolean("auto_connect_bluetooth")
        binding.autoConnect.setOnCheckedChangeListener { _, isChecked ->
            Prefs.putBoolean("auto_connect_bluetooth", isChecked)
        }

        binding.fabConnect.setOnClickListener {
            handleConnection()
        }
    }

    private fun handleConnection() {
        // Connects only when a service exists and is idle. In every other case it asks the service
        // to disconnect, which does nothing when the service is null.
        if (bluetoothService != null && bluetoothService?.isConnected == false) {
            val dev = radioGroup?.selectedItem
            if (dev == null) {
                toastLong(
                    this@ActivityBluetooth,
                    R.string.blt_dev_not_selected,
                    Toasty.Type.INFO
                )
            } else {
                // Stopping the pending scan check and any running scan keeps discovery from
                // running during the connection attempt and keeps the location dialog from
                // appearing over it.
                discoveryCheckJob?.cancel()
                if (mBtAdapter != null) {
                    mBtAdapter!!.apply {
                        if (isDiscovering) cancelDiscovery()
                    }
                }
                // The tag is the BluetoothDevice bound in initListAdapter or in the receiver.
                // Passing the activity routes the connected, disconnected and error callbacks
                // here.
                bluetoothService?.connect(
                    dev.tag as BluetoothDevice,
                    this@ActivityBluetooth
                )
            }
        } else {
            bluetoothService?.disconnect(true)
        }
    }

    private fun initBluetooth(): Boolean {
        // A null default adapter means the device has no Bluetooth. The elvis branch warns and
        // returns false, so onCreate calls finish.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter() ?: // Device does not support Bluetooth
                let {
                    toastLong(
                        this@ActivityBluetooth,
                        R.string.blt_not_support,
                        Toasty.Type.WARNING
                    )
                    return false
                }

        // When Bluetooth is off, the list is not filled here. If the user accepts, the STATE_ON
        // broadcast fills it and starts a scan; if the user refuses, onActivityResult closes the
        // screen.
        if (mBtAdapter!!.isEnabled.not()) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            initListAdapter()
        }

        // Also returns true while the enable prompt is still open, since only a missing adapter
        // counts as failure.
        return true
    }


    /**
     * Handles the four actions registered in registerBluetooth. Any other action is only logged.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (BluetoothDevice.ACTION_FOUND == action) {
                val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        ?: return
                Timber.d("device found-> name:" + device.name + "  addr: " + device.address)

                // Bonded devices are already in the paired section, and devices with no name or a
                // one-character name are skipped. Only new named devices reach the other-devices
                // section.
                if (device.name != null && device.name.length > 1 && device.bondState != BluetoothDevice.BOND_BONDED
                ) {
                    if (bluetoothAddr.contains(device.address)) return

                    bluetoothAddr.add(device.address)

                    val rButton = ItemRadioButton(
                        name = device.name,
                        caption = device.address,
                        radioGroup = radioGroup
                    )
                    rButton.bindTag(device)
                    mAdapter.addItem(rButton)
                    // New rows go to the end of the list, which is why doDiscovery can clear them
                    // by removing everything after the other-devices header.
                    mAdapter.notifyDataSetChanged()
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // Both the start and the finish of a scan clear the address set, so a device found
                // in an earlier scan can be listed again in the next one.
                setTitle(R.string.title_activity_connection_activity)
                bluetoothAddr.clear()
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == action) {
                setTitle(R.string.title_activity_connection_scan)
                bluetoothAddr.clear()
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )
                // The ERROR default also covers a broadcast without the state extra, which then
                // takes the error branch and closes the screen.
                if (!isAdapterInitialized) return

                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        // Reached after Bluetooth turns on, for example when the user accepts the
                        // enable prompt: paired devices are listed first, then a scan looks for
                        // others.
                        initListAdapter()
                        doDiscovery()
                    }
                    BluetoothAdapter.ERROR -> {
                        toastLong(
                            this@ActivityBluetooth,
                            getString(
                                R.string.internal_error_msg,
                                getString(R.string.bluetooth_error)
                            ),
                            Toasty.Type.ERROR
                        )
                        onBackPressed()
                    }
                    // Turning Bluetooth off while this screen is open closes it.
                    BluetoothAdapter.STATE_OFF -> onBackPressed()
                    else -> {
                    }
                }
            } else {
                Timber.d(action)
            }
        }
    }

    /**
     * Reschedules itself at the end of every run, so one call keeps a request going every 1000 ms
     * until the handler's callbacks are removed. The write happens only while connected, and an
     * IOException is logged without stopping the loop.
     */
    private fun deviceStatus() {
        statusHandler.postDelayed(
            {
                try {
                    if (bluetoothService != null) {
                        if (bluetoothService?.isConnected == true) {
                            // Sends the text status as bytes, with the second argument passed as
                            // given. The reply comes back through onDeviceStatusReceived.
                            bluetoothService?.writeData(
                                "status".toByteArray(),
                                12
                            )
                        }
                    }
                } catch (e: IOException) {
                    Timber.e(e)
                }
                deviceStatus()
            },
            1000
        )
    }

    private fun registerBluetooth() {
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        // Clearing first leaves a single polling chain, even if an earlier chain was still
        // pending.
        statusHandler.removeCallbacksAndMessages(null)
        deviceStatus()
    }

    override fun onPause() {
        statusHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * Rebuilds the list from scratch: either a disabled header with one radio row per bonded
     * device, or a single "no devices paired" row. The row of the last-used device is checked.
     */
    private fun initListAdapter() {
        if (mBtAdapter == null) return

        val pairedDevices = mBtAdapter!!.bondedDevices ?: return

        // Clearing also drops the discovered devices and the other-devices header.
        // onBluetoothDisconnect therefore resets otherDeviceIndex so the next scan adds the header
        // again.
        mAdapter.clear()
        //there are paired devices available....
        val lastDeviceAddress = lastDeviceAddress()
        if (pairedDevices.isNotEmpty()) {
            mAdapter.addItem(
                ItemTextView(getString(R.string.paired_devices)).setEnable(false)
            )
            // Loop through paired devices
            for (device in pairedDevices) {

                val rButton = ItemRadioButton(
                    name = device.name,
                    caption = device.address,
                    radioGroup = radioGroup
                )
                rButton.bindTag(device)
                // While connected, the loop adds only the row whose address matches the stored one
                // and stops, so the other bonded devices are not listed.
                if (bluetoothService != null && bluetoothService?.isConnected == true) {
                    if (device.address == lastDeviceAddress) {
                        radioGroup?.setRadioChecked(rButton)
                        mAdapter.addItem(rButton)
                        break
                    }
                } else {
                    if (device.address == lastDeviceAddress) {
                        radioGroup?.setRadioChecked(rButton)
                        // addItem returns the new row's position. For example, with the header at
                        // 0 and the stored device third in the bonded set, selectedIndex becomes
                        // 3.
                        selectedIndex = mAdapter.addItem(rButton)
                    } else mAdapter.addItem(rButton)
                }
            }
        } else {
            mAdapter.addItem(
                ItemTextView(getString(R.string.no_dev_paired)).setEnable(false)
            )
        }

        mAdapter.notifyDataSetChanged()
        // Offset 0 puts that row at the top of the visible list.
        linearLayoutManager?.scrollToPositionWithOffset(selectedIndex, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        // True means not connected: the scan button and auto-connect are shown and the status rows
        // are hidden. The null check comes first, so the !! is only reached when a service exists.
        enableConnecting(bluetoothService == null || bluetoothService?.isConnected!!.not())
        // With the RECONNECT extra and no live connection, this connects at once to the row
        // initListAdapter checked. If no row is checked, the not-selected toast is shown instead.
        if (bluetoothService?.isConnected != true && intent.getBooleanExtra(RECONNECT, false))
            handleConnection()

        // menu_item1 serves as the help item and is remembered in itemHelp, so
        // onOptionsItemSelected can match its id.
        menu.findItem(R.id.menu_item1).let {
            it.setIcon(R.drawable.ic_help)
            it.setTitle(R.string.help)
            it.isVisible = true
            it.isEnabled = true
            itemHelp = it
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Every selection returns true, marking it handled even when no branch matches.
            itemHelp?.itemId -> startHelpActivity(this, "setting-1")
        }
        return true
    }


    /**
     * Switches the screen between choosing mode (b true) and connected mode (b false).
     */
    private fun enableConnecting(b: Boolean) {
        if (scanItem == null) return

        scanItem!!.isEnabled = b
        scanItem!!.isVisible = b
        binding.autoConnect.isVisible = b
        // setMargins takes pixels, so connected mode gives the list a bottom margin of 120 pixels
        // and choosing mode removes it.
        val layoutParams = binding.recyclerView.layoutParams
        val params = layoutParams as ConstraintLayout.LayoutParams
        if (b) {
            params.setMargins(0, 0, 0, 0)
        } else {
            params.setMargins(0, 0, 0, 120)
        }
        binding.recyclerView.layoutParams = params
        binding.fabConnect.setImageResource(if (b) R.drawable.ic_bluetooth else R.drawable.ic_bluetooth_connected)
        // Item 0 is relabelled as the section title, or a title row is added if the list is empty.
        if (b) {
            mAdapter.getItem(0)?.let {
                (it as ItemTextView).setTitle(getString(R.string.paired_devices))
            } ?: run {
                mAdapter.addItem(
                    ItemTextView(getString(R.string.paired_devices))
                )
            }
            // Removing and later re-adding the same row objects keeps their last captions. The add
            // order below decides how the rows appear in connected mode.
            itemHeaderDivider?.let { mAdapter.removeItem(it) }
            itemHeader?.let { mAdapter.removeItem(it) }
            itemModel?.let { mAdapter.removeItem(it) }
            itemCurrentVolt?.let { mAdapter.removeItem(it) }
            itemFreeSpace?.let { mAdapter.removeItem(it) }
            itemTemp?.let { mAdapter.removeItem(it) }
            itemSerial?.let { mAdapter.removeItem(it) }
            itemPartNumber?.let { mAdapter.removeItem(it) }
            itemProductionDate?.let { mAdapter.removeItem(it) }
            itemOffset?.let { mAdapter.removeItem(it) }
            itemBattery?.let { mAdapter.removeItem(it) }
            itemOEMVersion?.let { mAdapter.removeItem(it) }
            itemOEMCore?.let { mAdapter.removeItem(it) }
            itemOEMSerial?.let { mAdapter.removeItem(it) }
        } else {
            mAdapter.getItem(0)?.let {
                (it as ItemTextView).setTitle(getString(R.string.connected_device))
            } ?: run {
                mAdapter.addItem(
                    ItemTextView(getString(R.string.connected_device))
                )
            }

            itemHeaderDivider?.let { mAdapter.addItem(it) }
            itemHeader?.let { mAdapter.addItem(it) }
            itemModel?.let { mAdapter.addItem(it) }
            itemSerial?.let { mAdapter.addItem(it) }
            itemPartNumber?.let { mAdapter.addItem(it) }
            itemProductionDate?.let { mAdapter.addItem(it) }
            itemBattery?.let { mAdapter.addItem(it) }
            itemCurrentVolt?.let { mAdapter.addItem(it) }
            itemFreeSpace?.let { mAdapter.addItem(it) }
            itemTemp?.let { mAdapter.addItem(it) }
            itemOffset?.let { mAdapter.addItem(it) }
            itemOEMCore?.let { mAdapter.addItem(it) }
            itemOEMVersion?.let { mAdapter.addItem(it) }
            itemOEMSerial?.let { mAdapter.addItem(it) }
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private fun doDiscovery() {

        if (mBtAdapter != null) {
            mBtAdapter!!.apply {
                if (isDiscovering) cancelDiscovery()
            }
        }

        // The first scan adds the header and remembers its position. Later scans keep the header
        // and remove every row after it. For example, with 8 items and the header at 4,
        // tempCounter is 3 and position 5 is removed three times, leaving 5 items.
        if (otherDeviceIndex < 0) {
            otherDeviceIndex = mAdapter.addItem(
                ItemTextView(getString(R.string.other_devices))
                    .setEnable(false)
            )
        } else {
            val tempCounter = mAdapter.itemCount - otherDeviceIndex - 1
            for (i in 0 until tempCounter) {
                mAdapter.removeItem(otherDeviceIndex + 1)
            }
        }
        mAdapter.notifyDataSetChanged()
        mBtAdapter?.startDiscovery()

        discoveryCheckJob?.cancel()
        // Only on API levels above 28, the scan is checked after 2000 ms. If the adapter is not
        // discovering by then, a warning dialog offers a button that opens location settings, and
        // either button dismisses it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            // Runs on the main dispatcher so the dialog can be shown. The job is kept so that
            // handleConnection, the next scan and onStop can cancel it.
            discoveryCheckJob = CoroutineScope(Dispatchers.Main).launch {
                delay(2000)
                if (mBtAdapter == null || !mBtAdapter!!.isDiscovering) {
                    val dialog = CustomDialog(
                        this@ActivityBluetooth,
                        R.string.bluetooth_error,
                        mode = CustomDialog.DialogMode.WARNING
                    )
                    dialog.addItem(
                        ItemTextView(
                            getString(R.string.bluetooth_error_location)
                        )
                    )
                    dialog.addItem(
                        ItemButtons(
                            btn1Txt = getString(R.string.location_setting),
                            btn2Txt = getString(R.string.ok),
                            onClickListener = { v: View ->
                                if (v.id == R.id.item_btn1) {
                                    val callGPSSettingIntent =
                                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    startActivity(callGPSSettingIntent)
                                }
                                dialog.dismiss()
                            })
                    )
                    dialog.show()
                }
            }
    }

    /**
     * Back always finishes. The Bluetooth callbacks use it to close the screen as well.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onStart() {
        // Registering in onStart pairs with unregisterReceiver in onStop, because unregistering a
        // receiver that was never registered throws.
        registerBluetooth()
        ApplicationManager.register(this@ActivityBluetooth)
        super.onStart()
    }

    override fun onStop() {
        discoveryCheckJob?.cancel()
        // Leaving the screen stops any scan along with its pending check.
        if (mBtAdapter != null) mBtAdapter!!.cancelDiscovery()
        ApplicationManager.unregister(this@ActivityBluetooth)
        unregisterReceiver(mReceiver)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ENABLE_BT -> {
                // Only a refusal is handled here. Acceptance is picked up by the STATE_ON
                // broadcast in the receiver.
                if (resultCode != Activity.RESULT_OK) {
                    Timber.w("act blt onActivityResult can not turn on blt.")
                    onBackPressed()
                }
            }
            else -> Timber.e("act blt onActivityResult with unknown request")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOperationConfigReceived(config: OperationConfig) {

    }

    override fun onBluetoothConnected(device: BluetoothDevice) {
        showToast(
            activity = this@ActivityBluetooth,
            message = getString(R.string.success_blt_connect, device.name),
            type = Toasty.Type.SUCCESS
        )
        // The comparison runs before storeDeviceAddress overwrites the stored address. Only a
        // change of device calls onTiltIsDisable, and only if a measure manager exists.
        if (lastDeviceAddress() != device.address) {
            if (ApplicationManager.measureManager != null)
                ApplicationManager.measureManager?.onTiltIsDisable()
        }
        storeDeviceAddress(device.address)
        // A successful connection closes the screen.
        onBackPressed()
    }

    override fun onBluetoothDisconnect(byUser: Boolean) {
        // Returns to choosing mode and rebuilds the paired list. Because that rebuild removed the
        // other-devices header, its index is reset so the next scan adds it again.
        enableConnecting(true)
        initListAdapter()
        otherDeviceIndex = -1
        toastLong(this@ActivityBluetooth, R.string.blt_disconnect, Toasty.Type.WARNING)
    }

    /**
     * Without a device nothing is shown; message and errorCode are not used here.
     */
    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
        if (device != null)
            showToast(
                activity = this@ActivityBluetooth,
                message = getString(R.string.fail_blt_connect, device.name),
                type = Toasty.Type.ERROR
            )
    }

    /**
     * Fills the status rows. They are visible only in connected mode, but they keep their captions
     * while hidden.
     */
    override fun onDeviceStatusReceived(status: IroDeviceStatus) {
        itemModel?.setCaption(status.antType.name)
        itemSerial?.setCaption(status.serial)
        itemPartNumber?.setCaption(status.partNumber)
        itemProductionDate?.setCaption(status.productionDate)
        itemTemp?.setCaption(status.temperature.toString() + "°C")
        itemCurrentVolt?.setCaption("${status.current}A, ${status.volt}V")
        itemOffset?.setCaption("${status.L1}/${status.L2}")
        // The reported battery value is truncated to Int and checked against the voltage table in
        // getBatteryStatus.
        itemBattery?.setCaption("${getBatteryStatus(status.volt, status.battery.toInt())}%")
        itemFreeSpace?.setCaption("${status.freeSpaceMB}MB")
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Maps voltage to a percentage with a step table. For 8.3 V or less, the device's own battery
     * value is used when it is within 10 points of the table. For example, 7.05 V gives "30": a
     * reported 35 is kept, while a reported 50 falls back to "30".
     */
    private fun getBatteryStatus(volt: Float, battery: Int): String {
        val dVolt = volt.toDouble()
        val strBattery =
            if (volt <= 6) {
                //0
                "0"
            } else if (dVolt <= 6.2) {
                //1
                "1"
            } else if (dVolt <= 6.4) {
                //2
                "2"
            } else if (dVolt <= 6.6) {
                //3
                "3"
            } else if (dVolt <= 6.8) {
                //13
                "13"
            } else if (dVolt <= 6.9) {
                //17
                "17"
            } else if (volt <= 7) {
                //22
                "22"
            } else if (dVolt <= 7.1) {
                //30
                "30"
            } else if (dVolt <= 7.2) {
                //39
                "39"
            } else if (dVolt <= 7.3) {
                //46
                "46"
            } else if (dVolt <= 7.4) {
                //53
                "53"
            } else if (dVolt <= 7.5) {
                //57
                "57"
            } else if (dVolt <= 7.6) {
                //62
                "62"
            } else if (dVolt <= 7.7) {
                //68
                "68"
            } else if (dVolt <= 7.8) {
                //74
                "74"
            } else if (dVolt <= 7.9) {
                //79
                "79"
            } else if (volt <= 8) {
                //84
                "84"
            } else if (dVolt <= 8.1) {
                //89
                "89"
            } else if (dVolt <= 8.2) {
                //94
                "94"
            } else if (dVolt <= 8.3) {
                //97
                "97"
            } else {
                //100
                "100"
            }
        // Above 8.3 V the table's "100" is returned and the reported value is ignored; at 8.5 V
        // with a reported 60, the result is still "100".
        return if (volt > 8.3) {
            strBattery
        } else {
            if (abs(battery - strBattery.toInt()) < 10) battery.toString() else strBattery
        }
    }

    /**
     * Stored in Prefs under "address". initListAdapter reads it to check a row, and
     * onBluetoothConnected reads it to detect a change of device.
     */
    private fun lastDeviceAddress(): String = Prefs.getString("address", "")

    private fun storeDeviceAddress(address: String) {
        Prefs.putString("address", address)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {

        if (item.itemId == R.id.menu_scan) {
            doDiscovery()
        }

        return true
    }

    /**
     * Fills the three OEM rows, which are shown only in connected mode.
     */
    override fun onOEMRecieved(oem: MsgOEM) {
        itemOEMVersion?.setCaption(oem.oemVersion)
        itemOEMCore?.setCaption(oem.coreVersion)
        itemOEMSerial?.setCaption(oem.serialNumber)
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {

    }
}
