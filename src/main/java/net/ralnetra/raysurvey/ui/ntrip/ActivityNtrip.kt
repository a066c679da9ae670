/*
 * Runs the NTRIP correction screen: a settings page where the user picks a profile, caster
 * address, port, credentials, GGA mode and mount point, and a status page shown while the
 * correction stream is connected. The view model holds the connection and the stored profiles.
 * This activity reads and checks the form, asks the view model for the caster's source table, then
 * starts the stream through NtripService or, when the device modem mode is chosen, through the
 * view model directly. Progress comes back as separate LiveData streams (connecting, established,
 * connected, error, disconnected). Their observers swap the button icon, dismiss the progress
 * dialog, cancel the 25-second timeout job and switch pages, and they rely on initItems having
 * filled the lateinit form items first.
 */
package net.ralnetra.raysurvey.ui.ntrip

import android.app.ProgressDialog
import android.content.Intent
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import gnss.ralnetra.com.ntrip.NtripState
import gnss.ralnetra.com.ntrip.SourceTable
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.ActivityNtripBinding
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.ui.dialogs.basestation.BaseStationDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.caster.CasterSelectionDialog
import net.ralnetra.raysurvey.ui.dialogs.caster.CasterSelectionDialog.Companion.Caster
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.ui.main.DeviceState.DeviceModel
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemSwitchButton
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import java.util.Locale

/**
 * Hilt entry point that also listens to the bottom app bar, which routes mount point and profile
 * actions through onMenuItemClick.
 */
@AndroidEntryPoint
class ActivityNtrip : Hilt_ActivityNtrip<ActivityNtripBinding>(
    R.string.menu_action_top_correction,
    ActivityNtripBinding::inflate
), Toolbar.OnMenuItemClickListener {

    /**
     * Mount point spinner whose entries are set by setSourceTable in the same order as sourceList,
     * so its selectedIndex is used directly as an index into sourceList when connecting.
     */
    lateinit var itemMount: ItemSpinner
    lateinit var mAdapter: DataAdapter
    /**
     * Non-null only while the caster picker is open, so a second tap on the IP field icon does not
     * open another copy; the dialog's dismiss callback sets it back to null.
     */
    private var casterDialog: CasterSelectionDialog? = null
    private lateinit var menuItemProfile: MenuItem
    private lateinit var menuItemSourceTable: MenuItem
    private lateinit var menuItemBaseStation: MenuItem
    /**
     * Non-null while the base station dialog is showing; its dismiss callback clears it so the
     * menu item can open it again.
     */
    var baseStationDialogFragment: BaseStationDialogFragment? = null
    /**
     * Shown cancelable while a source table is fetched and not cancelable while connecting; the
     * state observers, setSourceTable, the timeout job and onPause dismiss it.
     */
    private lateinit var progressDialog: CustomProgressDialog

    lateinit var itemIp: ItemEditText
    lateinit var itemPort: ItemEditText
    lateinit var itemResetRtk: ItemSwitchButton
    private lateinit var itemUser: ItemEditText
    private lateinit var itemPass: ItemEditText
    private lateinit var itemGga: ItemSpinner
    private lateinit var itemProfile: ItemSpinner
    private lateinit var itemAutoReconnect: ItemSwitchButton
    private lateinit var itemCommunicationMode: ItemSpinner
    internal val viewModel: NtripViewModel by viewModels()

    /**
     * Updated by the observer registered in onResume; mountPoint refuses to fetch a source table
     * while this is false unless the device modem is used.
     */
    private var isConnectedToInternet: Boolean = false
    /**
     * Set only by a user tap that calls connect, and cleared by the next connected, error or
     * disconnected event, so the success toast, page switch and RTK reset run once per tap rather
     * than on every later connected update.
     */
    private var startConnect: Boolean = false
    /**
     * Last known position passed in through the LAST_LAT and LAST_LON extras, defaulting to 0.0;
     * it is sent with the device info after a connect.
     */
    private var lastLat = 0.0
    private var lastLon = 0.0
    private var deviceLicenseInfo: String = ""
    private var deviceModemSelected: Boolean = false
    /**
     * Latest satellite count from satelliteState; while it is 0 the connect button only shows a
     * no-satellite toast.
     */
    private var numSatsUsed = 0
    /**
     * Read fresh on each access, so it follows the KEY_IS_INTERNAL_4G preference that connect
     * rewrites from the mode spinner. It can only be true on a RAY_MAX device; when true, connect
     * uses viewModel.connect instead of NtripService and the phone's internet warning is skipped.
     */
    private val isDeviceModem: Boolean
        get() {
            return if (DeviceState.deviceModel == DeviceModel.RAY_MAX)
                Prefs.getBoolean("KEY_IS_INTERNAL_4G", false)
            else
                false
        }

    /**
     * Page shown last time; isViewChanged compares against it so switchView can tell a real page
     * change from a repeated call.
     */
    private var oldPage: NtripPage = NtripPage.Settings
    private var newPage: NtripPage = NtripPage.Settings

    /**
     * Mount point stored in the selected profile, used by setSourceTable as a fallback selection
     * when the view model's profile mount point is not in the fetched table.
     */
    private var selectedMountPoint: String = ""
    private var itemHelp: MenuItem? = null
    /**
     * Sources from the last fetched table; it is emptied on a profile change or page change, and
     * connect refuses to go on while it is empty, so a new table has to be fetched first.
     */
    private var sourceList: List<SourceTable.Source> = ArrayList()
    /**
     * The 25-second connect timeout; every state event and every button tap cancels it.
     */
    private var jobConnect: Job? = null
    private var jobSetPasswordVisible: Job? = null

    /**
     * Filled from iroDeviceStatus and used to report device info by serial when
     * DeviceState.deviceId is empty.
     */
    private var partNumber: String = ""
    private var serialNumber: String = ""

    /**
     * Exits with an error toast before any lateinit field is assigned when no device is connected;
     * otherwise it builds the list, the form items and the observers, in that order.
     */
    override fun bindView() {
        if (!viewModel.isConnectedDevice()) {
            toastLong(this, R.string.disconnect_ant_msg, Toasty.Type.ERROR)
            onBackPressed()
            return
        }
        mAdapter = DataAdapter()

        binding.bottomAppBar.setOnMenuItemClickListener(this)
        menuItemProfile = binding.bottomAppBar.menu.findItem(R.id.menu_profiles)
        menuItemSourceTable = binding.bottomAppBar.menu.findItem(R.id.menu_mount_point)
        // This item has its own listener that returns true, so the click is consumed here before
        // the bottom bar's onMenuItemClick receives it.
        menuItemBaseStation = binding.bottomAppBar.menu.findItem(R.id.menu_base_station)
            .setOnMenuItemClickListener {

                // Only one dialog instance at a time; the callback passed in clears the reference
                // when the dialog goes away.
                if (baseStationDialogFragment == null) {
                    baseStationDialogFragment = BaseStationDialogFragment {
                        baseStationDialogFragment = null
                    }
                    baseStationDialogFragment?.show(supportFragmentManager, "base_station_dialog")
                }
                true
            }

        binding.recyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = llm
        binding.recyclerView.adapter = mAdapter
        progressDialog = CustomProgressDialog(this)
        progressDialog.setStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCancelable(true)

        initItems()

        lastLat = intent.getDoubleExtra(LAST_LAT, 0.0)
        lastLon = intent.getDoubleExtra(LAST_LON, 0.0)
        deviceLicenseInfo = intent.getStringExtra(LICENSE_INFO) ?: "UNKNOWN"

        // Until a source table is fetched, the spinner shows only the view model's current source
        // name, or an empty entry when it has none.
        itemMount.setStrings(arrayOf(viewModel.getSource()?.name ?: ""))

        viewModel.satelliteState.observe(this, {
            numSatsUsed = it.numSatsUsed
        })

        viewModel.iroDeviceStatus.observe(this, {
            partNumber = it.partNumber
            serialNumber = it.serial
        })

        // Acts on the current NTRIP status: disconnects when connected or established, asks the
        // user to wait while connecting, and starts a connection from the disconnected or error
        // state.
        binding.fabConnect.setOnClickListener {

            // Any pending timeout is cancelled first, so the new action starts a fresh 25-second
            // window.
            jobConnect?.cancel()

            val ntripStatus = viewModel.getStatus()

            // Clearing startConnect means the events caused by this disconnect are not treated as
            // the result of a user connect.
            if (ntripStatus == NtripState.Established || ntripStatus is NtripState.Connected) {
                startConnect = false
                disconnect()

            } else if (ntripStatus == NtripState.Connecting) {

                toastShort(
                    this@ActivityNtrip,
                    R.string.please_wait_and_try_again,
                    Toasty.Type.INFO
                )

            } else if (ntripStatus is NtripState.Disconnected ||
                ntripStatus is NtripState.Error
            ) {

                // A connection is refused while no satellites are in use; the user only gets an
                // error toast.
                if (numSatsUsed == 0)
                    toastShort(
                        this@ActivityNtrip,
                        R.string.no_satellite_exist,
                        Toasty.Type.ERROR
                    )

                else {
                    startConnect = true
                    connect()
                }
            }
        }

        // The icon is derived from the status at creation, so reopening the screen during a live
        // connection shows the connected icon straight away.
        binding.fabConnect.setImageResource(
            when (viewModel.getStatus()) {
                is NtripState.Connected -> R.drawable.ic_sync
                NtripState.Established, NtripState.Connecting -> R.drawable.connecting
                is NtripState.Disconnected,
                is NtripState.Error,
                -> R.drawable.ic_sync_disabled
            }
        )

        // Fires for each connected update, so the data counter and labels refresh on every update,
        // while the first-time work is guarded by startConnect.
        viewModel.ntripStateConnected.observe(this, {
            jobConnect?.cancel()
            progressDialog.dismiss()
            binding.fabConnect.isEnabled = true

            if (startConnect) {
                switchView(true)
                binding.fabConnect.setImageResource(R.drawable.ic_sync)

                toastShort(
                    this@ActivityNtrip,
                    R.string.success_ntrip_connect,
                    Toasty.Type.SUCCESS
                )

                // launchWhenStarted runs resetRtkOnExit only once the activity is at least
                // started.
                lifecycleScope.launchWhenStarted {
                    resetRtkOnExit()
                }
                startConnect = false

            }

            // Shows the running byte total with a B suffix, for example 2048 becomes "2048B".
            binding.txtDataReceived.text = "${it.totalDataSize}B"
            binding.connectionIcon.setImageResource(
                if (isDeviceModem) R.drawable.ic_device
                else R.drawable.ic_controller
            )
            binding.txtStatus.text =
                if (isDeviceModem)
                    getString(R.string.device_connected)
                else
                    getString(R.string.controller_connected)

            binding.connectionCard.setCardBackgroundColor(
                ContextCompat.getColor(this, R.color.network_green)
            )
            binding.fabConnect.setImageResource(R.drawable.ic_sync)
            // Uppercasing with Locale.ENGLISH keeps the result the same on every device locale; a
            // Turkish locale, for example, would turn "i" into a dotted capital.
            binding.txtMountPoint.text = (viewModel.getSource()?.name
                ?: getString(R.string.unknown)).uppercase(Locale.ENGLISH)
            // Falls back to the view model's baselineFormat when there is no current source.
            binding.txtProtocol.text = viewModel.getSource()?.format ?: viewModel.baselineFormat

        })

        viewModel.ntripStateConnecting.observe(this, {
            binding.fabConnect.setImageResource(R.drawable.connecting)
            binding.txtStatus.text = getString(R.string.connectting)
            binding.connectionIcon.setImageResource(R.drawable.connecting)
            binding.connectionCard.setCardBackgroundColor(
                ContextCompat.getColor(this, R.color.network_orange)
            )
            binding.fabConnect.setImageResource(R.drawable.connecting)
        })

        // An error ends the attempt: the timeout is cancelled, the button is re-enabled, the code
        // is shown as a message and the form page comes back.
        viewModel.ntripStateError.observe(this, {
            jobConnect?.cancel()
            progressDialog.dismiss()
            binding.fabConnect.isEnabled = true
            showErrorMessage(it.errCode)
            binding.fabConnect.setImageResource(R.drawable.ic_sync_disabled)

            startConnect = false
            switchView(false)
        })

        viewModel.ntripStateDisconnected.observe(this, {
            jobConnect?.cancel()
            progressDialog.dismiss()
            // If updating the views throws here, the activity is closed instead of being left half
            // updated.
            try {
                binding.fabConnect.isEnabled = true
                binding.fabConnect.setImageResource(R.drawable.ic_sync_disabled)
                startConnect = false
                switchView(false)
            } catch (e: Exception) {
                onBackPressed()
            }
        })

        viewModel.ntripStateEstablished.observe(this, {
            binding.fabConnect.setImageResource(R.drawable.connecting)
        })

        // Losing the device connection leaves the screen after switching back to the settings
        // page.
        viewModel.deviceDisConnected.observe(this, {
            switchView(false)
            onBackPressed()
        })

    }

    /**
     * Maps the error code to a message: 401, 404, 408, 409, 501 and 503 carry their HTTP meanings,
     * 600 to 605 each have their own string, and any other code falls back to the internal server
     * error text.
     */
    private fun showErrorMessage(errCode: Int) {
        toastLong(
            this@ActivityNtrip,
            getString(
                when (errCode) {
                    401 -> R.string.wrong_authorization_error
                    404 -> R.string.not_found_error
                    503 -> R.string.service_unavailable_error
                    408 -> R.string.connection_time_out_check_your_network
                    409 -> R.string.conflict_error
                    501 -> R.string.not_implemented_error
                    600 -> R.string.error_read
                    601 -> R.string.error_in_use
                    602 -> R.string.error_socket
                    603 -> R.string.error_connect
                    604 -> R.string.error_send_data
                    605 -> R.string.error_no_sim
                    else -> R.string.internal_server_error
                }
            ),
            Toasty.Type.ERROR
        )
    }

    /**
     * The delayed block asks for the device status, then matches the page to the connection state
     * about 200 ms later, after the screen has resumed.
     */
    override fun onResume() {
        super.onResume()

        lifecycleScope.launchWhenResumed {
            delay(100L)
            viewModel.getDeviceStatus()
            delay(100L)
            switchView(viewModel.getStatus() is NtripState.Connected)
        }

        // Removing the old observer before adding a new one stops repeated resumes from stacking
        // observers and repeating the offline warning.
        viewModel.isConnectedToInternet.removeObservers(this@ActivityNtrip)
        viewModel.isConnectedToInternet.observe(this@ActivityNtrip, {
            isConnectedToInternet = it
            // The phone's network only matters when the controller carries the stream, so with the
            // device modem no warning is given.
            if (!isDeviceModem)
                alertInternetConnection()
        })

    }

    /***
     * We have two View for [ActivityNtrip] one is when Ntrip is connected
     * which view call [NtripPage.Status] and another for when Ntrip is disconnected
     * which view call [NtripPage.Settings] as well.
     */


    private fun switchView(isConnected: Boolean) {

        // Only a real page change clears the mount list: going from Settings to Status clears it,
        // while a repeated switchView(false) from onResume keeps an already fetched table.
        val isViewChanged = isViewChanged(isConnected)

        if (isViewChanged) {
            sourceList = ArrayList()
            itemMount.setStrings(arrayOf(""))
        }

        // All connection settings are locked while connected, so the form cannot drift from the
        // live session.
        itemProfile.isEnabled = !isConnected
        itemPass.isEnabled = !isConnected
        itemUser.isEnabled = !isConnected
        itemPort.isEnabled = !isConnected
        itemIp.isEnabled = !isConnected
        itemMount.isEnabled = !isConnected
        itemGga.isEnabled = !isConnected
        itemAutoReconnect.isEnabled = !isConnected
        itemCommunicationMode.isEnabled = !isConnected

        mAdapter.updateUI()

        binding.recyclerView.visibility = if (!isConnected) View.VISIBLE else View.GONE
        binding.slNtripData.visibility = if (!isConnected) View.GONE else View.VISIBLE

        binding.txtIp.text = itemIp.text

        // A known caster IP gets its uppercased title as a label; any other address leaves the
        // label blank.
        binding.txtIpName.text = when (itemIp.text) {
            Caster.SHAMIM.ip -> getString(Caster.SHAMIM.resTitle).uppercase(Locale.ENGLISH)
            Caster.SAMT.ip -> getString(Caster.SAMT.resTitle).uppercase(Locale.ENGLISH)
            Caster.SAHAB.ip -> getString(Caster.SAHAB.resTitle).uppercase(Locale.ENGLISH)
            Caster.SHAMIM_PLUS.ip -> getString(Caster.SHAMIM_PLUS.resTitle).uppercase(Locale.ENGLISH)
            else -> ""
        }
        binding.txtUser.text = itemUser.text
        binding.txtMountPoint.text =
            viewModel.getSource()?.name ?: getString(R.string.unknown).uppercase(Locale.ENGLISH)
        // Profile and source-table actions exist only on the settings page, and base station info
        // only on the status page.
        menuItemProfile.isVisible = !isConnected
        menuItemSourceTable.isVisible = !isConnected
        menuItemBaseStation.isVisible = isConnected
    }

    /**
     * Records the page for the given state and reports whether it differs from the previous one.
     * Starting from Settings, isViewChanged(true) returns true and sets Status, and a second
     * isViewChanged(true) returns false.
     */
    private fun isViewChanged(isConnected: Boolean): Boolean {
        newPage = if (!isConnected) NtripPage.Settings else NtripPage.Status
        val isViewChanged = oldPage != newPage
        oldPage = newPage
        return isViewChanged
    }

    /**
     * Warns with a sound and a toast only while offline; it does nothing when online.
     */
    private fun alertInternetConnection() {
        if (!isConnectedToInternet) {
            SoundUtils.play(this, 2)
            toastShort(this, R.string.check_network_connection, Toasty.Type.WARNING)
        }
    }


    /**
     * Reuses the generic menu_item2 entry as the help action, setting its icon and title here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.act_menu_items, menu)
        menu.findItem(R.id.menu_item2).let {
            it.setIcon(R.drawable.ic_help)
            it.setTitle(R.string.help)
            it.isVisible = true
            it.isEnabled = true
            itemHelp = it
        }
        return true
    }

    /**
     * Only the help item opens anything, but true is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            itemHelp?.itemId -> {
                startHelpActivity(this, "help-survey-rtk")
            }
        }
        return true
    }

    /**
     * Rejects an empty selection and a selection of every profile, so at least one profile always
     * remains; with three profiles and all three checked, nothing is deleted.
     */
    private fun deleteProfiles(list: ArrayList<String>): Boolean {
        if (list.size == 0) {
            toastShort(this, R.string.item_not_selected, Toasty.Type.ERROR)
            return false
        }
        if (list.size == viewModel.getProfileNames().size) {
            toastShort(this, R.string.can_not_delete_all_profiles, Toasty.Type.ERROR)
            return false
        }
        viewModel.deleteProfiles(list)
        refreshProfiles()
        return true
    }

    /**
     * The add button checks the name and keeps the dialog open on an empty or duplicate name; any
     * other button just closes it.
     */
    private fun showAddProfileDialog() {
        val dialog = CustomDialog(this, R.string.add, mode = CustomDialog.DialogMode.NORMAL)
        dialog.addItem(ItemEditText(getString(R.string.profile_name), ""))
        val listener: View.OnClickListener = View.OnClickListener { v ->
            if (v.id == R.id.item_btn1) { // FIRST: YES BUTTON
                val i = dialog.getItem(0) as ItemEditText?
                if (i?.text.isNullOrEmpty()) {
                    toastShort(
                        this@ActivityNtrip,
                        R.string.please_insert_profile_name,
                        Toasty.Type.ERROR
                    )
                    return@OnClickListener
                }
                if (viewModel.getProfileNames().contains(i?.text)) {
                    toastShort(
                        this@ActivityNtrip,
                        R.string.this_name_already_exists,
                        Toasty.Type.ERROR
                    )
                    return@OnClickListener
                }
                i?.let {
                    viewModel.addProfile(it.text)
                    refreshProfiles(it.text)
                }
            }
            // Reached after a successful add or when the cancel button is pressed.
            dialog.dismiss()
        }
        dialog.addItem(
            ItemButtons(
                getString(R.string.add), getString(R.string.cancel), onClickListener = listener
            )
        )
        dialog.show()
    }

    /**
     * Selects the given name, or the view model's current profile when none is given, and falls
     * back to index 0 when the name is not in the list. It then loads that profile's fields
     * through updateProfileItems.
     */
    private fun refreshProfiles(name: String? = null) {
        val names = viewModel.getProfileNames()
        itemProfile.setStrings(names.toTypedArray())
        val currentProfile = if (name == null) viewModel.profileName else name
        var index = 0
        for (i in names.indices) {
            if (names[i] == currentProfile) {
                index = i
                break
            }
        }
        itemProfile.selectedIndex = index
        updateProfileItems(index)
    }

    /**
     * Loads the fields of the profile at pos. The mount spinner keeps the current source name only
     * when this is the view model's active profile, and sourceList is emptied so a new table must
     * be fetched before connecting.
     */
    private fun updateProfileItems(pos: Int) {
        val profile = viewModel.getProfile(pos)
        itemIp.setText(profile.ip ?: "")
        itemPort.setText("" + profile.port)
        itemUser.setText(profile.user ?: "")
        itemPass.setText(profile.pass ?: "")
        // GGA choices by index: 0 continuous, 1 first time, 2 disable; the profile's gGA value
        // selects one of them.
        itemGga.setStrings(
            arrayOf(
                getString(R.string.continuous),
                getString(R.string.first_time),
                getString(R.string.disable),
            ), profile.gGA
        )
        sourceList = ArrayList()
        if (viewModel.profileName == profile.profileName) {
            itemMount.setStrings(arrayOf(viewModel.getSource()?.name ?: ""))
        } else {
            itemMount.setStrings(arrayOf(""))
        }
        selectedMountPoint = profile.mountPoint.toString()
        mAdapter.updateUI()
    }

    /**
     * Builds every form item and adds them to the adapter in display order. It ends with
     * refreshProfiles, which overwrites the IP, port, user and password with the values of the
     * selected profile.
     */
    private fun initItems() {
        itemCommunicationMode = ItemSpinner(
            title = getString(R.string.communication_mode),
            strings = arrayOf(getString(R.string.controller), getString(R.string.device_modem)),
            selectedIndex = if (isDeviceModem) 1 else 0,
            onItemSelected = Internal4gPreference
        )

        // On other models the stored preference is forced off, so a stale value cannot switch on
        // device modem mode.
        if (DeviceState.deviceModel == DeviceModel.RAY_MAX)
            itemCommunicationMode.selectedIndex = if (isDeviceModem) 1 else 0
        else
            Prefs.putBoolean("KEY_IS_INTERNAL_4G", false)

        // Choosing another profile reloads every field from that profile.
        itemProfile = ItemSpinner(
            getString(R.string.profile_name),
            viewModel.getProfileNames().toTypedArray(),
            selectedIndex = 0
        ) { position, _ -> updateProfileItems(position) }

        itemIp = ItemEditText(
            getString(R.string.ntrip_ip), viewModel.ip
        ).apply {
            // The phone keypad gives quick access to digits and dots for an address.
            setInputType(InputType.TYPE_CLASS_PHONE)
            setImageId(R.drawable.ic_web)

            // Picking a caster from the dialog fills in both its IP and its port.
            setImageListener {
                showCastersDialog { caster ->
                    itemIp.setText(caster.ip)
                    itemPort.setText(caster.port.toString())
                    mAdapter.updateUI()
                }
            }
        }

        // Reads itemIp, so it must be built after it; a known caster IP uses that caster's port,
        // and any other address uses the view model's port.
        itemPort =
            ItemEditText(
                getString(R.string.ntrip_port), when (itemIp.text) {
                    Caster.SHAMIM.ip -> Caster.SHAMIM.port.toString()
                    Caster.SAMT.ip -> Caster.SAMT.port.toString()
                    Caster.SHAMIM_PLUS.ip -> Caster.SHAMIM_PLUS.port.toString()
                    Caster.SAHAB.ip -> Caster.SAHAB.port.toString()
                    Caster.MASHHAD.ip -> Caster.MASHHAD.port.toString()
                    else -> viewModel.port.toString()
                }
            ).apply {
                this.setInputType(InputType.TYPE_CLASS_NUMBER)
            }

        itemMount = ItemSpinner(
            "" + getText(R.string.ntrip_mount_point),
            strings = arrayOf(viewModel.getSource()?.name ?: ""),
        )

        // Changing the GGA mode during an active session only warns that a reconnect is needed to
        // apply it.
        itemGga = ItemSpinner(
            title = "" + getText(R.string.ntrip_gga_mode),
            strings = arrayOf(
                getString(R.string.continuous),
                getString(R.string.first_time),
                getString(R.string.disable),
            ),
            selectedIndex = viewModel.modeGGA,
        ) { _, _ ->
            if (viewModel.ntripManager.getStatus() !is NtripState.Disconnected) {
                toastLong(
                    this@ActivityNtrip,
                    R.string.to_apply_reconnect,
                    Toasty.Type.WARNING
                )
            }
        }

        itemUser = ItemEditText(getString(R.string.username), viewModel.ntripManager.getUsername())
        itemPass =
            ItemEditText(getString(R.string.password), viewModel.ntripManager.getPassword()).apply {
                // Starts masked; setPasswordVisible unmasks it for a while.
                this.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD or InputType.TYPE_CLASS_TEXT)
                this.setImeOptions(EditorInfo.IME_ACTION_DONE)
                this.setImageId(R.drawable.ic_visibility)
                this.setImageListener {
                    setPasswordVisible()
                }
            }
        // Both switches write straight to preferences on each change, so their state survives
        // leaving the screen.
        itemAutoReconnect =
            ItemSwitchButton(
                title = getString(R.string.auto_reconnect),
                isChecked = Prefs.getBoolean("auto_reconnect_ntrip", false),
                onChanged = { Prefs.putBoolean("auto_reconnect_ntrip", it) }
            )

        itemResetRtk = ItemSwitchButton(
            title = getString(R.string.reset_rtk),
            isChecked = Prefs.getBoolean("KEY_RESET_RTK", false),
            onChanged = { Prefs.putBoolean("KEY_RESET_RTK", it) }
        )

        // The when covers every NtripState case because it is used as an expression.
        @DrawableRes
        val connectionIcon = when (viewModel.ntripManager.getStatus()) {
            is NtripState.Connected -> R.drawable.ic_sync
            NtripState.Established, NtripState.Connecting -> R.drawable.connecting
            is NtripState.Disconnected,
            is NtripState.Error,
            -> R.drawable.ic_sync_disabled
        }

        binding.fabConnect.setImageResource(connectionIcon)

        // On RAY_MAX the mode spinner and the profile spinner share one row; other models show
        // only the profile spinner.
        if (DeviceState.deviceModel == DeviceModel.RAY_MAX) {
            mAdapter.addItem(Item2Columns(itemCommunicationMode, itemProfile))
        } else {
            mAdapter.addItem(itemProfile)
        }

        mAdapter.addItem(itemIp)
        mAdapter.addItem(itemPort)
        mAdapter.addItem(Item2Columns(itemUser, itemPass))
        mAdapter.addItem(itemMount)
        mAdapter.addItem(itemAutoReconnect)
        mAdapter.addItem(itemResetRtk)
        mAdapter.updateUI()


        // Runs last, so the selected profile's values replace the view model defaults given to the
        // items above.
        refreshProfiles()
    }

    /**
     * Shows the password as plain text for 5 seconds; another tap cancels the earlier job, so the
     * 5 seconds start again.
     */
    private fun setPasswordVisible() {
        jobSetPasswordVisible?.cancel()
        itemPass.setInputType(InputType.TYPE_CLASS_TEXT)
        mAdapter.updateUI()
        jobSetPasswordVisible = lifecycleScope.launch {
            delay(5000L)
            itemPass.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD or InputType.TYPE_CLASS_TEXT)
            mAdapter.updateUI()
        }
    }

    /**
     * Does nothing if a caster dialog is already open.
     */
    private fun showCastersDialog(onCasterSelected: (Caster) -> Unit) {
        if (casterDialog != null) return
        casterDialog = CasterSelectionDialog(
            {
                casterDialog = null
            },
            { caster -> onCasterSelected(caster) },
        )
        casterDialog?.show(supportFragmentManager, "casters_dialog")
    }

    /**
     * Fetches the caster's source table, which needs the internet unless the device modem is used.
     * Only the IP and port are checked, the view model is given blank credentials and mount point,
     * and the result comes back through setSourceTable.
     */
    private fun mountPoint() {
        if (!isConnectedToInternet && !isDeviceModem) {
            alertInternetConnection()
            return
        }

        if (!checkFields(true)) {
            return
        }

        viewModel.initialize(
            "",
            "",
            "",
            itemIp.text,
            itemPort.text.toIntOrNull() ?: 0,
            0,
            "",
            isDeviceModem
        ) { sourceTable -> setSourceTable(sourceTable) }
        viewModel.getMountPoints()
        // The old mount list is cleared while the fetch runs, and the cancelable progress dialog
        // lets the user give up waiting.
        itemMount.setStrings(arrayOf(""))
        mAdapter.updateUI()
        progressDialog.setMessage(getString(R.string.connecting_to, itemIp.text))
        progressDialog.setCancelable(true)
        progressDialog.justShow()
    }

    /**
     * The user name and password are required only for a real connection (forSourceTable false);
     * the IP and port format are always checked through Validator.
     */
    private fun checkFields(forSourceTable: Boolean): Boolean {
        val ip = itemIp.text
        val port = itemPort.text
        val user = itemUser.text
        val password = itemPass.text

        if (!forSourceTable) {
            if (user.isEmpty()
                || password.isEmpty()
            ) {
                toastLong(this, R.string.please_enter_user_pass, Toasty.Type.ERROR)
                return false
            }
        }
        if (!Validator.validateIP(ip)) {
            toastLong(this, R.string.please_corrcet_ip_address, Toasty.Type.ERROR)
            return false
        }
        if (!Validator.validatePort(port)) {
            toastLong(this, R.string.please_corrcet_port, Toasty.Type.ERROR)
            return false
        }

        return true
    }

    private fun connect() {
        //Time Out for connecting
        jobConnect?.cancel()

        // If no state event cancels this job within 25 seconds, it dismisses the dialog, shows a
        // timeout toast, re-enables the button and disconnects.
        jobConnect = lifecycleScope.launch {
            delay(25000L)
            progressDialog.dismiss()
            toastLong(
                this@ActivityNtrip,
                getString(R.string.connection_time_out_check_your_network),
                Toasty.Type.ERROR
            )
            binding.fabConnect.isEnabled = true
            disconnect()
        }

        // Saving the mode spinner to the preference makes every later isDeviceModem read in this
        // method follow the user's current choice.
        deviceModemSelected = itemCommunicationMode.selectedIndex == 1

        Prefs.putBoolean("KEY_IS_INTERNAL_4G", itemCommunicationMode.selectedIndex == 1)

        // Every early exit cancels the timeout that was just started, so it does not disconnect
        // later.
        if (sourceList.isEmpty()) {
            toastLong(this, R.string.select_mountpoint_first, Toasty.Type.WARNING)
            jobConnect?.cancel()
            return
        }

        if (!checkFields(false)) {
            jobConnect?.cancel()
            return
        }

        // The non-cancelable dialog and the disabled button stay until a state event or the
        // timeout re-enables the button.
        progressDialog.setMessage(getString(R.string.connecting_to, itemIp.text))
        progressDialog.setCancelable(false)
        progressDialog.justShow()

        binding.fabConnect.isEnabled = false

        if (itemProfile.selectedValue.isNullOrEmpty()
            || sourceList.isEmpty()
            || sourceList.size < itemMount.selectedIndex
        ) {
            toastLong(this@ActivityNtrip, R.string.select_mountpoint_first, Toasty.Type.ERROR)
            return
        }

        // Starts a full session setup with the form values and the chosen mount point; the port
        // falls back to 0 only if the text is not a number.
        viewModel.initialize(
            profile = itemProfile.selectedValue ?: "",
            username = itemUser.text,
            password = itemPass.text,
            ip = itemIp.text,
            port = itemPort.text.toIntOrNull() ?: 0,
            ggaMode = itemGga.selectedIndex,
            mountPoint = sourceList[itemMount.selectedIndex].name,
            isDeviceModem
        ) { sourceTable -> setSourceTable(sourceTable) }

        mAdapter.updateUI()

        // Without the device modem, NtripService carries the stream and the view model only
        // records the source; with the device modem, the view model connects directly.
        if (!isDeviceModem) {
            startService(Intent(this@ActivityNtrip, NtripService::class.java).apply {
                putExtra("Mount-Point", sourceList[itemMount.selectedIndex].name)
            })
            viewModel.setSource(sourceList[itemMount.selectedIndex])
        } else {
            viewModel.connect(sourceList[itemMount.selectedIndex])
        }

        // Device info is reported by part number and serial when no device id is known, otherwise
        // by the id.
        if (DeviceState.deviceId.isEmpty())
            viewModel.sendDeviceInfoBySerial(
                partNumber,
                serialNumber,
                itemUser.text,
                lastLat,
                lastLon
            )
        else
            viewModel.sendDeviceInfo(DeviceState.deviceId, itemUser.text, lastLat, lastLon)

    }

    /**
     * A null table only gives a warning. Otherwise the names fill the spinner in sourceList order,
     * and the selection is the view model's profile mount point, else selectedMountPoint, else 0.
     * For names [A, B, C] with profile mount point C, index 2 is chosen; if it is absent and
     * selectedMountPoint is B, index 1 is chosen.
     */
    private fun setSourceTable(sourceTable: SourceTable?) {
        if (sourceTable == null) {
            toastLong(this@ActivityNtrip, R.string.could_not_conn_server, Toasty.Type.WARNING)
        } else {

            val items = sourceTable.sourceList
                .map { it.name }

            sourceList = sourceTable.sourceList

            itemMount.setStrings(items.toTypedArray())

            mAdapter.updateUI()

            if (items.isNotEmpty()) {
                var position = 0
                val profilePosition = items.indexOf(viewModel.getProfileMountPoint())
                if (profilePosition > -1) {
                    position = profilePosition
                } else if (selectedMountPoint.isNotEmpty() &&
                    items.indexOf(selectedMountPoint) > -1) {
                    position = items.indexOf(selectedMountPoint)
                }
                itemMount.selectedIndex = position
            }
        }
        // The dialog is dismissed on both paths, so a failed fetch does not leave the spinner
        // showing.
        progressDialog.dismiss()
    }

    /**
     * Dismissing here means no progress dialog stays up after the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        progressDialog.dismiss()
    }

    /**
     * Stops the service and tells the view model to disconnect, then resets the button at once
     * instead of waiting for the disconnected event.
     */
    private fun disconnect() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }

        stopService(Intent(this@ActivityNtrip, NtripService::class.java))

        viewModel.disconnect(true)
        binding.fabConnect.setImageResource(R.drawable.ic_sync_disabled)
        binding.fabConnect.isEnabled = true
        mAdapter.updateUI()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_base_station -> {
                showBaseStationInfo()
            }
            R.id.menu_mount_point -> {
                mountPoint()
            }
            R.id.menu_profiles -> {
                settingProfiles()
            }
        }
        return true
    }

    /**
     * Lists each profile as a checkbox followed by a divider, then a row with new, delete and
     * cancel buttons.
     */
    private fun settingProfiles() {
        val dialog = CustomDialog(
            this,
            R.string.ntrip_profile_list,
            mode = CustomDialog.DialogMode.NORMAL
        )

        viewModel.getProfileNames().forEach {
            dialog.addItem(ItemCheckBox(it))
            dialog.addItem(ItemDivider())
        }

        dialog.addItem(
            ItemButtons(
                getString(R.string.new1),
                getString(R.string.delete),
                getString(R.string.cancel),
                onClickListener = View.OnClickListener { v ->
                    when (v.id) {
                        R.id.item_btn1 -> { // NEW BUTTON
                            showAddProfileDialog()
                            dialog.dismiss()
                        }
                        R.id.item_btn2 -> { // DELETE BUTTON
                            val selectedProfiles = ArrayList<String>()
                            // The last item is the button row, so only the items before it are
                            // checked for ticked profile names.
                            val itemCount: Int = dialog.getItemCount() - 1
                            var i = 0
                            while (i < itemCount) {
                                val item: BaseHolder? = dialog.getItem(i)
                                if (item is ItemCheckBox) {
                                    val checkBox: ItemCheckBox = item
                                    if (checkBox.isChecked) selectedProfiles.add(checkBox.title) // profile name
                                }
                                i++
                            }
                            // The dialog stays open when deleteProfiles refuses the selection, so
                            // the user can change it.
                            if (deleteProfiles(selectedProfiles)) {
                                dialog.dismiss()
                            }
                        }
                        else -> { // CANCEL BUTTON
                            dialog.dismiss()
                        }
                    }
                }
            )
        )
        dialog.show()
    }

    /**
     * Settings is the editable form and Status is the connected summary; switchView picks one from
     * the connection state.
     */
    enum class NtripPage {
        Settings,
        Status,
    }

    private fun showBaseStationInfo() {


    }

    /**
     * Intent extra keys through which callers pass the last position and license info to this
     * screen.
     */
    companion object {
        const val LAST_LAT: String = "last_lat"
        const val LAST_LON: String = "last_lon"
        const val LICENSE_INFO: String = "license_info"
    }
}
