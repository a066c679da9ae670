/*
 * Keeps a single NTRIP correction link and the saved caster profiles. The link goes either over
 * the phone's internet (Ntrip) or through the Bluetooth receiver's modem (GSM). initialize or an
 * incoming onNtripData must create mNtrip before connect can start a mount point stream. Every
 * state change comes back through setNtripResponse, which sends RTCM bytes to the Bluetooth
 * device, runs the disconnect and established callbacks, saves the profile once established, and
 * tells state listeners 800 ms later. The companion's sendGGA sends position sentences back to the
 * caster a few times, following the profile's GGA mode.
 */
package net.ralnetra.raysurvey.ntrip

import gnss.ralnetra.com.ntrip.Ntrip
import gnss.ralnetra.com.ntrip.NtripConnection
import gnss.ralnetra.com.ntrip.NtripState
import gnss.ralnetra.com.ntrip.SourceTable
import gnss.ralnetra.com.ntrip.SourceTable.Source
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.gsm.GSM
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.utils.Prefs
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived
import timber.log.Timber

class NtripManager(
        networkManager: NetworkManager,
        private val registerManager: ActivityRegisterManager,
    private val bluetoothService: MyBluetoothService,
) : OnNtripReceived {
    /**
     * Updated by the network observer set up in init; connect needs it unless the link uses the
     * device's modem, and it is passed to disconnect callbacks.
     */
    var connectedToInternet = false
    /**
     * Null means not initialized: getStatus then reports Disconnected(true) and both connect
     * overloads return false.
     */
    private var mNtrip: NtripConnection? = null
    private lateinit var configList: List<NtripConfig>
    /**
     * Arguments are byUser, last mount point, internal-modem flag and internet state.
     */
    private var disConnectCallBacks: MutableList<(Boolean, String, Boolean, Boolean) -> Unit> = ArrayList()
    private var selectedSource: Source? = null
    /**
     * Set by initialize and cleared by send in GGA_FIRST mode, so only one GGA goes out per
     * initialize.
     */
    private var isFirstGGA = false
    /**
     * Last mount point asked for, reported to disconnect callbacks; it is not the profile's mount
     * point.
     */
    private var mountPoint: String? = null
    private var isInternalModem = false
    private var checkNtripJob: Job? = null

    private var establishedCallBack: (() -> Unit)? = null

    interface NtripCurrentState {
        fun onChangedState(ntripState: NtripState)
    }

    private var mNtripConfig: NtripConfig = Prefs.getLastProfile()
    /**
     * A copy-on-write set lets listeners be added or removed while the IO coroutine iterates it;
     * adding the same listener twice keeps one entry.
     */
    private val currentStatusListeners = CopyOnWriteArraySet<NtripCurrentState>()
    fun addStateChangeListener(listener: NtripCurrentState) {currentStatusListeners.add(listener)}
    fun removeListener(listener: NtripCurrentState) {currentStatusListeners.remove(listener)}

    /**
     * Reloads the list and the current profile from Prefs, so edits made only in memory by
     * initialize are replaced by the stored profile.
     */
    private fun prepareConfigList() {
        configList = Prefs.restoreConfig()
        mNtripConfig = Prefs.getLastProfile()
    }

    init {
        configList = Prefs.restoreConfig()
        registerManager.register(this)
        prepareConfigList()
        networkManager.isConnected().observeForever {
            connectedToInternet = it
        }
    }

    /**
     * Overwrites fields of the current profile in memory only; they are stored when the connection
     * reaches Established. The mountPoint argument goes into the profile, not into the mountPoint
     * field.
     */
    fun initialize(profile: String, username: String, password: String, ip: String, port: Int,
                   ggaMode: Int, mountPoint: String, isInternalModem: Boolean, onSourceTable: (SourceTable?) -> Unit) {
        mNtripConfig.profileName = profile
        mNtripConfig.user = username
        mNtripConfig.pass = password
        mNtripConfig.ip = ip
        mNtripConfig.port = port
        mNtripConfig.gGA = ggaMode
        mNtripConfig.mountPoint = mountPoint

        isFirstGGA = true
        this.isInternalModem = isInternalModem
        // Both kinds read auto-reconnect from Prefs, allow 10 attempts and send their states to
        // setNtripResponse.
        if (isInternalModem) {
            mNtrip = GSM(bluetoothService, registerManager, username, password, ip, port, autoReconnect = Prefs.getBoolean("auto_reconnect_ntrip"), autoReconnectCount = 10, onSourceTableResponse = onSourceTable) { setNtripResponse(it) }
        } else {
            mNtrip = Ntrip(username, password, ip, port, autoReconnect = Prefs.getBoolean("auto_reconnect_ntrip"), autoReconnectCount = 10, onSourceTableResponse = onSourceTable) { setNtripResponse(it) }
        }
    }

    private fun setNtripResponse(ntripState: NtripState) {
        when (ntripState) {
            is NtripState.Connected -> onNtripStreamReceived(ntripState.stream)
            is NtripState.Connecting -> {
            }
            is NtripState.Disconnected -> {
                // Both branches end in onNtripConnectionClosed. On a user disconnect mNtrip is
                // cleared after the callbacks, so a later connect needs initialize first.
                if (mNtrip?.connectionType == NtripConnection.ConnectionType.INTERNAL) onGSMConnectionClosed(ntripState.byUser) else onNtripConnectionClosed(ntripState.byUser)
                if (ntripState.byUser) mNtrip = null
            }
            is NtripState.Error -> {
            }
            is NtripState.Established -> {
                establishedCallBack?.invoke()
                // The profile is stored only after a connection is established, so a failed
                // attempt is never saved.
                saveConfig()
            }
        }
        // Each state change gets its own coroutine, so listeners run on an IO thread 800 ms later,
        // not on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            delay(800)
            currentStatusListeners.forEach {  it.onChangedState(ntripState)}
        }
    }

    private fun isInitialized(): Boolean {
        return mNtrip != null
    }

    private fun saveConfig() {
        Prefs.storeConfig(mNtripConfig)
        Prefs.setLastProfile(mNtripConfig.profileName)
        prepareConfigList()
    }

    fun getProfileName(): String {
        return mNtripConfig.profileName
    }

    fun getUsername(): String {
        return mNtripConfig.user ?: ""
    }

    fun getPassword(): String {
        return mNtripConfig.pass ?: ""
    }

    fun getIp(): String {
        return mNtripConfig.ip ?: ""
    }

    /**
     * Returns the selected source only while Connected.
     */
    fun getSource(): Source? {
        return if (getStatus() !is NtripState.Connected) null else selectedSource
    }

    fun getProfileMountPoint(): String {
        return mNtripConfig.mountPoint ?: ""
    }

    fun getPort(): Int {
        return mNtripConfig.port
    }

    fun getModeGGA(): Int {
        return mNtripConfig.gGA
    }

    fun isConnected(): Boolean {
        return (getStatus() is NtripState.Connected)
    }

    fun getStatus(): NtripState {
        // A missing connection or a null state reads as a user disconnect.
        return if (!isInitialized() || mNtrip?.state == null) NtripState.Disconnected(true)
        else mNtrip!!.state!!
    }

    /**
     * The table arrives through the onSourceTable callback given to initialize; with no connection
     * nothing happens and nothing is logged.
     */
    fun getMountPoints() {
        if (mNtrip?.getSourceTable() == false) {
            Timber.w("get source table ignored")
        }
    }

    /**
     * Only acts when no connection exists. It builds a GSM connection from the current profile and
     * marks it Connected with the received data. An existing connection ignores the message here.
     */
    override fun onNtripData(ntripData: MsgNtripData) {
        if (mNtrip == null) {
            Prefs.putBoolean("KEY_IS_INTERNAL_4G", true)
            isInternalModem = true
            mountPoint = mNtripConfig.mountPoint
            mNtrip = GSM(bluetoothService, registerManager, getUsername(), getPassword(), getIp(), getPort(), autoReconnect = Prefs.getBoolean("auto_reconnect_ntrip"), autoReconnectCount = 10, onSourceTableResponse = {} ) { setNtripResponse(it) }
            mNtrip!!.setState(NtripState.Connected(ntripData.data, ntripData.totalNumberOfRTCM))
            establishedCallBack?.invoke()
        }
    }

    fun setSource(source: Source) {
        this.selectedSource = source
    }

    override fun onNtripEvent(ntripEvent: MsgNtripEvent) {}
    override fun onSimStatus(simStatus: MsgSIMStatus) {}
    override fun onSourceTable(sourceTable: MsgNtripSourceTable) {}

    fun disconnect(byUser: Boolean) {
        Timber.i("Ntrip--status--$byUser-2")
        // Does nothing when already Disconnected; otherwise it also cancels the shared GGA job and
        // the check job.
        if (getStatus() !is NtripState.Disconnected) {
            job?.cancel()
            job = null
            checkNtripJob?.cancel()
            checkNtripJob = null
            mNtrip?.disconnect(byUser)
            if (byUser) mNtrip = null
        }
    }

    fun connect(source: Source): Boolean {
        // Requires a connection, internet or the device modem, and the Disconnected state; on
        // failure nothing changes.
        if (mNtrip != null && (connectedToInternet || mNtrip?.connectionType == NtripConnection.ConnectionType.INTERNAL) && getStatus() is NtripState.Disconnected) {
            mountPoint = source.name
            this.selectedSource = source
            mNtrip?.getStream(source.name)
            return true
        }
        return false
    }

    /**
     * Unlike the Source overload, this leaves selectedSource unchanged.
     */
    fun connect(mountPoint: String): Boolean {
        if (mNtrip != null && (connectedToInternet || mNtrip?.connectionType == NtripConnection.ConnectionType.INTERNAL) && getStatus() is NtripState.Disconnected) {
            this.mountPoint = mountPoint
            mNtrip?.getStream(mountPoint)
            return true
        }
        return false
    }

    private fun onNtripStreamReceived(stream: ByteArray) {
        // RTCM bytes are dropped when the Bluetooth device is not connected.
        if (bluetoothService.isConnected()) bluetoothService.sendRTCM2Device(stream)
  }

    private fun onNtripConnectionClosed(byUser: Boolean) {
        // Callbacks fire only if the status is already Disconnected; mNtrip is still set at this
        // point.
        if (getStatus() is NtripState.Disconnected) {
            Timber.i("Ntrip--status--${byUser}-3")
            disConnectCallBacks.forEach {
                it.invoke(byUser, mountPoint ?: "", isInternalModem, connectedToInternet)
            }
        }
    }

    private fun onGSMConnectionClosed(byUser: Boolean) {
        onNtripConnectionClosed(byUser)
    }

    fun getProfileNames(): List<String> {
        return configList.map { it.profileName }
    }

    fun getProfileByIndex(position: Int): NtripConfig {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return configList[position]
    }

    fun addProfile(profileName: String) {
        // The new profile becomes the current one.
        Prefs.storeNewConfig(profileName)
        Prefs.setLastProfile(profileName)
        prepareConfigList()
    }

    fun deleteProfiles(list: ArrayList<String>) {
        Prefs.deleteProfiles(list)
        prepareConfigList()
    }

    fun setDisconnectListener(onDisConnect: (Boolean, String,Boolean, Boolean ) -> Unit) {
        // A listener of the same lambda class replaces the earlier one
        val index = disConnectCallBacks.indexOfLast { it::class.java == onDisConnect::class.java }
        // Only the last matching entry is removed, so at most one listener per lambda class is
        // kept.
        if (index > -1) disConnectCallBacks.removeAt(index)
        disConnectCallBacks.add(onDisConnect)
    }

   fun setEstablishedListener(onEstablished: () -> Unit) {
        establishedCallBack = onEstablished
    }

    /**
     * Rebuilds a modem connection from the stored profile, with an empty source-table callback,
     * then reuses the previously chosen source if there is one.
     */
    fun reconnectInternalGSM() {
        prepareConfigList()
        initialize(mNtripConfig.profileName, mNtripConfig.user ?: "", mNtripConfig.pass ?: "", mNtripConfig.ip ?: "", mNtripConfig.port, mNtripConfig.gGA, mNtripConfig.mountPoint ?: "", true) { }
        selectedSource?.let {  connect(it) }
    }

    fun setMountPoint(mountPoint: String) {
        this.mountPoint = mountPoint
    }

    companion object {
        /**
         * Mode 0 sends every GGA and mode 1 sends only the first; send sends nothing for any other
         * mode but still returns true.
         */
        const val GGA_PERIOD = 0
        private const val GGA_FIRST = 1
        @Volatile
        private var ntripManager: NtripManager? = null
        /**
         * Shared by all callers; disconnect and each sendGGA cancel it.
         */
        private var job: Job? = null
        /**
         * Counts sends in the current repeat run; it resets only when it goes above 3, so a run
         * cancelled early leaves its count for the next one.
         */
        private var sendCount = 0
        fun getInstance(networkManager: NetworkManager, registerManager: ActivityRegisterManager,
                        bluetoothService: MyBluetoothService
        ): NtripManager {
            return ntripManager ?: synchronized(this) {
                ntripManager
                        ?: NtripManager(networkManager, registerManager, bluetoothService).also { ntripManager = it }
            }
        }

        fun getCasterIp(): String {
            // Caster details are reported only while Connected; otherwise empty.
            return if (ntripManager?.getStatus() is NtripState.Connected) ntripManager?.mNtripConfig?.ip
                    ?: "" else ""
        }
        fun getCasterMountPoint(): String {
            return if (ntripManager?.getStatus() is NtripState.Connected) ntripManager?.getSource()?.name
                    ?: "" else ""
        }
        fun getCasterUsername(): String {
            return if (ntripManager?.getStatus() is NtripState.Connected) ntripManager?.mNtripConfig?.user
                    ?: "" else ""
        }

        fun sendGGA(gga: String) {
            // Cancelling first means only the newest sentence keeps repeating.
            job?.cancel()
            try {
                var splitParts = gga.split(",")
                // Skip fixes without latitude and longitude
                if (splitParts[2].contains("0000.") && splitParts[4].contains("0000.")) return

                // Repeating starts while Connecting too, but send returns false until Established
                // or Connected, which ends the run at once.
                if (ntripManager?.isConnected() == true || ntripManager?.getStatus() == NtripState.Established || ntripManager?.getStatus() == NtripState.Connecting)
                    job = CoroutineScope(Dispatchers.IO).launch {  sendContinuously(gga) }
            } catch (ignored: Exception) { job?.cancel() }
        }

        /**
         * Trace from a count of 0: sends happen at counts 0, 1, 2 and 3, 500 ms apart while
         * Connected. The fifth call sees 4 > 3, resets the count to 0 and stops, so at most four
         * sends per run.
         */
        private suspend fun sendContinuously(gga: String) {
                Timber.i("SendGGA-->$gga")
                if (sendCount>3) {sendCount = 0;job?.cancel();return}
                if (!send(gga)) return
                sendCount++
                delay(500)
                if (ntripManager?.isConnected() == true) {
                    sendContinuously(gga)
                }
            }

        fun send(gga: String): Boolean {
            // Returns true whenever the state is Established or Connected, even if the mode sent
            // nothing, so the repeat loop keeps going.
            if (ntripManager != null && (ntripManager?.getStatus() is NtripState.Established || ntripManager?.getStatus() is NtripState.Connected)) {
                if (ntripManager?.getModeGGA() == GGA_PERIOD) // 0: transmit every GGA
                    ntripManager?.mNtrip?.sendGGA(gga)
                else if ((ntripManager?.getModeGGA() == GGA_FIRST) && ntripManager != null && ntripManager!!.isFirstGGA) { // 1: transmit only the first location
                    ntripManager?.isFirstGGA = false
                    ntripManager?.mNtrip?.sendGGA(gga)
                }
                return true
            }
            return false
        }
       
    }
}
