/*
 * Drives a map screen that answers callbacks from the receiver connection, the tilt module and the
 * measuring workflow, and turns them into changes to the map, the status bar and the bottom
 * toolbar. Tilt messages flow through onTiltStatusReceived and onTiltDataReceived, which set the
 * tilt flags kept in fields and choose between the tilt-corrected position and the plain GPS
 * updater. Operation-mode changes toggle toolbar items and may drop the NTRIP link. Stored points
 * get an icon, an optional sound and a map marker. The tilt callbacks use mMapManager and
 * statusBar without checks, so both must be assigned before tilt messages arrive.
 */
package net.ralnetra.raysurvey.activities

import android.hardware.SensorEventListener
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.GeoPoint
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
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.StatusBarManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs.MeasureMode
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.quickcode.QuickCodeUtil
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.NMEAGenerator
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.cogo.Cogo
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig.OperationMode
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

class ActivityMap : AppCompatActivity(),
    OnIroTrackingChanged,
    OnBluetoothConnectionChanged,
    OnMeasureStatusChanged,
    OnTiltMessageReceived,
    OnFeatureStored,
    OnLicenseMessageReceived,
    OnIroStatusReceived,
    OnIroPositionDataReceived,
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation,
    OnIroJsonResponseReceived,
    MeasureManager.TiltState {

    companion object {
    }
    /**
     * Used by every toolbar and tilt-view update below, so it must be inflated before any callback
     * runs.
     */
    lateinit var binding: ActivityMapBinding
    /**
     * Nullable, so each position-icon update below is skipped while it is null.
     */
    private var menuItemPOS: MenuItem? = null
    lateinit var mAppManager: ApplicationManager
    lateinit var mMapManager: MapManager

    /**
     * Starts null, so the first non-null mode received always counts as a change.
     */
    private var currentOperationMode: OperationMode? = null
    private lateinit var statusBar: StatusBarManager

    /**
     * Decides in onTiltDataReceived whether pitch and roll are drawn, and is recomputed only by
     * updateTiltVisibility.
     */
    private var showTiltView = false
    /**
     * updateTiltVisibility shows the tilt view only when this equals 1 or the "always visible"
     * preference is set.
     */
    private var lastTiltStat = 0
    /**
     * Last validity seen in TILT mode, kept so a sound plays only when validity flips, not on
     * every message.
     */
    private var lastTiltStatus = false
    /**
     * Set true by any tilt status message and false when tilt is disabled.
     */
    private var haveTiltModule = false



    // Sets the icon of all bottom toolbar measure actions when measuring starts or stops
    private fun setMeasureButtonIcon(inMeasuring: Boolean, measureMode: MeasureMode) {
        val res: Int = if (inMeasuring) {
            // Only AVERAGE mode locks the antenna height button while measuring, and every mode
            // then shows the stop icon.
            if (this::mMapManager.isInitialized) if (measureMode == MeasureMode.AVERAGE) mMapManager.enableAntennaHeightButton(
                false
            )
            R.drawable.menu_stop_measure
        } else {
            // Stopping also clears the service tilt flag and the NMEA current data before choosing
            // the mode's start icon.
            MyBluetoothService.getInstance().setTilt(false)
            NMEAGenerator.setCurrentData(null as ModelPoint?)
            if (this::mMapManager.isInitialized) mMapManager.enableAntennaHeightButton(true)
            // This when is used as a value, so it must cover every MeasureMode.
            when (measureMode) {
                MeasureMode.TOPO -> R.drawable.menu_start_topo
                MeasureMode.AVERAGE -> R.drawable.menu_start_measure
                MeasureMode.TILT -> R.drawable.tilt_white
            }
        }
        // Each of these four ids must exist in the bottom menu, because findItem would return null
        // and setIcon would then fail.
        binding.toolbarBottom.root.menu.findItem(R.id.menuMeasureAction).setIcon(res)
        binding.toolbarBottom.root.menu.findItem(R.id.stakeoutMeasureAction).setIcon(res)
        binding.toolbarBottom.root.menu.findItem(R.id.cogoMeasureAction).setIcon(res)
        binding.toolbarBottom.root.menu.findItem(R.id.localizationMeasureAction).setIcon(res)
    }

    override fun onAutoAverageStop() {
        startMeasure()
    }

    private fun updateTiltVisibility() {
        // For example, with lastTiltStat 0 and the preference off, the view becomes GONE and frees
        // its layout space.
        showTiltView = lastTiltStat == 1 || Prefs.getBoolean("always visible", false)
        if (showTiltView) {
            binding.tiltView.visibility = View.VISIBLE
        } else {
            binding.tiltView.visibility = View.GONE
        }
    }

    private fun onOperationModeChanged(config: OperationConfig) {
        val operationMode = config.operationMode
        // The status bar hears every non-null mode, even when it has not changed.
        if (operationMode != null) {
            statusBar.onOperationModeChanged(config)
        }

        // For example, going from null to BASE runs exitFromOperationMode, hides the operation
        // item and shows the change item, while a second BASE message only reaches the status bar.
        if (currentOperationMode != operationMode && operationMode != null) {
            // change mode happened!
            currentOperationMode = operationMode
            exitFromOperationMode()
            if (operationMode == OperationMode.BASE) {
                val menuItemOperation =
                    binding.toolbarBottom.root.menu.findItem(R.id.menu_item_operation)
                menuItemOperation.isVisible = false
                val menuItemChange = binding.toolbarBottom.root.menu.findItem(R.id.menu_item_change)
                menuItemChange.isVisible = true
                //switch base
                if (NtripService.getInstance(this).status != 2) NtripService.getInstance(
                    this
                ).disconnect(false)
            }
        }
    }

    override fun onTiltIsDisable() {
        // Unlike setMeasureButtonIcon, this does not check that mMapManager is initialized.
        mMapManager.mapView.disableTilt()
        haveTiltModule = false
        statusBar.setTiltMode(haveTiltModule)
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int
    ) {
        haveTiltModule = true
        binding.tiltView.setStatus(status)
        // The status bar tilt mode and the service flag follow isValid, not haveTiltModule.
        statusBar.setTiltMode(isValid)
        MyBluetoothService.getInstance().setTilt(isValid)
    }

    override fun onTiltDataReceived(values: TiltValues) {
        val manager = ApplicationManager.measureManager
        val measureMode: MeasureMode? = manager?.config?.measureMode

        // Outside TILT mode lastTiltStatus is left untouched, so the first message after returning
        // compares against an older value.
        if (measureMode == MeasureMode.TILT) {
            // Sound
            val currentTiltStatus: Boolean = values.isValid
            // For example, false then true plays sound 6, and true then false plays alert 7.
            if (lastTiltStatus != currentTiltStatus) {
                if (currentTiltStatus) {
                    SoundUtils.play(
                        this,
                        6,
                        SoundUtils.PlayType.StopAndPlay
                    )
                } else {
                    SoundUtils.playAlert(
                        this,
                        7,
                        SoundUtils.PlayType.StopAndPlay
                    )
                }
            }
            lastTiltStatus = currentTiltStatus
        }

        //show info
        mMapManager.setEnableGpsUpdater(true)
        val mode = ApplicationManager.measureManager?.config?.measureMode
        // Tilt output is shown only in TILT mode with nav mode 5 or 6. Any other case turns tilt
        // off in the status bar and on the map.
        if (mode == MeasureMode.TILT &&
            (statusBar.getNavMode() == 5 || statusBar.getNavMode() == 6)
        ) {
            statusBar.updateTiltAccuracy(
                values.getPositionAccuracyNorth(), values.getPositionAccuracyEast(),
                values.getPositionAccuracyUp()
            )
            // An uninitialized module zeroes the shown position and picks the icon variant for nav
            // mode 5 or the other one.
            if (binding.tiltView.getStatus() === TiltStatus.Uninitialized) {
                statusBar.updatePositionWithTilt(0.0, 0.0)
                if (menuItemPOS != null) {
                    menuItemPOS!!.setIcon(
                        if (statusBar.getNavMode() == 5) R.drawable.rtk_fix_light else R.drawable.rtk_fix_acc_light
                    )
                }
            } else {
                if (values.isValid) {
                    mMapManager.setEnableGpsUpdater(false)
                    // GeoPoint is built with longitude first, while updateTrackingPos just below
                    // takes latitude first.
                    mMapManager.getMapView()
                        .updateCurrentLocation(
                            GeoPoint(
                                values.computedLon
                                , values.computedLat
                            )
                        )
                    mMapManager.updateTrackingPos(values.computedLat, values.computedLon)
                    if (menuItemPOS != null) {
                        menuItemPOS!!.setIcon(
                            if (statusBar.getNavMode() == 5) R.drawable.rtk_fix_acc_light_ton_5 else R.drawable.rtk_fix_acc_light_ton
                        )
                    }
                    //update status bar positions
                    statusBar.updatePositionWithTilt(
                        values.computedLat,
                        values.computedLon
                    )
                } else {
                    //reset status bar positions
                    statusBar.updatePositionWithTilt(0.0, 0.0)
                    if (menuItemPOS != null) {
                        menuItemPOS!!.setIcon(
                            if (statusBar.getNavMode() == 5) R.drawable.rtk_fix_acc_light_toff_5 else R.drawable.rtk_fix_acc_light_toff
                        )
                    }
                }
            }
        } else {
            statusBar.setTiltMode(false)
            mMapManager.mapView.disableTilt()
        }

        //show view
        if (showTiltView) binding.tiltView.update(values.pitch, values.roll, 0f)
    }

    override fun onStorePoint(mp: ModelPoint) {
        val quickCode = mp.quickCode
        // The quick-code icon is set before the marker is added in setPointToMap, and a point
        // without a quick code resets the icon to null.
        if (quickCode != null) {
            val drawable = QuickCodeUtil.loadIcon(quickCode, this)
            mMapManager.setPointsIcon(drawable)
        } else {
            mMapManager.setPointsIcon(null)
        }

        // The sound plays only when the preference is on, which it is by default, and the point
        // class is MEASURE or MEASURE_STAKEOUT.
        if (Prefs.getBoolean("sound_measure_enable", true) &&
            (mp.classType === PointClass.MEASURE || mp.classType === PointClass.MEASURE_STAKEOUT)
        )
            SoundUtils.play(this, 11, SoundUtils.PlayType.StopAndPlay)
        setPointToMap(mp)
    }

}
