package net.ralnetra.raysurvey.ui.main

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.hardware.SensorEventListener
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.utils.NMEAGenerator
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.MeasureButton
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus

@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(),
    OnFeatureSelected, Cogo.OnCogoPointCreated, SensorEventListener,
    DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener, StartMenu.ClickListener {

    var uiUtil: MainUIUtil? = null
    private var batteryJob: Job? = null

    private var deviceStatusJob: Job? = null

    private var currentOperationMode: OperationConfig.OperationMode? = null

    lateinit var mMapManager: MapManager

    private var menuItemPOS: MenuItem? = null
    private lateinit var statusBar: StatusBarManager
    private var correctionIconManager: CorrectionIconManager? = null
    private var menuItemBLT: MenuItem? = null
    private var menuItemCellularSignal: MenuItem? = null
    private var lastTiltStat = 0
    private var checkIroVersion = false

    private fun getDeviceStatus() {
        deviceStatusJob = lifecycleScope.launch {
            delay(4000)
            getViewModel().getDeviceStatus()
            delay(100)
            // After the first read at 4 s, status is polled about every 4.1 s until the job is
            // cancelled in deviceDisconnect or the lifecycle scope ends.
            while (true) {
                // Re-read the device config while correction is disabled
                if (correctionIconManager?.currentMode == CorrectionIconManager.Mode.DISABLE)
                    getViewModel().getDeviceConfig()
                delay(4000)
                getViewModel().getDeviceStatus()
                delay(100)
            }

        }
    }

    private fun measureStatusChanged(
        inMeasuring: Boolean,
        tiltStat: Int,
        isAuto: Boolean,
        pName: String?,
        measureMode: MeasuringConfigs.MeasureMode
    ) {
        // When both flags are set, the measuring branch runs second and the auto indicator ends up
        // off.
        if (isAuto)
            statusBar.setAuto(true)
        if (inMeasuring) {
            statusBar.setAuto(false)
            statusBar.setPointName(pName)
        }
        statusBar.reloadInternalData(getViewModel().spatialReference)
        setMeasureButtonIcon(inMeasuring, measureMode)
        binding.startMenu.setAutoMeasureIcon(if (isAuto) R.drawable.auto_point_add else R.drawable.auto_point_add_disable)
        lastTiltStat = tiltStat
        updateTiltVisibility()
        // Stakeout, COGO and localization states are not switched into measure mode.
        if (inMeasuring
            && binding.startMenu.currentState != StartMenu.MenuState.STAKEOUT
            && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_COGO
            && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_LOCALIZATION
        ) {
            enterMeasureMode()
        }
    }

    private fun setMeasureButtonIcon(inMeasuring: Boolean, measureMode: MeasuringConfigs.MeasureMode) {
        val icon: Int
        val title: String
        if (inMeasuring) {
            binding.btnMeasure.setButtonMode(MeasureButton.ButtonMode.AVERAGE_STOP)
            icon = R.drawable.menu_stop_measure
            title = getString(R.string.stop)
            // Antenna height and point name are locked while averaging
            if (::mMapManager.isInitialized && measureMode == MeasuringConfigs.MeasureMode.AVERAGE) {
                mMapManager.enableAntennaHeightButton(false)
                binding.fabEditName.isEnabled = false
                binding.fabEditName.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
            }
        } else {
            // Outside measurement, tilt validity and the current NMEA data are always cleared.
            getViewModel().tiltIsValid = false
            NMEAGenerator.currentData = null
            if (::mMapManager.isInitialized) {
                mMapManager.enableAntennaHeightButton(true)
                binding.fabEditName.isEnabled = true
                binding.fabEditName.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab_color))
            }
            // Only AVERAGE uses Start, paired with the Stop state set in the measuring branch.
            // TOPO and TILT show Measure.
            title = when (measureMode) {
                MeasuringConfigs.MeasureMode.TOPO,
                MeasuringConfigs.MeasureMode.TILT -> getString(R.string.measure)
                MeasuringConfigs.MeasureMode.AVERAGE -> getString(R.string.start)
            }
            icon = when (measureMode) {
                MeasuringConfigs.MeasureMode.TOPO -> {
                    binding.btnMeasure.setButtonMode(MeasureButton.ButtonMode.TOPO)
                    R.drawable.menu_start_topo
                }
                MeasuringConfigs.MeasureMode.TILT -> {
                    binding.btnMeasure.setButtonMode(MeasureButton.ButtonMode.TILT)
                    R.drawable.tilt_white
                }
                MeasuringConfigs.MeasureMode.AVERAGE -> {
                    binding.btnMeasure.setButtonMode(MeasureButton.ButtonMode.AVERAGE_START)
                    R.drawable.menu_start_measure
                }
            }
        }
        binding.startMenu.setMeasureTitle(title)
        binding.startMenu.setMeasureIcon(icon)
    }

    private fun navModeChanged(newNavMode: Int) {
        menuItemPOS?.isEnabled = true
        when (newNavMode) {
            // Modes 2 and 3 share an icon. Values outside 0..6 keep the previous icon but still
            // re-enable the item.
            0 -> menuItemPOS?.setIcon(R.drawable.none)
            1 -> menuItemPOS?.setIcon(R.drawable.rtk_aut_light)
            2 -> menuItemPOS?.setIcon(R.drawable.rtk_sbas_light)
            3 -> menuItemPOS?.setIcon(R.drawable.rtk_sbas_light)
            4 -> menuItemPOS?.setIcon(R.drawable.rtk_float_light)
            5 -> menuItemPOS?.setIcon(R.drawable.rtk_fix_light)
            6 -> menuItemPOS?.setIcon(R.drawable.rtk_fix_acc_light)
        }
        // Sounds fire only when the quality threshold is crossed, judged against the previous
        // mode. HIGH needs 6, while NORMAL accepts 5 or 6. In NORMAL, 4 to 5 plays the sound, 5 to
        // 6 plays nothing, and 5 to 4 plays the alert.
        if (getViewModel().lastNavMode != newNavMode &&
            (newNavMode == 6) && (getViewModel().lastNavMode < 6)
            && getViewModel().qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
        ) {
            SoundUtils.play(this, 4, SoundUtils.PlayType.StopAndPlay)
        } else if (getViewModel().lastNavMode != newNavMode &&
            (newNavMode == 6 || newNavMode == 5) && (getViewModel().lastNavMode < 5)
            && getViewModel().qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
        ) {
            SoundUtils.play(this, 4, SoundUtils.PlayType.StopAndPlay)
        } else if (newNavMode < 6 && getViewModel().lastNavMode == 6
            && getViewModel().qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
        ) {
            SoundUtils.playAlert(this, 5)
        } else if (newNavMode < 5 && getViewModel().lastNavMode >= 5
            && getViewModel().qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
        ) {
            SoundUtils.playAlert(this, 5)
        }
        // This is stored last so every comparison above sees the previous mode.
        getViewModel().lastNavMode = newNavMode
    }

    private fun deviceConnected() {
        statusBar.setConnected(true)

        menuItemBLT?.setIcon(R.drawable.smart_antenna_connected)

        checkIroVersion = true
        getDeviceStatus()
        getViewModel().getInitData()
    }

    private fun deviceDisconnect(byUser: Boolean) {
        // Both polling jobs are cancelled and dropped so no status requests run while
        // disconnected.
        batteryJob?.cancel()
        batteryJob = null
        deviceStatusJob?.cancel()
        deviceStatusJob = null
        statusBar.setConnected(false)
        menuItemPOS?.setIcon(R.drawable.none)
        menuItemPOS?.isEnabled = false
        menuItemBLT?.setIcon(R.drawable.smart_antenna_disconnected)
        menuItemCellularSignal?.isVisible = false
        currentOperationMode = null
        // The satellite counts are blanked so no old values stay on the toolbar.
        val actionSatelite = binding.toolbarTop.root.menu.findItem(R.id.action_satellite)?.actionView
        actionSatelite?.findViewById<TextView>(R.id.galileo_sat_toolbar_action)?.text = ""
        actionSatelite?.findViewById<TextView>(R.id.beidou_sat_toolbar_action)?.text = ""
        actionSatelite?.findViewById<TextView>(R.id.glonas_sat_toolbar_action)?.text = ""
        actionSatelite?.findViewById<TextView>(R.id.gps_sat_toolbar_action)?.text = ""
        exitFromOperationMode()
        // Only a disconnect not made by the user plays the alert and offers to reconnect to the
        // saved address.
        if (!byUser) {
            SoundUtils.playAlert(this, 3, SoundUtils.PlayType.StopAndPlay)
            uiUtil?.showReconnectDialog {
                getViewModel()
                    .bluetoothService
                    .connect(Prefs.getString("address", ""), this, deviceDisconnectCallback(this))
            }
        }
        getViewModel().resetDeviceOffset()
        binding.tiltView.visibility = View.GONE
        setMeasureButtonIcon(false, getViewModel().measuringConfig.measureMode)
        // The tilt state is reset to Uninitialized along with the hidden tilt view.
        tiltStatusReceived(false, TiltStatus.Uninitialized)
    }

    private fun deviceError(data: Pair<Int, BluetoothDevice?>) {
        // Code 2 means no data was received. It warns and returns before the connection check, so
        // it fires even while connected.
        if (data.first == 2) {
            toastShort(R.string.no_data_receive, Toasty.Type.WARNING)
            SoundUtils.playAlert(this, 10, SoundUtils.PlayType.StopAndPlay)
            return
        }
        // Other errors are ignored while a connection is still up.
        if (getViewModel().deviceConnected()) {
            return
        }
        // Reading the device name needs BLUETOOTH_CONNECT, so without that permission no failure
        // toast is shown.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val deviceName = data.second?.name
        toastShort(
            getString(R.string.fail_blt_connect, deviceName ?: "Iro"),
            Toasty.Type.ERROR
        )
    }

    private fun satelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int) {
        try {
            // A missing menu item or any other exception here is caught, and the counts stay as
            // they were.
            val satellite = binding.toolbarTop.root.menu.findItem(R.id.action_satellite).actionView
            satellite?.findViewById<TextView>(R.id.galileo_sat_toolbar_action)?.text =
                java.lang.String.format(
                    Locale.ENGLISH,
                    "%d",
                    gal
                )

            satellite?.findViewById<TextView>(R.id.beidou_sat_toolbar_action)?.text =
                java.lang.String.format(
                    Locale.ENGLISH,
                    "%d",
                    bds
                )

            satellite?.findViewById<TextView>(R.id.glonas_sat_toolbar_action)?.text =
                java.lang.String.format(
                    Locale.ENGLISH,
                    "%d",
                    glo
                )

            satellite?.findViewById<TextView>(R.id.gps_sat_toolbar_action)?.text =
                java.lang.String.format(
                    Locale.ENGLISH, "%d", gps
                )
        } catch (ex: Exception) {
        }
    }

}
