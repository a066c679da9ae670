/*
 * Drives the correction-status icon of a menu item from two sources: NTRIP connection state
 * reported by the NtripManager listener, and radio and operation-config messages arriving through
 * the registered callbacks. The callbacks mostly just record state (last config, connection flags,
 * transmit status), while a coroutine loop started by setView repaints the icon once per second on
 * the main dispatcher from that state. In most radio states each tick also sends a new
 * transmit-status request, whose answer updates the next frame. stop unregisters the callbacks and
 * cancels the loop's job.
 */
package net.ralnetra.raysurvey.manager

import android.bluetooth.BluetoothDevice
import android.view.MenuItem

import co.brimevio.plus.internal.uiThread

import gnss.ralnetra.com.ntrip.NtripState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.ntrip.NtripManager

import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.radio.MsgRadio
import ralnetra.com.irobluetoothconnector.messages.radio.OnRadioMessageReceived
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConfig

import timber.log.Timber

import kotlin.coroutines.CoroutineContext

/**
 * This class detect Ntrip connection and Radio config (status and config) and show
 * different Mode in menu bar
 */
class CorrectionIconManager(
        private val ntripManager: NtripManager,
        private val registerManager: ActivityRegisterManager,
        private val bluetoothService: MyBluetoothService) : CoroutineScope,
                                                            OnBluetoothConnectionChanged,
                                                            OnRadioMessageReceived,
                                                            OnIroStatusReceived {

    /**
     * Set through setView and null until then, so every setIcon call before that is skipped by the
     * safe call.
     */
    var menuItemRTK: MenuItem? = null
    /**
     * True after an operation config that is neither a rover on NTRIP nor a base with RTCM off;
     * the repaint loop checks it before any NTRIP state.
     */
    private var useRadio: Boolean = false
    /**
     * Animation frame counter shared by the two-frame NTRIP icon and the three-frame radio icons;
     * reset to 0 whenever a static radio icon is shown.
     */
    private var iconCounter = 0
    private var lastConfig: OperationConfig? = null
    private var ntripConnected = false
    private var isConnecting = false
    /**
     * Last transmit status from the radio; manageRadioIcon maps it by thresholds, e.g. 5 gives
     * radio_off and 3 the receive animation.
     */
    private var radioTransmitStatus: Int = 0

    enum class Mode {
        ROVER_NTRIP, ROVER_RADIO, BASE_OFF, BASE_RADIO, DISABLE, BASE_NTRIP
    }

    /**
     * Recomputed from lastConfig on every read, and the first matching branch wins. A null config
     * yields DISABLE because every branch needs an operationMode match. A base with RTCM on but
     * neither link type also falls to DISABLE.
     */
    val currentMode: Mode
        get() = when {
            lastConfig?.operationMode == OperationConfig.OperationMode.ROVER && lastConfig?.linkType == OperationConfig.RoverLinkType.NTRIP -> Mode.ROVER_NTRIP
            lastConfig?.operationMode == OperationConfig.OperationMode.ROVER && lastConfig?.linkType == OperationConfig.RoverLinkType.RADIO -> Mode.ROVER_RADIO
            lastConfig?.operationMode == OperationConfig.OperationMode.BASE && lastConfig?.rtcmType != OperationConfig.RTCMType.OFF && lastConfig?.linkType == OperationConfig.RoverLinkType.RADIO -> Mode.BASE_RADIO
            lastConfig?.operationMode == OperationConfig.OperationMode.BASE && lastConfig?.rtcmType != OperationConfig.RTCMType.OFF && lastConfig?.linkType == OperationConfig.RoverLinkType.NTRIP -> Mode.BASE_NTRIP
            lastConfig?.rtcmType == OperationConfig.RTCMType.OFF && lastConfig?.operationMode == OperationConfig.OperationMode.BASE -> Mode.BASE_OFF
            else -> {
                Mode.DISABLE
            }
        }

    init {
        // Only the Connecting state repaints at once, through the UI thread; the other states only
        // set flags that the loop reads on its next tick.
        ntripManager.addStateChangeListener(object : NtripManager.NtripCurrentState {
            override fun onChangedState(ntripState: NtripState) {
                when (ntripState) {
                    is NtripState.Connecting -> {
                        uiThread {
                            menuItemRTK?.setIcon(R.drawable.connecting)
                        }
                        ntripConnected = false
                        isConnecting = true
                    }
                    is NtripState.Disconnected, is NtripState.Error -> {
                        ntripConnected = false
                        isConnecting = false
                    }
                    is NtripState.Established -> {
                    }
                    is NtripState.Connected -> {
                        ntripConnected = true
                        isConnecting = false
                    }
                    else -> {
                    }
                }
            }
        })
        // Registers this object for bluetooth and radio callbacks; stop undoes it.
        registerManager.register(this)
    }

    fun setView(item: MenuItem) {
        this.menuItemRTK = item
        // Each call launches a new loop in this scope, and every such loop runs until stop cancels
        // the job.
        startIconActions()
    }

    private fun startIconActions() {
        // Runs on Dispatchers.Main through coroutineContext, so setIcon touches the view on the
        // main thread.
        launch {
            while (true) {
                // Order of precedence: radio mode, then an open NTRIP connection, then a
                // rover-NTRIP config that is not mid-connect (drawn as disconnected), then a
                // disabled config. In any other case the icon stays as it is, e.g. BASE_OFF keeps
                // the radio_no_source icon set in onOperationConfigReceived.
                if (useRadio) {
                    manageRadioIcon()
                } else if (ntripConnected) {
                    manageNtripIcon()
                } else if (
                    currentMode == Mode.ROVER_NTRIP && !isConnecting) {
                    manageIcon()
                } else if (currentMode == Mode.DISABLE) {
                    menuItemRTK?.setIcon(R.drawable.none)
                }
                // This one-second tick sets both the animation speed and the radio polling rate.
                delay(1000)
            }
        }
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {}


    override fun onDeviceStatusReceived(status: IroDeviceStatus) {}

    /**
     * Clears the config and all flags and closes NTRIP, so on the next tick currentMode is DISABLE
     * and the loop shows the none icon.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        lastConfig = null
        menuItemRTK?.setIcon(R.drawable.none)
        useRadio = false
        Timber.i("Ntrip--status--${byUser}-1-2")
        ntripManager.disconnect(true)
        ntripConnected = false
        isConnecting = false
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
        // Only the connecting flag is cleared; the config and the other flags are kept.
        isConnecting = false
    }

    override fun onRadioPowerReceived(powerStatus: Boolean) {
        // A power change prompts a fresh transmit-status query so that radioTransmitStatus catches
        // up.
        requestRadioStatus()
    }

    override fun onRadioStatusReceived(transmitStatus: Int) {
        // Only stored here; the next loop tick turns it into an icon.
        radioTransmitStatus = transmitStatus
    }

    override fun onRadioConfigReceived(status: RadioConfig) {

    }

    override fun onOperationConfigResponseReceived(isSucess: Boolean) {
        // The radio status is read again after the reply, whether or not the config write
        // succeeded.
        requestRadioStatus()
    }

    /**
     * Stores the config for currentMode and picks NTRIP or radio handling. The NTRIP branch paints
     * an icon at once from the manager's current state. The radio branch sets useRadio and
     * requests a status for the loop to draw.
     */
    override fun onOperationConfigReceived(status: OperationConfig) {
        lastConfig = status
        Timber.i(
                "correction icon changed to ${status.operationMode} link: ${status.linkType}")
        if (status.operationMode == OperationConfig.OperationMode.ROVER &&
                status.linkType == OperationConfig.RoverLinkType.NTRIP) {
            Timber.i("correction icon changed to NTRIP")
            useRadio = false
            // NTRIP states not matched below leave the icon as it is.
            when (ntripManager.getStatus()) {

                is NtripState.Connected -> {
                    menuItemRTK?.setIcon(R.drawable.ntrip_rec_0)
                }
                NtripState.Established, NtripState.Connecting -> {
                    menuItemRTK?.setIcon(R.drawable.connecting)
                }
                is NtripState.Disconnected, is NtripState.Error -> {
                    menuItemRTK?.setIcon(R.drawable.ntrip_disconnected)
                }
            }
        } else {
            // A base with RTCM off gets a static icon with radio mode turned off; every other
            // config that is not a rover on NTRIP turns radio mode on.
            if (status.rtcmType == OperationConfig.RTCMType.OFF && status.operationMode == OperationConfig.OperationMode.BASE) {
                menuItemRTK?.setIcon(R.drawable.radio_no_source)
                useRadio = false
                iconCounter = 0
            } else {
                useRadio = true
            }
            requestRadioStatus()
        }
    }

    /**
     * Used for a rover-NTRIP config while the connection is neither open nor in progress.
     */
    private fun manageIcon() {
        menuItemRTK?.setIcon(R.drawable.ntrip_disconnected)
    }

    /**
     * Alternates two frames by counter parity, e.g. counts 0, 1, 2 show rec_0, rec_1, rec_0; the
     * Connecting state overrides this without moving the counter.
     */
    private fun manageNtripIcon() {
        if (ntripManager.getStatus() is NtripState.Connecting) {
            menuItemRTK?.setIcon(R.drawable.connecting)
            return
        }
        if (iconCounter++ % 2 == 0) {
            menuItemRTK?.setIcon(R.drawable.ntrip_rec_0)
        } else {
            menuItemRTK?.setIcon(R.drawable.ntrip_rec_1)
        }
    }

    private fun manageRadioIcon() {
        // Thresholds run from highest down: 8 and above is disable, 4 to 7 off, 2 to 3 receive, 1
        // send, and 0 nothing, so only negative values reach the warning. The animated states
        // cycle on the counter mod 3, e.g. counter 4 gives index 1 and shows rec_2. The disable
        // and off states send no new status request, so polling stops until another callback asks.
        when {
            radioTransmitStatus >= 8 -> {
                menuItemRTK?.setIcon(R.drawable.radio_disable)
                iconCounter = 0
            }
            radioTransmitStatus >= 4 -> {  // radio is off
                menuItemRTK?.setIcon(R.drawable.radio_off)
                iconCounter = 0
            }
            radioTransmitStatus >= 2 -> {
                when (iconCounter++ % 3) {
                    0 -> menuItemRTK?.setIcon(R.drawable.radio_rec_1)
                    1 -> menuItemRTK?.setIcon(R.drawable.radio_rec_2)
                    2 -> menuItemRTK?.setIcon(R.drawable.radio_rec_3)
                }
                requestRadioStatus()
            }
            radioTransmitStatus >= 1 -> {
                when (iconCounter++ % 3) {
                    0 -> menuItemRTK?.setIcon(R.drawable.radio_send_1)
                    1 -> menuItemRTK?.setIcon(R.drawable.radio_send_2)
                    2 -> menuItemRTK?.setIcon(R.drawable.radio_send_3)
                }
                requestRadioStatus()
            }
            radioTransmitStatus == 0 -> {
                menuItemRTK?.setIcon(R.drawable.radio_nothing)
                requestRadioStatus()
            }
            else -> {
                Timber.w("Unknown radio radioStatus received! %s", radioTransmitStatus)
            }
        }
    }

    private fun requestRadioStatus() {
        // No result is read here; radioTransmitStatus changes only when onRadioStatusReceived is
        // called.
        bluetoothService.writeData(MsgRadio.createGetTransmitStatusCMD(),
                                   6)
    }

    fun stop() {
        registerManager.unregister(this)
        // Cancelling the job ends every loop that setView launched; coroutines launched into this
        // scope later would not run.
        job.cancel()
    }

    /**
     * Each coroutine launched here is a child of job and is dispatched on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private val job = Job()

}
