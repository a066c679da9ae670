/*
 * Runs an NTRIP correction stream through a Bluetooth-connected device: requests are written as
 * profile messages through MyBluetoothService, and the device answers through the OnNtripReceived
 * callbacks. The constructor registers the instance with the ActivityRegisterManager, and the
 * shown code unregisters it only when a disconnect can no longer be retried. getStream records the
 * mount point that checkAutoReconnect reuses. START_CONNECT and RECONNECT events arm a 5-second
 * timer, and the first data message cancels it and reports Established. The state is guarded by a
 * lock because the timer coroutine writes it from an IO thread.
 */
package net.ralnetra.raysurvey.gsm

import android.bluetooth.BluetoothDevice
import gnss.ralnetra.com.ntrip.NtripConnection
import gnss.ralnetra.com.ntrip.NtripState
import gnss.ralnetra.com.ntrip.SourceTable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripProfile
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived

class GSM : NtripConnection, OnNtripReceived, OnBluetoothConnectionChanged {

    private val bluetoothService: MyBluetoothService
    private val registerManager: ActivityRegisterManager
    /**
     * True after the first data message of a connection, so later data is reported as Connected
     * instead of Established; every error or disconnect event clears it.
     */
    private var isEstablished: Boolean = false
    private var mountPoint: String? = null
    private var retryCount = 0
    private var job: Job? = null
    private var isSimStatusInsert: Boolean = false
    private val statusLock: Any = Any()
    /**
     * Starts as a disconnect by the user, so a DISCONNECTED event that arrives before any
     * connection attempt is reported as such and is not retried.
     */
    private var _state: NtripState = NtripState.Disconnected(true)
    override val state: NtripState
        get() = synchronized(statusLock) {
            _state
        }

    override fun setState(status: NtripState) {
        synchronized(statusLock) {
            _state = status
        }
    }

    override var username: String
    override var password: String
    override var ip: String
    override var port: Int
    override var gga: String = ""
    override val autoReconnect: Boolean
    override val autoReconnectCount: Int
    override val connectionType: NtripConnection.ConnectionType =
        NtripConnection.ConnectionType.INTERNAL
    override var onSourceTableResponse: (sourceTable: SourceTable?) -> Unit
    override var onResponse: (state: NtripState) -> Unit

    constructor(
        bluetoothService: MyBluetoothService,
        registerManager: ActivityRegisterManager,
        username: String,
        password: String,
        ip: String,
        port: Int,
        gga: String = "",
        autoReconnect: Boolean,
        autoReconnectCount: Int,
        onSourceTableResponse: (sourceTable: SourceTable?) -> Unit,
        onResponse: (state: NtripState) -> Unit
    ) {
        this.bluetoothService = bluetoothService
        this.registerManager = registerManager
        this.username = username
        this.password = password
        this.ip = ip
        this.port = port
        this.autoReconnect = autoReconnect
        this.autoReconnectCount = autoReconnectCount
        this.onSourceTableResponse = onSourceTableResponse
        this.gga = gga
        this.onResponse = onResponse

        // Registration is undone in checkAutoReconnect once retries are used up.
        registerManager.register(this)
    }

    private fun checkAutoReconnect() {
        // The post-increment compares before counting; with autoReconnectCount 3, disconnects seen
        // at retryCount 0, 1 and 2 retry, and the fourth gives up. A null mount point also gives
        // up, although the count has already grown.
        if (autoReconnect && autoReconnectCount > retryCount++) {
            mountPoint?.let {
                getStream(it)
                setState(NtripState.Connecting)
                onResponse(NtripState.Connecting)
                return
            }
        }
        setState(NtripState.Disconnected(false))
        onResponse(NtripState.Disconnected(false))
        // Stops further callbacks to this instance; it is not registered again in the shown code.
        registerManager.unregister(this)
    }

    override fun getSourceTable(): Boolean {
        // The result reports only whether the request was written to the device; the table itself
        // arrives later through onSourceTable.
        return bluetoothService.writeData(
            MsgNtripProfile.createSourceTableRequest(ip, port),
            18
        )
    }

    override fun getStream(mountPoint: String) {
        // Stored before the request is built, so a later auto-reconnect retries this mount point
        // even if building the profile fails.
        this.mountPoint = mountPoint
        val profile = try {
            MsgNtripProfile.createProfileRequest(ip, port, mountPoint, username, password)
        } catch (e: IllegalArgumentException) {
            // A profile that does not fit is not sent, and the failure is reported as a failed send.
            onResponse(NtripState.Error(604, "Error send data"))
            return
        }
        bluetoothService.writeData(profile, 18)
    }

    override fun sendGGA(gga: String): Boolean {
        return false
    }

    override fun disconnect(byUser: Boolean) {
        // Only a user disconnect sends the request and sets the state; a call with false does
        // nothing.
        if (!byUser)
            return
        bluetoothService.writeData(
            MsgNtripProfile.createDisconnectRequest(),
            18
        )
        setState(NtripState.Disconnected(byUser))
    }

    override fun onNtripData(ntripData: MsgNtripData) {
        // Data arriving proves the connection works, so the pending timeout from startWaiting must
        // not fire.
        job?.cancel()
        if (!isEstablished) {
            onResponse(NtripState.Established)
            isEstablished = true
        } else
            onResponse(NtripState.Connected(ntripData.data, ntripData.totalNumberOfRTCM))
        setState(NtripState.Connected(ntripData.data, ntripData.totalNumberOfRTCM))
    }

    override fun onNtripEvent(ntripEvent: MsgNtripEvent) {
        job?.cancel()
        val previousState = state
        setState(NtripState.Disconnected(true))
        when (ntripEvent.eventType) {
            MsgNtripEvent.EventType.ERROR_READ -> {
                isEstablished = false
                onResponse(NtripState.Error(600, "Error read data"))
            }
            MsgNtripEvent.EventType.ERROR_IN_USE -> {
                isEstablished = false
                onResponse(NtripState.Error(601, "Error in use"))
            }
            MsgNtripEvent.EventType.ERROR_SOCKET -> {
                isEstablished = false
                onResponse(NtripState.Error(602, "Error socket"))
            }
            MsgNtripEvent.EventType.ERROR_CONNECT -> {
                isEstablished = false
                onResponse(NtripState.Error(603, "Error connect"))
            }
            MsgNtripEvent.EventType.ERROR_SEND -> {
                isEstablished = false
                // The SIM flag is false until a SIM status message arrives, so a send error before
                // that is reported as 605.
                if (isSimStatusInsert)
                    onResponse(NtripState.Error(604, "Error send data"))
                else
                    onResponse(NtripState.Error(605, "Error no sim"))
            }
            MsgNtripEvent.EventType.START_CONNECT -> {
                // Listeners are not told of Connecting here; they hear nothing more unless data
                // arrives or the timer resets the state.
                setState(NtripState.Connecting)
                startWaiting()
            }
            MsgNtripEvent.EventType.RECONNECT -> {
                setState(NtripState.Connecting)
                startWaiting()
            }
            MsgNtripEvent.EventType.DISCONNECTED -> {
                isEstablished = false
                // A user disconnect is reported as final. Any other disconnect, including one
                // after a timeout set Disconnected(false), goes through the retry logic.
                if (previousState is NtripState.Disconnected && previousState.byUser)
                    onResponse(NtripState.Disconnected(true))
                else
                    checkAutoReconnect()
            }
            MsgNtripEvent.EventType.ERROR_CONNECTION -> {
                isEstablished = false
                onResponse(
                    NtripState.Error(
                        ntripEvent.connectionError.first,
                        ntripEvent.connectionError.second
                    )
                )
            }
            else -> {
            }
        }
    }

    override fun onSourceTable(sourceTable: MsgNtripSourceTable) {
        onSourceTableResponse(SourceTable(sourceTable.source))
        // A source-table reply ends that exchange, and the state is marked as a user disconnect so
        // no retry follows.
        setState(NtripState.Disconnected(true))
    }

    override fun onSimStatus(simStatus: MsgSIMStatus) {
        isSimStatusInsert = simStatus.status.inserted
    }

    // Falls back to a disconnected state if no data arrives within 5 seconds
    private fun startWaiting() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            delay(5000)
            // Only the state changes; onResponse is not called, so listeners see the timeout only
            // by reading state.
            setState(NtripState.Disconnected(false))
        }
    }

    override fun onBluetoothDisconnect(byUser: Boolean) {
        // The byUser argument is not used; the state is always marked as a user disconnect, so a
        // later DISCONNECTED event from the device is not retried.
        setState(NtripState.Disconnected(true))
        onResponse(state)
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
    }
}
