/*
 * The map screen's activity reacts to Bluetooth receiver events and measuring-status callbacks by
 * updating toolbar icons, the status bar, satellite counts and sounds. A connection triggers
 * requests for device status, tilt, license and software version. A disconnection clears the
 * icons, satellite counts and operation mode, and it may offer to reconnect. The fields
 * lastNavMode and lastTiltStat keep the previous values between callbacks, so sounds play only on
 * transitions and the tilt view can be refreshed. Callbacks that touch binding depend on it being
 * initialized: disconnect checks this, and the satellite update swallows any exception.
 */
package net.ralnetra.raysurvey.activities

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.hardware.SensorEventListener
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.StatusBarManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.cogo.Cogo
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived

/**
 * Implements many listener interfaces; the shown overrides are called from outside this class, so
 * they may arrive at any time relative to the activity's setup.
 */
class ActivityMap : OnIroTrackingChanged,
    AppCompatActivity(),
    OnBluetoothConnectionChanged,
    OnMeasureStatusChanged,
    MeasureManager.TiltState,
    OnTiltMessageReceived,
    OnFeatureStored,
    OnLicenseMessageReceived,
    OnIroStatusReceived,
    OnIroPositionDataReceived,
    SensorEventListener,
    DeviceLocation,
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    OnIroJsonResponseReceived {

    lateinit var mAppManager: ApplicationManager
    lateinit var binding: ActivityMapBinding
    /**
     * Stays null until assigned, and every use goes through a safe call, so icon updates are
     * silently skipped before the menu exists.
     */
    var menuItemBLT: MenuItem? = null
    private var menuItemPOS: MenuItem? = null
    private lateinit var statusBar: StatusBarManager

    /**
     * Starts at 0, so the first report of mode 5 or 6 after start counts as gaining a fix and
     * plays the fix sound.
     */
    private var lastNavMode = 0
    /**
     * Written by onMeasureStatusChanged just before updateTiltVisibility runs.
     */
    private var lastTiltStat = 0
    /**
     * Set back to true on every connection.
     */
    var checkIroVersion = true


    enum class ToolboxMode {
        NONE,
        MEASURE,
        COGO,
        STAKEOUT,
        COGO_MEASURE,
        LOCALIZATION_MEASURE
    }

    /**
     * Checked when measuring starts: STAKEOUT, COGO_MEASURE and LOCALIZATION_MEASURE keep
     * enterMeasureMode from being called.
     */
    var toolboxMode: ToolboxMode = ToolboxMode.NONE

    /**
     * Cleared to null on every disconnect.
     */
    private var currentOperationMode: OperationConfig.OperationMode? = null

    override fun onBluetoothConnected(device: BluetoothDevice) {
        statusBar.setConnected(true)
        menuItemBLT?.setIcon(R.drawable.smart_antenna_connected)
        checkIroVersion = true
        MyBluetoothService.requestDeviceStatus()
        MyBluetoothService.getInstance().enableSpeedWatcher(this)
        requestTiltStatus()

        requestLicenseStatus()
        requestDeviceSoftwareVersion()
    }

    override fun onBluetoothDisconnect(byUser: Boolean) {
        statusBar.setConnected(false)
        menuItemPOS?.setIcon(R.drawable.none)
        menuItemPOS?.isEnabled = false
        menuItemBLT?.setIcon(R.drawable.smart_antenna_disconnected)
        currentOperationMode = null
        // A disconnect can arrive before binding is assigned, and reading an unset lateinit
        // property would throw, so all view and dialog work is guarded here.
        if (this::binding.isInitialized) {
            val satView = binding
                .toolbarTop
                .root
                .menu
                .findItem(R.id.action_satellite)
                ?.actionView
            // The safe call on actionView means a menu item without an action view just skips
            // clearing the counts.
            if (satView != null) {
                val satGl = satView.findViewById<TextView>(R.id.galileo_sat_toolbar_action)
                satGl.text = ""

                val satBei = satView.findViewById<TextView>(R.id.beidou_sat_toolbar_action)
                satBei.text = ""

                val satGlo = satView.findViewById<TextView>(R.id.glonas_sat_toolbar_action)
                satGlo.text = ""
                val satGps = satView.findViewById<TextView>(R.id.gps_sat_toolbar_action)
                satGps.text = ""
            }
            exitFromOperationMode()
            // Only a disconnect that the user did not request plays the alert and offers the
            // reconnect dialog.
            if (!byUser) {
                SoundUtils.playAlert(this, 3, SoundUtils.PlayType.StopAndPlay)
                showReconnectDialog()
            }
            MyBluetoothService.getInstance().resetOffset()
            binding.tiltView.visibility = View.GONE
        }
        // Runs even when binding is unset; the measure button icon is reset to the not-measuring
        // state only if both measureManager and its config exist.
        mAppManager.measureManager?.config?.let {
            setMeasureButtonIcon(false, it.measureMode)
        }
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {

        // Only error code 2 gets a long warning toast and an alert sound; every other code is
        // ignored.
        if (errorCode == 2) {
            GeneralMessages.toastLong(
                this,
                R.string.no_data_receive, Toasty.Type.WARNING
            )
            SoundUtils.playAlert(this, 10, SoundUtils.PlayType.StopAndPlay)
        }
    }

    private fun showReconnectDialog() {
        val customDialog = CustomDialog(this, R.string.blt_disconnect)
        customDialog
            .addItem(ItemTextView(getString(R.string.you_are_disconnected_waht_todo)) as BaseHolder)
        customDialog
            .addItem(
                ItemButtons(
                    getString(R.string.reconnect),
                    getString(R.string.back),
                    View.OnClickListener {
                        // Only the first button opens ActivityBluetooth with the extra "reconnect"
                        // set to true; either button then dismisses the dialog.
                        when (it.id) {
                            R.id.item_btn1 -> {
                                startActivity(
                                    Intent(this, ActivityBluetooth::class.java)
                                        .putExtra("reconnect", true)
                                )
                            }
                        }
                        customDialog.dismiss()
                    }) as BaseHolder
            )
        customDialog.show()
    }

    override fun onSatelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int, total: Int) {
        // Any exception, such as an unset binding or a missing action view, is caught and dropped,
        // so that update of the counts is simply lost.
        try {
            val satView = binding
                .toolbarTop
                .root
                .menu
                .findItem(R.id.action_satellite)
                .actionView
            val satGl = satView.findViewById<TextView>(R.id.galileo_sat_toolbar_action)
            // String.format without a locale uses the device's default locale for the digits.
            satGl.text = String.format("%d", gal)

            val satBei = satView.findViewById<TextView>(R.id.beidou_sat_toolbar_action)
            satBei.text = String.format("%d", bds)

            val satGlo = satView.findViewById<TextView>(R.id.glonas_sat_toolbar_action)
            satGlo.text = String.format("%d", glo)
            val satGps = satView.findViewById<TextView>(R.id.gps_sat_toolbar_action)
            satGps.text = String.format("%d", gps)
        } catch (ignored: Exception) {
        }
    }

    override fun onNavModeChanged(
        newNavMode: Int
    ) {
        menuItemPOS?.isEnabled = true
        // Modes 2 and 3 share one icon; any value outside 0 to 6 leaves the icon unchanged,
        // although the item has already been enabled.
        when (newNavMode) {
            0 -> menuItemPOS?.setIcon(R.drawable.none)
            1 -> menuItemPOS?.setIcon(R.drawable.rtk_aut_light)
            2 -> {
                menuItemPOS?.setIcon(R.drawable.rtk_sbas_light)
            }
            3 -> {
                menuItemPOS?.setIcon(R.drawable.rtk_sbas_light)
            }
            4 -> {
                menuItemPOS?.setIcon(R.drawable.rtk_float_light)
            }
            5 -> {
                menuItemPOS?.setIcon(R.drawable.rtk_fix_light)
            }
            6 -> {
                menuItemPOS?.setIcon(R.drawable.rtk_fix_acc_light)
            }
        }

        // Modes 5 and 6 are fixed solutions: play a sound on gaining a fix, an alert on losing it
        if (lastNavMode != newNavMode) {
            if (newNavMode == 5 || newNavMode == 6) {
                // Example: going from 4 to 5 plays the fix sound, but going from 5 to 6 plays
                // nothing because lastNavMode is already 5 or more.
                if (lastNavMode < 5) {
                    SoundUtils.play(this, 4, SoundUtils.PlayType.StopAndPlay)
                }
            } else {
                // Example: going from 6 to 4 plays the alert, while going from 4 to 2 is silent
                // because no fix was held.
                if (newNavMode < 5 && lastNavMode >= 5) {
                    SoundUtils.playAlert(this, 5)
                }
            }
        }


        // Updated on every call, including repeats of the same mode, so the next comparison always
        // uses the latest report.
        lastNavMode = newNavMode
    }

    override fun onMeasureStatusChanged(
        inMeasuring: Boolean,
        tiltStat: Int,
        lineEnable: Boolean,
        polygonEnable: Boolean,
        isAuto: Boolean,
        pName: String,
        measureMode: MeasuringConfigs.MeasureMode,
        antHeight: Float
    ) {

        // When isAuto and inMeasuring are both true, the later setAuto(false) wins.
        if (isAuto) {
            statusBar.setAuto(true)
        }
        if (inMeasuring) {
            statusBar.setAuto(false)
            statusBar.setPointName(pName)
        }

        // Called after the auto flag and point name are set, so the reload sees the new values.
        statusBar.reloadInternalData()

        setMeasureButtonIcon(inMeasuring, measureMode)

        // The line, polygon and auto icons each switch between enabled and disabled drawables to
        // mirror the flags passed in.
        binding.toolbarBottom
            .root
            .menu.findItem(R.id.measureLine)
            .setIcon(
            if (lineEnable) R.drawable.line_add
            else R.drawable.line_add_disable
        )

        binding.toolbarBottom
            .root
            .menu.findItem(R.id.measurePolygon)
            .setIcon(
                if (polygonEnable) R.drawable.polygon_add
                else R.drawable.polygon_add_disable
            )

        binding.toolbarBottom
            .root
            .menu.findItem(R.id.autoMeasure)
            .setIcon(
                if (isAuto) R.drawable.auto_point_add
                else R.drawable.auto_point_add_disable
            )
        // Must be stored before updateTiltVisibility, which reads lastTiltStat.
        lastTiltStat = tiltStat
        updateTiltVisibility()

        // Example: measuring in MEASURE, COGO or NONE calls enterMeasureMode, while measuring in
        // STAKEOUT leaves the mode unchanged.
        if (inMeasuring && toolboxMode != ToolboxMode.STAKEOUT && toolboxMode != ToolboxMode.COGO_MEASURE && toolboxMode != ToolboxMode.LOCALIZATION_MEASURE) {
            enterMeasureMode()
        }
    }

    companion object
}
