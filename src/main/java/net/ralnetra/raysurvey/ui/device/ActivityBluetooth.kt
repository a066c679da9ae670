/*
 * Bluetooth device picker and status screen. It lists paired devices whose names match a
 * "ray"/"iro" filter, appends matching unpaired devices found by a discovery scan, and connects or
 * disconnects the chosen one through DeviceViewModel. A broadcast receiver, registered in onStart
 * and unregistered in onStop, feeds discovery results and adapter on/off changes into the same
 * DataAdapter that the list-building methods fill. The view model's LiveData streams drive the
 * screen: a connection stores the address and closes it, a disconnect rebuilds the list, and
 * status data fills the status rows. enableConnecting swaps the list between "choose a device"
 * mode and "connected device status" mode, so the status rows are created once and then added or
 * removed.
 */
package net.ralnetra.raysurvey.ui.device

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import dagger.hilt.android.AndroidEntryPoint

import java.util.HashSet

import kotlinx.coroutines.delay

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityBluetoothBinding
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toIntOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.Prefs

import timber.log.Timber

/**
 * Lists paired devices and devices detected in the area after discovery,
 * and shows the status of the connected device.
 */
@AndroidEntryPoint
class ActivityBluetooth :
    Hilt_ActivityBluetooth<ActivityBluetoothBinding>(
        R.string.menu_action_top_connection,
        ActivityBluetoothBinding::inflate
    ),
    Toolbar.OnMenuItemClickListener {

    companion object {
        /**
         * Intent extra key; when true and no device is connected, onCreateOptionsMenu starts a
         * connection to the selected radio item at once.
         */
        const val RECONNECT = "reconnect"
        /**
         * Request code sent with the enable-Bluetooth intent and matched in onActivityResult.
         */
        private const val REQUEST_ENABLE_BT = 1
    }

    // Member fields
    private var mBtAdapter: BluetoothAdapter? = null
    /**
     * Single list adapter shared by the device rows, the discovery rows and the status rows;
     * DataAdapter.addItem returns the position of the new row, which the index fields below rely
     * on.
     */
    private lateinit var mAdapter: DataAdapter
    private var itemHelp: MenuItem? = null
    private var scanItem: MenuItem? = null
    /**
     * Adapter position that initListAdapter scrolls to; it is only updated when the stored device
     * is found while disconnected, so otherwise the previous value is reused.
     */
    private var selectedIndex = 0
    /**
     * Adapter position of the "other devices" header added by doDiscovery, or -1 when no header
     * exists; discovered devices are always placed after it.
     */
    private var otherDeviceIndex = -1
    private val viewModel by viewModels<DeviceViewModel>()
    private var radioGroup: CustomRadioGroup? = null
    private var itemModel: ItemTextView? = null
    private var itemHeader: ItemTextView? = null
    private var itemSerial: ItemTextView? = null
    private var itemPartNumber: ItemTextView? = null
    private var itemProductionDate: ItemTextView? = null
    private var itemFreeSpace: ItemTextView? = null
    private var itemFreeSpaceSDCard: ItemTextView? = null
    private var itemTemp: ItemTextView? = null
    private var itemCurrentVolt: ItemTextView? = null
    private var itemOffset: ItemTextView? = null
    private var itemBattery: ItemTextView? = null
    private var itemHeaderDivider: ItemDivider? = null
    private var itemOEMVersion: ItemTextView? = null
    private var itemOEMCore: ItemTextView? = null
    private var itemOEMSerial: ItemTextView? = null
    /**
     * Addresses already added during the current scan, so repeated ACTION_FOUND broadcasts for one
     * device add only one row; the set is cleared when discovery starts and when it finishes.
     */
    private val bluetoothAddr = HashSet<String>()

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Sets up the list and creates every status row once, then wires the view model observers. The
     * status rows stay out of the adapter until enableConnecting(false) appends them.
     */
    override fun bindView() {
        binding.bottomAppBar.setOnMenuItemClickListener(this)
        scanItem = binding.bottomAppBar.menu.findItem(R.id.menu_scan)
        mAdapter = DataAdapter()
        radioGroup = CustomRadioGroup(mAdapter)
        binding.recyclerView.setHasFixedSize(false)
        linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = mAdapter
        itemHeaderDivider = ItemDivider()
        itemHeader = ItemTextView(getString(R.string.gnss_sensor_status)).setEnable(false)
        itemModel = ItemTextView(getString(R.string.model), "", false, true)
        itemSerial = ItemTextView(getString(R.string.serial_number), "", false, true)
        itemPartNumber = ItemTextView(getString(R.string.part_number), "", false, true)
        itemProductionDate = ItemTextView(getString(R.string.production_date), "", false, true)
        itemTemp = ItemTextView(getString(R.string.internal_temp), "", false, true)
        itemCurrentVolt = ItemTextView(getString(R.string.current_voltage), "", false, true)
        itemFreeSpace = ItemTextView(getString(R.string.free_sapce_sd), "", false, true)
        itemFreeSpaceSDCard = ItemTextView(getString(R.string.free_sapce_sd_card), "", false, true)
        itemOffset = ItemTextView(getString(R.string.status_offset), "", false, true)
        itemBattery = ItemTextView(getString(R.string.battry_level), "", false, true)
        itemOEMCore = ItemTextView(getString(R.string.oem_core), "", false, true)
        itemOEMVersion = ItemTextView(getString(R.string.oem_version), "", false, true)
        itemOEMSerial = ItemTextView(getString(R.string.oem_serial), "", false, true)
        // initBluetooth returns false only when the platform has no Bluetooth adapter, so the
        // screen closes in that case alone.
        if (!initBluetooth()) {
            finish()
        }
        // The auto-connect switch reads and writes the "auto_connect_bluetooth" preference
        // directly; this screen only stores the flag.
        binding.autoConnect.setChecked(Prefs.getBoolean("auto_connect_bluetooth"))
        binding.autoConnect.setOnCheckedChangeListener { _, isChecked ->
            Prefs.putBoolean("auto_connect_bluetooth", isChecked)
        }
        binding.fabConnect.setOnClickListener {
            handleConnection()
        }
        // Runs on a successful connection. The toast and the address bookkeeping happen only
        // before Android 12 or when BLUETOOTH_CONNECT is granted, because reading the device name
        // needs that permission; the screen closes in every case.
        viewModel.connected.observe(this) {
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                        != PackageManager.PERMISSION_GRANTED)
            ) {
                showToast(
                    this,
                    getString(R.string.success_blt_connect, it.name),
                    type = Toasty.Type.SUCCESS
                )
                // Connecting to a different device than the stored one calls onTiltIsDisable
                // before the new address replaces the old one, so the comparison must come before
                // storeDeviceAddress.
                if (lastDeviceAddress() != it.address) {
                    viewModel.onTiltIsDisable()
                }
                storeDeviceAddress(it.address)
            }
            // onBackPressed is overridden to finish(), so a connection always leaves this screen.
            onBackPressed()
        }
        // After a disconnect the screen returns to selection mode and rebuilds the paired list
        // from scratch.
        viewModel.disconnect.observe(this) {
            enableConnecting(true)
            initListAdapter()
            // initListAdapter cleared the adapter, so the old header position is stale; -1 makes
            // the next scan add a new "other devices" header.
            otherDeviceIndex = -1
            toastLong(this, R.string.blt_disconnect, Toasty.Type.WARNING)
        }
        viewModel.deviceError.observe(this) {
            showToast(
                this,
                getString(R.string.fail_blt_connect, it.name),
                type = Toasty.Type.ERROR
            )
        }
        // Fills the three OEM rows; the captions show once the next updateUI call refreshes the
        // list.
        viewModel.oemData.observe(this) {
            itemOEMVersion?.setCaption(it.oemVersion)
            itemOEMCore?.setCaption(it.coreVersion)
            itemOEMSerial?.setCaption(it.serialNumber)
        }
        // Formats each status value into its row caption, e.g. current 0.5 and volt 7.8 give
        // "0.5A, 7.8V" and L1 12, L2 15 give "12/15mm".
        viewModel.iroDeviceStatus.observe(this) {
            itemModel?.setCaption(it.antType.title)
            itemSerial?.setCaption(it.serial)
            itemPartNumber?.setCaption(it.partNumber)
            itemProductionDate?.setCaption(it.productionDate)
            itemTemp?.setCaption(it.temperature.toString() + "°C")
            itemCurrentVolt?.setCaption(it.current.toString() + "A, " + it.volt.toString() + "V")
            itemOffset?.setCaption(it.L1.toString() + "/" + it.L2.toString() + "mm")
            // The battery row shows getBatteryStatus output with "%" appended, so it combines the
            // reported voltage with the device's own battery value.
            itemBattery?.setCaption(
                getBatteryStatus(
                    it.volt,
                    it.battery.toInt()
                ).toString() + "%"
            )
            itemFreeSpace?.setCaption(it.freeSpaceMB.toString() + "MB")
            // The SD-card size uses two sentinel values: -100 removes the SD-card row from the
            // list entirely, -1 shows the "not available" text, and any other value is shown in
            // MB.
            if (it.freeSpaceSDCardMB == -100L) {
                itemFreeSpaceSDCard?.let { it1 -> mAdapter.removeItem(it1) }
            } else {
                itemFreeSpaceSDCard?.setCaption(if (it.freeSpaceSDCardMB == -1L) getString(R.string.not_available_sdcard) else it.freeSpaceSDCardMB.toString() + "MB")
            }
            mAdapter.updateUI()
        }
    }

    /**
     * The floating button toggles the connection: when disconnected it connects to the checked
     * radio item, otherwise it asks the view model to disconnect.
     */
    private fun handleConnection() {
        val isConnectedDevice = viewModel.isConnectedDevice()
        if (!isConnectedDevice) {
            // Each ItemRadioButton carries its BluetoothDevice as a tag (set through bindTag),
            // which is read back below.
            val device: ItemRadioButton? = radioGroup?.getSelectedItem()
            if (device == null) {
                toastLong(this, R.string.blt_dev_not_selected, Toasty.Type.INFO)
            } else {
                // On Android 12 and newer without BLUETOOTH_CONNECT the click does nothing; the
                // permission request is made in initBluetooth and initListAdapter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // A running discovery is cancelled before connecting so the scan does not run
                // alongside the connection attempt.
                if (mBtAdapter?.isDiscovering() == true) {
                    mBtAdapter?.cancelDiscovery()
                }
                val bluetoothDevice: BluetoothDevice? = device.tag as BluetoothDevice?
                viewModel.connect(bluetoothDevice!!, this)
            }
        } else {
            viewModel.disconnect(true)
        }
    }

    /**
     * Prepares Bluetooth and returns false only when the device has no Bluetooth adapter. A
     * missing permission or a disabled adapter still returns true; the list is built later by
     * onRequestPermissionsResult or by the STATE_ON broadcast.
     */
    private fun initBluetooth(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            != PackageManager.PERMISSION_GRANTED
        ) {

            // Asking for the permission ends this pass; onRequestPermissionsResult calls
            // initBluetooth again when it is granted.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                0
            )
            return true
        }
        // getDefaultAdapter returns null on hardware without Bluetooth.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBtAdapter == null) {
            toastLong(this, R.string.blt_not_support, Toasty.Type.WARNING)
            return false
        }

        // A disabled adapter triggers the system enable prompt; the paired list is only built
        // right away when Bluetooth is already on.
        if (!mBtAdapter!!.isEnabled) {
            val t = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            @Suppress("DEPRECATION")
            startActivityForResult(t, REQUEST_ENABLE_BT)
        } else
            initListAdapter()
        return true
    }

    /**
     * Listens for found devices, discovery start and finish, and adapter state changes; all of
     * them are handled in mReceiver.
     */
    private fun registerBluetooth() {
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        this.registerReceiver(mReceiver, filter)
    }

    /**
     * Asks the view model for the device status on every resume, so the status rows refresh
     * whenever the screen comes back into view.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getDeviceStatus()
    }

    /**
     * Rebuilds the adapter from the paired (bonded) devices. When a device is connected only that
     * device's row is shown; otherwise every matching paired device is listed and the stored one
     * is pre-checked and scrolled to.
     */
    private fun initListAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                0
            )
            return
        }
        // Without an adapter there is nothing to list, and the existing rows are left as they are.
        val pairedDevices = mBtAdapter?.bondedDevices ?: return
        val item = mAdapter
        // Clearing also drops any discovery rows and status rows, which is why callers reset
        // otherDeviceIndex or call enableConnecting afterwards.
        item.clear()
        val currentDevice = lastDeviceAddress()
        // The "paired devices" header is always added when anything is bonded, even if no bonded
        // name passes the filter below.
        if (pairedDevices.size > 0) {
            item.addItem(
                ItemTextView(getString(R.string.paired_devices)).setEnable(
                    false
                )
            )
            // Devices without a readable name are skipped because the filter works on the name.
            for (device in pairedDevices) {
                if (device.name == null)
                    continue
                val deviceName = device.name.lowercase()
                // With Kotlin precedence a device is kept when its name is longer than one
                // character and contains "ray", or when it contains "iro"; both checks use the
                // lowercased name.
                if (
                    device.name.length > 1 && deviceName.contains("ray") ||
                    deviceName.contains("iro")
                ) {
                    val holder = ItemRadioButton(device.name, device.address, radioGroup)
                    holder.bindTag(device)
                    // When connected, the loop stops at the stored address, so the list holds only
                    // the header and the connected device.
                    if (viewModel.isConnectedDevice()) {
                        if (device.address == currentDevice) {
                            radioGroup?.setRadioChecked(holder)
                            item.addItem(holder)
                            break
                        }
                    } else {
                        // The stored device is pre-checked so a single button press reconnects it,
                        // and its position becomes the scroll target.
                        if (device.address == currentDevice) {
                            radioGroup?.setRadioChecked(holder)
                            selectedIndex = item.addItem(holder)
                        } else {
                            item.addItem(holder)
                        }
                    }
                }
            }
        } else {
            item.addItem(
                ItemTextView(getString(R.string.no_dev_paired)).setEnable(false)
            )
        }
        // updateUI is needed after the batch of addItem calls for the RecyclerView to show the new
        // rows.
        item.updateUI()
        // scrolls to connected device
        linearLayoutManager.scrollToPositionWithOffset(selectedIndex, 0)
    }

    /**
     * Menu creation syncs the screen with the current connection state and, when RECONNECT is set,
     * starts a connection at once; this relies on bindView having already built the paired list
     * and selection.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = this.menuInflater
        inflater.inflate(R.menu.act_menu_items, menu)
        // Disconnected means selection mode (enable = true); connected means status mode.
        enableConnecting(!viewModel.isConnectedDevice())
        if (!viewModel.isConnectedDevice() &&
            intent.getBooleanExtra(RECONNECT, false)
        ) {
            handleConnection()
        }
        // The first generic menu slot becomes the help entry handled in onOptionsItemSelected.
        itemHelp = menu.findItem(R.id.menu_item1)
        itemHelp?.setIcon(R.drawable.ic_help)
        itemHelp?.setTitle(R.string.help)
        itemHelp?.setVisible(true)
        itemHelp?.setEnabled(true)

        return true
    }

    /**
     * Only the help entry has an action; every selection still returns true, so it counts as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == itemHelp?.itemId) {
            startHelpActivity(this, "setting-1")
        }
        return true
    }

    /**
     * Switches between selection mode (enable = true) and connected status mode. It does nothing
     * until scanItem exists, so it must not run before bindView.
     */
    private fun enableConnecting(enable: Boolean) {
        val item = scanItem
        if (item == null) {
            return
        }
        item.setEnabled(enable)
        item.setVisible(enable)
        // In connected mode the auto-connect switch is hidden and the list gets a bottom margin;
        // the fab icon also changes with the mode.
        binding.autoConnect.visibility = if (enable) View.VISIBLE else View.GONE
        val params = binding.recyclerView.layoutParams as ConstraintLayout.LayoutParams
        if (enable) {
            params.setMargins(0, 0, 0, 0)
        } else {
            params.setMargins(0, 0, 0, 120)
        }
        binding.recyclerView.layoutParams = params
        binding.fabConnect.setImageResource(if (enable) R.drawable.ic_bluetooth_disabled else R.drawable.ic_bluetooth_connected)
        if (enable) {
            // The first row is expected to be an ItemTextView header, which is retitled for the
            // current mode instead of adding a second header.
            val title = mAdapter.getItem(0)
            if (title != null) {
                (title as ItemTextView).setTitle(getString(R.string.paired_devices))
            } else {
                mAdapter.addItem(ItemTextView(getString(R.string.paired_devices)))
            }
            // Removes every status row; the same objects are appended again by the other branch,
            // so they keep their last captions.
            itemHeaderDivider?.let { mAdapter.removeItem(it) }
            itemHeader?.let { mAdapter.removeItem(it) }
            itemModel?.let { mAdapter.removeItem(it) }
            itemCurrentVolt?.let { mAdapter.removeItem(it) }
            itemFreeSpace?.let { mAdapter.removeItem(it) }
            itemFreeSpaceSDCard?.let { mAdapter.removeItem(it) }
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
            val title = mAdapter.getItem(0)
            if (title != null) {
                (title as ItemTextView).setTitle(getString(R.string.connected_device))
            } else {
                mAdapter.addItem(ItemTextView(getString(R.string.connected_device)))
            }
            // Status rows are appended in this fixed display order, which is independent of the
            // removal order above.
            itemHeaderDivider?.let { mAdapter.addItem(it) }
            itemHeader?.let { mAdapter.addItem(it) }
            itemModel?.let { mAdapter.addItem(it) }
            itemSerial?.let { mAdapter.addItem(it) }
            itemPartNumber?.let { mAdapter.addItem(it) }
            itemProductionDate?.let { mAdapter.addItem(it) }
            itemBattery?.let { mAdapter.addItem(it) }
            itemCurrentVolt?.let { mAdapter.addItem(it) }
            itemFreeSpace?.let { mAdapter.addItem(it) }
            // The SD-card row is only added for the RAY_MAX model; the status observer may also
            // remove it when the device reports -100.
            itemFreeSpaceSDCard?.let {
                if (DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX) mAdapter.addItem(it)
            }
            itemTemp?.let { mAdapter.addItem(it) }
            itemOffset?.let { mAdapter.addItem(it) }
            itemOEMCore?.let { mAdapter.addItem(it) }
            itemOEMVersion?.let { mAdapter.addItem(it) }
            itemOEMSerial?.let { mAdapter.addItem(it) }
        }
        mAdapter.updateUI()
    }
    /**
     * Start device discover with the BluetoothAdapter
     */
    private fun doDiscovery() {
        // Without BLUETOOTH_CONNECT on Android 12 and newer the scan is not started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // If we're already discovering, stop it
        if (mBtAdapter?.isDiscovering == true) {
            mBtAdapter?.cancelDiscovery()
        }

        // The first scan adds the "other devices" header and stores its position. Later scans keep
        // the header and remove every row after it, e.g. with 8 rows and the header at 4, c = 3
        // and position 5 is removed three times.
        if (otherDeviceIndex < 0) {
            otherDeviceIndex = mAdapter.addItem(
                ItemTextView(getString(R.string.other_devices)).setEnable(
                    false
                )
            )
        } else {
            val c = mAdapter.itemCount - otherDeviceIndex - 1
            for (i in 0 until c) {
                mAdapter.removeItem(otherDeviceIndex + 1)
            }
        }
        mAdapter.updateUI()

        // Results arrive asynchronously as ACTION_FOUND broadcasts handled in mReceiver.
        mBtAdapter?.startDiscovery()
        // Only on API levels above P is the scan checked again after 2 seconds; a warning dialog
        // with a shortcut to location settings is shown when discovery is no longer running and no
        // location provider is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            lifecycleScope.launchWhenStarted {
                delay(2000)

                // Discovery that stops right away usually means location services are off
                if (mBtAdapter?.isDiscovering != true && !checkLocationAccess()) {
                    val dialog = CustomDialog(this@ActivityBluetooth, R.string.bluetooth_error, mode = CustomDialog.DialogMode.WARNING).apply {
                        addItem(ItemTextView(getString(R.string.bluetooth_error_location)))
                        addItem(
                            ItemButtons(
                                title = getString(R.string.location_setting),
                                title2 = getString(R.string.ok),
                                listener = {
                                    if (it.id == R.id.item_btn1) {
                                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

                                    }
                                    dismiss()
                                })
                        )
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled; a provider
     * whose check throws counts as disabled.
     */
    private fun checkLocationAccess(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (_: Exception) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }
        return gps_enabled || network_enabled
    }

    /**
     * Receives the discovery and adapter-state broadcasts registered in registerBluetooth and
     * updates the list and title.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    // The permission is checked first because reading the device name and bond
                    // state below requires BLUETOOTH_CONNECT on Android 12 and newer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ActivityCompat.checkSelfPermission(
                            this@ActivityBluetooth,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    // When discovery finds a device
                    // Get the BluetoothDevice object from the Intent
                    val device = intent.getParcelableExtra<BluetoothDevice>(
                        BluetoothDevice.EXTRA_DEVICE
                    ) ?: return
                    Timber.d("device found-> name:" + device.name + "  addr: " + device.address)
                    // Discovered devices are listed only if they are not already bonded (those
                    // appear in the paired section), were not already added in this scan, have a
                    // name longer than one character, and contain "ray" or "iro".
                    if (device.name != null) {
                        if (device.name.length > 1 && device.bondState != BluetoothDevice.BOND_BONDED &&
                            !bluetoothAddr.contains(device.address) &&
                            (device.name.lowercase().contains("ray") ||
                                    device.name.lowercase().contains("iro"))
                        ) {
                            // The address is recorded before the row is added so a second
                            // broadcast for the same device is ignored.
                            bluetoothAddr.add(device.address)
                            val holder = ItemRadioButton(device.name, device.address, radioGroup)
                            holder.bindTag(device)
                            mAdapter.addItem(holder)
                            mAdapter.updateUI()
                        }
                    }
                }
                // The title shows the scan state: the scan title while discovery runs and the
                // normal title once it ends.
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    setTitle(R.string.title_activity_connection_activity)
                    bluetoothAddr.clear()
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    setTitle(R.string.title_activity_connection_scan)
                    bluetoothAddr.clear()
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val n = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    // State changes can arrive before bindView has created the adapter, in which
                    // case there is nothing to rebuild.
                    if (!this@ActivityBluetooth::mAdapter.isInitialized) {
                        return
                    }
                    when (n) {
                        // When Bluetooth comes on (for example after the enable prompt), the
                        // paired list is built and a scan starts right away.
                        BluetoothAdapter.STATE_ON -> {
                            initListAdapter()
                            doDiscovery()
                        }
                        // Turning Bluetooth off, or an error state, closes the screen.
                        BluetoothAdapter.STATE_OFF -> onBackPressed()
                        BluetoothAdapter.ERROR -> {
                            toastLong(
                                this@ActivityBluetooth,
                                getString(R.string.internal_error_msg, getString(R.string.bluetooth_error)),
                                Toasty.Type.ERROR
                            )
                            onBackPressed()
                        }
                        else -> {}
                    }
                }
                else -> Timber.d(intent.action)
            }
        }
    }

    /**
     * Back always finishes this activity, and the code above also calls it to close the screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The receiver is registered on every start and unregistered on every stop, so broadcasts are
     * only handled while the screen is visible.
     */
    override fun onStart() {
        registerBluetooth()
        super.onStart()
    }

    override fun onStop() {
        // Discovery is cancelled only when the permission allows it; the receiver is unregistered
        // in every case to pair with registerBluetooth in onStart.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            mBtAdapter?.cancelDiscovery()
        }
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver)
        super.onStop()
    }

    /**
     * A declined enable request closes the screen; a successful one needs no handling here because
     * the STATE_ON broadcast rebuilds the list.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ENABLE_BT -> {
                if (resultCode != Activity.RESULT_OK) {
                    Timber.w("act blt onActivityResult can not turn on blt.")
                    onBackPressed()
                }
            }
            else -> Timber.e("act blt onActivityResult with unknown request")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Maps the pack voltage to a percentage with a step table, then uses the device's reported
     * battery value when it lies within 10 points of that estimate. Example: volt 7.35 falls in
     * the "<= 7.4" step, giving "53"; a reported battery of 50 differs by 3, so "50" is returned,
     * while a reported 70 would return "53".
     */
    private fun getBatteryStatus(volt: Float, battery: Int): String {
        val status: String
        // The branches are checked in ascending order, so each step covers the range above the
        // previous threshold up to its own, and anything at or below 6 maps to "0".
        status = when {
            volt <= 6 -> "0"
            volt <= 6.2 -> "1"
            volt <= 6.4 -> "2"
            volt <= 6.6 -> "3"
            volt <= 6.8 -> "13"
            volt <= 6.9 -> "17"
            volt <= 7.0 -> "22"
            volt <= 7.1 -> "30"
            volt <= 7.2 -> "39"
            volt <= 7.3 -> "46"
            volt <= 7.4 -> "53"
            volt <= 7.5 -> "57"
            volt <= 7.6 -> "62"
            volt <= 7.7 -> "68"
            volt <= 7.8 -> "74"
            volt <= 7.9 -> "79"
            volt <= 8.0 -> "84"
            volt <= 8.1 -> "89"
            volt <= 8.2 -> "94"
            volt <= 8.3 -> "97"
            else -> "100"
        }
        // Above the top step the value is always "100" and the reported battery value is ignored.
        if (volt > 8.3) {
            return status
        }
        // toIntOrZero turns the table string back into a number for the comparison; the result is
        // still a string that the caller suffixes with "%".
        return if (kotlin.math.abs(battery - status.toIntOrZero()) < 10) battery.toString() else status
    }

    /**
     * The last connected device address is read from and written to the "address" preference; it
     * is used to pre-check a device and to detect a change of device on connect.
     */
    private fun lastDeviceAddress(): String {
        return Prefs.getString("address", "")
    }

    private fun storeDeviceAddress(address: String) {
        Prefs.putString("address", address)
    }

    /**
     * The bottom bar's scan entry starts a new discovery; all other items are reported as handled
     * without an action.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_scan) {
            doDiscovery()
        }
        return true
    }

    /**
     * Handles the BLUETOOTH_CONNECT request made in initBluetooth and initListAdapter.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A single denied entry is enough to show the warning. Otherwise initBluetooth runs again
        // so the adapter check and the list building happen.
        val permissionNotGranted = grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        if (permissionNotGranted) {
            showWarningDialog()
        } else {
            initBluetooth()
        }
    }

    /**
     * Shows a dialog explaining that the permission is needed; its button opens this app's
     * settings page and then closes the screen.
     */
    private fun showWarningDialog() {
        val dialog = CustomDialog(this@ActivityBluetooth, R.string.permission_error, mode = CustomDialog.DialogMode.ALERT).apply {
            addItem(ItemTextView(getString(R.string.allow_app_permissions)))
            addItem(
                ItemButtons(
                    title = getString(R.string.ok),
                    listener = {
                        if (it.id == R.id.item_btn1) {
                            // If no activity handles the app-details settings page, the general
                            // application list in settings is opened instead.
                            try {
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.parse("package:$packageName")
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                val intent =
                                    Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                                startActivity(intent)
                            }
                            dismiss()
                            finish()
                        }
                    },
                )
            )
        }
        dialog.show()
    }
}
