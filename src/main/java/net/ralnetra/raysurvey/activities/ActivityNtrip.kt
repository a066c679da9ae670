/*
 * Lets the user pick and edit an NTRIP caster profile, fetch its mount points and connect or
 * disconnect through the shared NtripService instance. onCreate leaves at once if no Bluetooth
 * device is connected; otherwise initItems builds the form rows in a DataAdapter and
 * refreshProfiles fills them from the selected profile. A fetched source table fills the mount
 * point spinner, and connect reads every field, initializes the service and starts the connection
 * while device info is sent in the background. The NtripResponse callbacks dismiss the progress
 * dialog and relabel the action button, and a successful connection saves the config and closes
 * the screen.
 */
package net.ralnetra.raysurvey.activities

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gnss.ralnetra.com.ntrip.NtripResponse

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.api.VolleyHelper
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.databinding.ActivityNtripBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

/**
 * Acts as click listener for the Connect/Back button row, as NtripResponse receiver for connection
 * events and as OnIroStatusReceived receiver for device status.
 */
class ActivityNtrip : AppCompatActivity(), View.OnClickListener, NtripResponse, OnIroStatusReceived {
    /**
     * Intent extra keys read in onCreate; a non-empty MOUNTPOINT triggers an automatic connect.
     */
    companion object {
        const val MOUNTPOINT = "mount_point"
        const val LAST_LAT = "last_lat"
        const val LAST_LON = "last_lon"
        const val LICENSE_INFO = "license_info"
    }

    private lateinit var mAdapter: DataAdapter
    private lateinit var mNtripService: NtripService

    private lateinit var itemProfile:ItemSpinner
    private lateinit var itemIp: ItemEditText
    private lateinit var itemPort: ItemEditText
    private lateinit var itemUser: ItemEditText
    private lateinit var itemPass: ItemEditText

    private lateinit var itemMount: ItemSpinner
    private lateinit var itemGga: ItemSpinner
    private lateinit var itemAction: ItemButtons
    private var itemSetting: MenuItem? = null
    private var itemHelp: MenuItem? = null
    private lateinit var progressDialog: CustomProgressDialog
    private lateinit var binding: ActivityNtripBinding
    /**
     * Sent to the service as the client identity; onDeviceStatusReceived overwrites it once a
     * device status arrives.
     */
    private var deviceSerialNumber = "RalnetraNTRIPClient"
    /**
     * Filled from the LICENSE_INFO extra, or "UNKNOWN" when it is absent, and passed to
     * VolleyHelper.sendDeviceInfo on each connect.
     */
    private var deviceLicenseInfo = ""
    /**
     * Last known position from the intent extras, defaulting to 0.0, also passed with the device
     * info.
     */
    private var lastLat = 0.0
    private var lastLon = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNtripBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        title = getString(R.string.menu_action_top_correction)


        // The early return leaves every lateinit field unset, so nothing after this point may run
        // when Bluetooth is down.
        if (!MyBluetoothService.isBltConnected()) {
            GeneralMessages.toastLong(
                this,
                R.string.disconnect_ant_msg,
                Toasty.Type.WARNING
            )
            onBackPressed()
            return
        }

        setSupportActionBar(binding.toolbarTop.root)
        binding.toolbarTop.root.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        binding.toolbarTop.root.setNavigationOnClickListener {
            onBackPressed()
        }

        mAdapter = DataAdapter()

        binding.recyclerView.setHasFixedSize(true)
        //use a linear layout manager
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = mLayoutManager
        //specify an adapter
        binding.recyclerView.adapter = mAdapter

        // The service is shared, so its status, profiles and current settings may already come
        // from an earlier connection.
        mNtripService = NtripService.getInstance(this)

        //init progress dialog
        progressDialog = CustomProgressDialog(this)
        progressDialog.setStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCancelable(false)
        initItems()

        // Read after initItems so the auto-connect below can overwrite the mount spinner that
        // initItems filled.
        val mountPoint = intent.getStringExtra(MOUNTPOINT)
        lastLat = intent.getDoubleExtra(LAST_LAT, 0.0)
        lastLon = intent.getDoubleExtra(LAST_LON, 0.0)
        deviceLicenseInfo = intent.getStringExtra(LICENSE_INFO) ?: "UNKNOWN"

        // status 2: disconnected
        if (mNtripService.status == 2) {
            // Replaces the spinner entries with just the passed mount point, so connect picks that
            // name from index 0. The 500 ms delay runs on the main thread, and the
            // finishing/destroyed check keeps it from connecting after the screen has closed.
            if (mountPoint != null && mountPoint.isNotEmpty()) {
                itemMount.strings = arrayOf(mountPoint)
                CoroutineScope(Dispatchers.Main).launch {
                    delay(500)
                    if (!isFinishing && !isDestroyed) connect()
                }
            }
        }

    }


    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * network gives false.
     */
    private fun isNetworkConnected(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected)  //Check if network is connected
            return true
        return false
    }

    /**
     * Registration with ApplicationManager spans only the started period, from onStart until
     * onStop.
     */
    override fun onStart() {
        ApplicationManager.register(this)
        super.onStart()
    }

    override fun onStop() {
        ApplicationManager.unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // After 100 ms, asks the connected Bluetooth device for its status. An IOException from
        // the write is swallowed, so a failed request leaves the screen unchanged.
        Handler().postDelayed({
            try {
                if (MyBluetoothService.getInstance().isConnected) {
                    val s = "status"
                    MyBluetoothService.getInstance().writeData(s.toByteArray(), 12)

                }
            } catch (e: IOException) {
            }
        }, 100)
        // Without a network, only a sound plays; the screen stays usable.
        if (!isNetworkConnected()) {
            SoundUtils.play(this, 2)
        }
    }

    /**
     * Reuses the generic two-item menu, turning the first item into the profile list (settings)
     * and the second into help. It keeps both so onOptionsItemSelected can match their ids.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)

        //set All menu items
        val m1 = menu.findItem(R.id.menu_item1)
        m1.setIcon(R.drawable.ray_edit_white)
        m1.title = getString(R.string.settings)
        m1.isVisible = true
        m1.isEnabled = true
        itemSetting = m1

        val menuItem2 = menu.findItem(R.id.menu_item2)
        menuItem2.setIcon(R.drawable.ic_help)
        menuItem2.title = getString(R.string.help)
        menuItem2.isVisible = true
        menuItem2.isEnabled = true
        itemHelp = menuItem2

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when {
            // Builds one checkbox row per profile, each followed by a divider, and appends a
            // New/Delete/Cancel button row as the last dialog item.
            itemSetting != null && id == itemSetting!!.itemId -> {
                val dialog = CustomDialog(this, R.string.ntrip_profile_list)
                val profiles = mNtripService.profileNames
                for (i in profiles.indices) {
                    dialog.addItem(ItemCheckBox(profiles[i]))
                    dialog.addItem(ItemDivider())
                }
                dialog.addItem(
                    ItemButtons(getString(R.string.new1),
                        getString(R.string.delete),
                        getString(R.string.cancel),
                        View.OnClickListener { v ->
                            if (v!!.id == R.id.item_btn1) { //add new
                                showAddProfileDialog()
                                dialog.dismiss()
                            } else if (v!!.id == R.id.item_btn2) { //delete
                                val selected = ArrayList<String>()
                                // Stops before the last item, the button row, and the type check
                                // skips dividers. With two profiles the dialog holds 5 items (cb,
                                // div, cb, div, buttons), so indices 0..3 are scanned.
                                for (i in 0 until dialog.itemCount - 1) {
                                    val item = dialog.getItem(i)
                                    if (item != null && item is ItemCheckBox) {
                                        val cb = item as ItemCheckBox
                                        if (cb.isChecked) selected.add(cb.title)
                                    }
                                }
                                // The dialog stays open when deletion is refused, so the user can
                                // change the selection.
                                if (deleteProfiles(selected))
                                    dialog.dismiss()
                            } else { // cancel

                                dialog.dismiss()
                            }
                        })
                )
                dialog.show()
            }
            itemHelp != null && id == itemHelp!!.itemId -> startHelpActivity(this , "help-survey-rtk")

        }
        return true
    }

    /**
     * Refuses an empty selection and refuses deleting every profile, so at least one profile
     * always remains. With three profiles and all three checked, it shows a warning and returns
     * false. On success it reloads the profile spinner and form.
     */
    private fun deleteProfiles(selected: ArrayList<String>): Boolean {
         if (selected.size == 0) {
             GeneralMessages.toastShort(this, R.string.item_not_selected, Toasty.Type.INFO)
             return false
        }
        val allCount = mNtripService.profileNames.size
        if (selected.size == allCount) {
            GeneralMessages.toastShort(this, R.string.can_not_delete_all_profiles, Toasty.Type.WARNING)
            return false
        }
        mNtripService.deleteProfiles(selected, this)
        refreshProfiles()
        return true
    }


    /**
     * The name is checked before adding: empty text and an exact existing name are both rejected.
     * On these paths return@OnClickListener skips dismiss, keeping the dialog open for correction,
     * while Cancel falls through to dismiss.
     */
    private fun showAddProfileDialog() {

        val dialogAdd = CustomDialog(this, R.string.add)
        val newPrName = ItemEditText(getString(R.string.profile_name), "")
        dialogAdd.addItem(newPrName)
        dialogAdd.addItem(
            ItemButtons(getString(R.string.add), getString(R.string.cancel),
                View.OnClickListener { v ->
                    if (v!!.id == R.id.item_btn1) {
                        val str = newPrName.text
                        if (str == null || str!!.length == 0) {
                            GeneralMessages.toastShort(
                                this,
                                R.string.please_insert_profile_name,
                                Toasty.Type.INFO
                            )
                            return@OnClickListener
                        }
                        val allNames = mNtripService.profileNames
                        if (allNames.contains(str)) {
                            GeneralMessages.toastShort(
                                this,
                                R.string.this_name_already_exists,
                                Toasty.Type.INFO
                            )
                            return@OnClickListener
                        }

                        mNtripService.addProfile(str, this)
                        refreshProfiles()
                    }
                    dialogAdd.dismiss()
                })
        )
        dialogAdd.show()

    }



    /**
     * Selects the service's current profile by name, falling back to index 0 when that name is not
     * in the list. It then refills the form from that position.
     */
    private fun refreshProfiles() {
        val profileNames = mNtripService.profileNames
        itemProfile.strings = profileNames
        val selectedProfileName = mNtripService.profileName
        var selectPrPos = 0
        for (i in profileNames.indices) {
            if (profileNames[i] == selectedProfileName) {
                selectPrPos = i
                break
            }
        }
        itemProfile.selectedIndex = selectPrPos
        updateProfileItems(selectPrPos)

    }


    /**
     * Overwrites every field with the stored profile values and resets the GGA spinner to the
     * profile's mode index. The mount point is shown only when the service is connected with this
     * same profile. Otherwise it is a single empty entry, which makes connect refuse until a
     * source table is fetched.
     */
    private fun updateProfileItems(selectedPrPos: Int) {
        val p = mNtripService.getProfile(selectedPrPos)
        itemIp.text = p.ip
        itemPort.text = "" + p.port
        itemUser.text = p.user
        itemPass.text = p.pass
        itemGga.setStrings(
            arrayOf<String>(
                getString(R.string.continuous),
                getString(R.string.first_time),
                getString(R.string.disable)
            ),
            p.gga
        )
        // Matching is by profile name, so switching the spinner to another profile blanks the
        // mount even while connected.
        if (mNtripService.isConnected && mNtripService.profileName == p.profileName) {
            itemMount.strings = arrayOf<String>(mNtripService.mountPoint)
        } else {
            itemMount.strings = arrayOf<String>("")
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The rows appear in the order they are added: profile, IP+port, user+password, GGA, mount,
     * fetch button, action buttons. The initial values come from the service's current settings,
     * but the closing refreshProfiles call overwrites them with the selected profile's values.
     */
    private fun initItems() {
        var name = getString(R.string.profile_name)
        var entries = mNtripService.profileNames

        // Choosing another profile immediately replaces the IP, port, credentials, GGA mode and
        // mount point shown.
        itemProfile = ItemSpinner(name, entries, 0, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateProfileItems(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        name = getString(R.string.ntrip_ip)
        var value = mNtripService.ip
        itemIp = ItemEditText(name, value)
        // Phone-class input gives a numeric keypad that still allows dots for dotted IP addresses.
        itemIp.inputType = InputType.TYPE_CLASS_PHONE
        name = getString(R.string.ntrip_port)
        value = "" + mNtripService.port
        itemPort = ItemEditText(name, value)
        itemPort.inputType = InputType.TYPE_CLASS_NUMBER
        name = "" + getText(R.string.ntrip_mount_point).toString()

        entries = arrayOf<String>(mNtripService.mountPoint)
        itemMount = ItemSpinner(name, entries)
        name = "" + getText(R.string.ntrip_gga_mode).toString()

        entries = arrayOf<String>(
            getString(R.string.continuous),
            getString(R.string.first_time),
            getString(R.string.disable)
        )
        val selectedItemPos = mNtripService.modeGGA
        // The mode index doubles as the spinner position, so the three entries must stay in this
        // order to match stored GGA modes.
        itemGga = ItemSpinner(name, entries, selectedItemPos, object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // a change made while not disconnected applies only after reconnecting
                if (mNtripService.status != 2) {
                    GeneralMessages.toastLong(
                        this@ActivityNtrip,
                        R.string.to_apply_reconnect,
                        Toasty.Type.WARNING
                    )
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
        name = getString(R.string.username)
        value = mNtripService.username
        itemUser = ItemEditText(name, value)
        name = getString(R.string.password)
        value = mNtripService.password
        itemPass = ItemEditText(name, value)
        itemPass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
        itemPass.imeOptions = 6
        name = "" + getString(R.string.get_mountpoint)
        // This button row has its own lambda, so its clicks do not reach onClick.
        val itBtn = ItemButtons(name) {
            mountPoint()
        }
        // status: 0 connected, 1 connecting, 2 disconnected
        val status = mNtripService.status
        // Any status outside 0..2 leaves the first button without a label.
        value = when (status) {
            0 -> getString(R.string.disconnect)
            1 -> getString(R.string.connecting)
            2 -> getString(R.string.connect)
            else -> null
        }
        name = "" + getString(R.string.back)
        // Passing this routes both buttons to onClick, where item_btn1 is the action and item_btn2
        // is Back.
        itemAction = ItemButtons(value, name, this)
        mAdapter.addItem(itemProfile)
        mAdapter.addItem(Item2Columns(itemIp, itemPort))
        mAdapter.addItem(Item2Columns(itemUser, itemPass))
        mAdapter.addItem(itemGga)
        mAdapter.addItem(itemMount)
        mAdapter.addItem(itBtn)
        mAdapter.addItem(itemAction)
        mAdapter.notifyDataSetChanged()
        refreshProfiles()
    }


    /**
     * Validates only IP and port, since a source table request needs no credentials. The mount
     * spinner is blanked and the progress dialog shown while the request runs.
     */
    private fun mountPoint() {
        if (!checkFields(true)) return
        val ip = itemIp.text.trim()
        val port = (itemPort.text.trim().toIntOrNull() ?: 0)
        // A null table means the server could not be reached. Otherwise the spinner lists every
        // source name and preselects the profile's saved mount point. For example, if the names
        // are [A, B, C] and the saved mount is C, index 2 is selected; if the saved mount is
        // missing, index 0 is selected.
        mNtripService.getMountPoints(ip, port) { sourceTable ->
            if (sourceTable == null) {
                GeneralMessages.toastLong(
                    this,
                    R.string.could_not_conn_server,
                    Toasty.Type.WARNING
                )
            } else {
                val mounts = ArrayList<String>()
                val srcs = sourceTable.srcs
                for (src in srcs) {
                    mounts.add(src.name)
                }
                var selected = 0
                itemMount.strings = mounts.toTypedArray<String>()
                mAdapter.notifyDataSetChanged()
                if (mounts.size > 0) {
                    val indx = mounts.indexOf(mNtripService.profileMountPoint)
                    selected = if (indx != -1) indx else 0
                    itemMount.selectedIndex = selected

                }
            }
            // Reached on both branches, so the dialog never stays up after a reply.
            progressDialog.dismiss()
        }
        itemMount.strings = (arrayOf<String>(""))
        mAdapter.notifyDataSetChanged()
        progressDialog.setMessage(getString(R.string.connecting_to, itemIp.text))
        progressDialog.justShow()

    }

    /**
     * Checks run in a fixed order — credentials (connect only), IP, then port — and stop at the
     * first failure, showing a single warning. All values are trimmed first, so whitespace-only
     * input counts as empty.
     */
    private fun checkFields(forSourceTable: Boolean): Boolean {
        val ip = itemIp.text.trim()
        val port = itemPort.text.trim()
        val user = itemUser.text.trim()
        val pass = itemPass.text.trim()
        if (!forSourceTable && (user.isEmpty() || pass.isEmpty())) {
            GeneralMessages.toastLong(
                this,
                R.string.please_enter_user_pass,
                Toasty.Type.WARNING
            )
            return false
        }
        if (!Validator.validateIP(ip)) {
            GeneralMessages.toastLong(this, R.string.please_corrcet_ip_address, Toasty.Type.WARNING)
            return false
        }
        if (!Validator.validatePort(port)) {
            GeneralMessages.toastLong(this, R.string.please_corrcet_port, Toasty.Type.WARNING)
            return false
        }
        return true
    }


    override fun onClick(v: View?) {
        val id = v!!.id
        // Taps while status is 1 (connecting) are ignored, so a second connect cannot start during
        // a pending attempt.
        if (id == R.id.item_btn1) {
            // status: 0 connected, 1 connecting, 2 disconnected
            when (mNtripService.status) {
                0 -> disconnect()
                1 -> { }
                2 -> connect()
            }
            return
        }
        if (id == R.id.item_btn2) {
            onBackPressed()
        }
    }

    /**
     * Refuses when the first mount entry is blank, which is the placeholder set by
     * updateProfileItems and mountPoint, so a source table or passed mount point is required. It
     * then validates all fields.
     */
    private fun connect() {
        val mountPoints = itemMount.strings
        if (mountPoints == null || mountPoints.isEmpty() || mountPoints[0].isEmpty()) {
            GeneralMessages.toastLong(
                this,
                R.string.select_mountpoint_first,
                Toasty.Type.WARNING
            )
            return
        }

        if (!checkFields(false)) return

        progressDialog.setMessage(getString(R.string.connecting_to, itemIp.text))
        progressDialog.justShow()
        val pName = itemProfile.selectedValue
        val user = itemUser.text.trim()
        val pass = itemPass.text.trim()
        val ip = itemIp.text.trim()
        // A port that is not an integer falls back to 0.
        val port = itemPort.text.trim().toIntOrNull() ?: 0
        val selectedGGA = itemGga.selectedIndex

        // The same selected mount is stored in the service settings and passed to connect.
        val selectedMount = mountPoints[itemMount.selectedIndex]
        mNtripService.initialize(
            pName,
            user,
            pass,
            ip,
            port,
            selectedGGA,
            selectedMount,
            deviceSerialNumber
        )
        mNtripService.connect(mountPoints[itemMount.selectedIndex])
        // This is only an interim label; the connection callbacks set the final text.
        itemAction.text1 = getString(R.string.connecting)
        mAdapter.notifyDataSetChanged()
        // Device info is sent on the IO dispatcher as soon as the attempt starts, whatever its
        // outcome.
        CoroutineScope(Dispatchers.IO).launch {
            VolleyHelper.sendDeviceInfo(
                this@ActivityNtrip,
                itemUser.text.trim(),
                deviceSerialNumber,
                deviceLicenseInfo,
                lastLat,
                lastLon
            )
        }

    }

    /**
     * Dismisses any pending progress dialog and resets the button right away, without waiting for
     * onNtripConnectionClosed.
     */
    private fun disconnect() {
        if (progressDialog.isShowing) progressDialog.dismiss()
        mNtripService.disconnect(false)
        itemAction.text1 = getString(R.string.connect)
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Shows the service's own error text and resets the button so the user can retry.
     */
    override fun onNtripConnectionError(errCode: Int, errStr: String) {
        progressDialog.dismiss()
        GeneralMessages.toastLong(this, errStr, Toasty.Type.ERROR)
        itemAction.text1 = getString(R.string.connect)
        mAdapter.notifyDataSetChanged()

    }

    /**
     * The service can close the connection at any time, so the dialog is dismissed only if it is
     * showing.
     */
    override fun onNtripConnectionClosed() {
        if (progressDialog.isShowing) progressDialog.dismiss()
        itemAction.text1 = getString(R.string.connect)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Config is saved only after a successful connection, so only settings that actually connected
     * are kept. The screen then closes.
     */
    override fun onNtripConnectionEstablished() {
        progressDialog.dismiss()
        GeneralMessages.toastLong(
            this,
            R.string.success_ntrip_connect,
            Toasty.Type.SUCCESS
        )
        itemAction.text1 = getString(R.string.disconnect)
        mAdapter.notifyDataSetChanged()
        mNtripService.saveConfig(this)
        onBackPressed()
    }

    /**
     * Correction data is not used on this screen.
     */
    override fun onNtripStreamReceived(bytes: ByteArray) {
    }

    /**
     * Runs for every status message, so the identity follows the latest status received. A null
     * status or serial gives the literal text "Ralnetra-null" from the string template.
     */
    override fun onDeviceStatusReceived(deviceStatus: IroDeviceStatus?) {
        // A null status or serial gives the literal text "Ralnetra-null" from the string template.
        deviceSerialNumber = "Ralnetra-${deviceStatus?.serial}"
    }

    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
    }

    override fun onOperationConfigReceived(operationConfig: OperationConfig?) {
    }


}
