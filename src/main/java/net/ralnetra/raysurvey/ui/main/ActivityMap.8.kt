package net.ralnetra.raysurvey.ui.main

import android.hardware.SensorEventListener
import android.view.MenuItem
import android.view.View
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

@AndroidEntryPoint
class ActivityMap : BaseActivity<ActivityMapBinding>(), Cogo.OnCogoPointCreated
    ,OnFeatureSelected,
    SensorEventListener, DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener, StartMenu.ClickListener {


    lateinit var mMapManager: MapManager
    internal lateinit var cadToolsHandler: CadToolsHandler

    private var mCogo: Cogo? = null
    internal var mLocalization: Localization? = null

    private var haveTiltModule = false

    private  var menuItemPOS: MenuItem? = null


    private lateinit var statusBar: StatusBarManager

    private var lastTiltStatus = false


    private var lastTiltStat = FcTilt.TILT_ERROR
    private var showTiltView = false


    private fun updateTiltVisibility() {
        // Shown when lastTiltStat equals 1 or the "always visible" preference is set.
        showTiltView = lastTiltStat == 1 || Prefs.getBoolean("always visible", false)
        if (showTiltView) {
            binding.tiltView.visibility = View.VISIBLE
        } else {
            binding.tiltView.visibility = View.GONE
        }
    }

    private var currentOperationMode: OperationConfig.OperationMode? = null
    private fun onOperationModeChanged(config: OperationConfig) {
        val operationMode = config.operationMode
        // A null mode leaves the status bar untouched.
        if (operationMode != null) {
            statusBar.onOperationModeChanged(config)
        }
        // Only a real change to a non-null mode resets state; repeats and nulls leave the current
        // mode alone. Leaving the old mode runs before the BASE handling.
        if (currentOperationMode != operationMode && operationMode != null) {
            currentOperationMode = operationMode

            exitFromOperationMode()
            if (operationMode == OperationConfig.OperationMode.BASE) {
                binding.startMenu.setMenuState(StartMenu.MenuState.CHANGE_TO_ROVER)

                viewModel.disconnectNtrip()
            }
        }
    }


    private fun tiltIsDisable() {
        mMapManager.mainMapView.disableTilt()
        haveTiltModule = false
        statusBar.setTiltMode(false)
    }

    // Any tilt status marks the tilt module as present, even when invalid.
    private fun tiltStatusReceived(isValid: Boolean, status: TiltStatus) {
        haveTiltModule = true
        binding.tiltView.status = status

        statusBar.setTiltMode(isValid)
    }

    private fun tiltDataReceived(values: TiltValues) {

        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT) {
            val isValid = values.isValid
            // The cue sounds only when validity flips, not on every sample. lastTiltStatus is
            // tracked only in tilt measure mode, so leaving that mode keeps its last value.
            if (lastTiltStatus != isValid) {
                if (isValid) {
                    SoundUtils.play(this@ActivityMap, 6, SoundUtils.PlayType.StopAndPlay)
                } else {
                    SoundUtils.playAlert(this@ActivityMap, 7, SoundUtils.PlayType.StopAndPlay)
                }
            }
            lastTiltStatus = isValid
        }

        // Raw GPS updates are re-enabled on every sample and switched off only in the branches
        // that push the tilt-corrected position, so they never stay off after tilt turns invalid.
        mMapManager.setEnableGpsUpdater(true)
        // The tilt-corrected position is only used in tilt mode with navigation mode 5 or 6;
        // otherwise tilt is turned off on the status bar and the map.
        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT && (statusBar.navMode == 5 || statusBar.navMode == 6)) {
            run {
                statusBar.updateTiltAccuracy(values.imuHErrorValue)
                // Until the tilt module has initialized, zeros are sent as the tilt position and
                // the map keeps following raw GPS.
                if (binding.tiltView.status == TiltStatus.Uninitialized) {
                    statusBar.updatePositionWithTilt(0.0, 0.0)
                    menuItemPOS?.setIcon(if (statusBar.navMode == 5) R.drawable.rtk_fix_light else R.drawable.rtk_fix_acc_light)
                } else if (values.isValid && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH) {
                    // In HIGH quality mode the corrected position is used only in navigation mode
                    // 6; in mode 5 a valid sample changes neither the map nor the icon.
                    if (statusBar.navMode == 6) {
                        mMapManager.setEnableGpsUpdater(false)
                        // GeoPoint is built longitude first here, while updateTrackingPos and
                        // updatePositionWithTilt take latitude first.
                        mMapManager.mainMapView.updateCurrentLocation(GeoPoint(values.computedLon, values.computedLat))
                        mMapManager.updateTrackingPos(values.computedLat, values.computedLon)
                        menuItemPOS?.setIcon(R.drawable.rtk_fix_acc_light_ton)
                        statusBar.updatePositionWithTilt(values.computedLat, values.computedLon)
                    }
                } else if (values.isValid && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL) {
                    mMapManager.setEnableGpsUpdater(false)
                    mMapManager.mainMapView.updateCurrentLocation(GeoPoint(values.computedLon, values.computedLat))
                    mMapManager.updateTrackingPos(values.computedLat, values.computedLon)

                    menuItemPOS?.setIcon(if (statusBar.navMode == 5) R.drawable.rtk_fix_acc_light_ton_5 else R.drawable.rtk_fix_acc_light_ton)
                    statusBar.updatePositionWithTilt(values.computedLat, values.computedLon)
                } else if (viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH) {
                    if (statusBar.navMode == 6) {
                        statusBar.updatePositionWithTilt(0.0, 0.0)
                        menuItemPOS?.setIcon(R.drawable.rtk_fix_acc_light_toff)
                    }
                } else if (viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL) {
                    statusBar.updatePositionWithTilt(0.0, 0.0)
                    menuItemPOS?.setIcon(if (statusBar.navMode == 5) R.drawable.rtk_fix_acc_light_toff_5 else R.drawable.rtk_fix_acc_light_toff)

                }
            }
        } else {
            statusBar.setTiltMode(false)
            mMapManager.mainMapView.disableTilt()
        }

        // The tilt view is redrawn only while shown; the third angle is always passed as zero.
        if (showTiltView) {
            binding.tiltView.update(
                values.pitch,
                values.roll,
                0.0f
            )
        }
    }



    internal fun storePoint(mp: ModelPoint) {
        // Sound and vibration apply only to MEASURE and MEASURE_STAKEOUT points and are on unless
        // the preference turns them off.
        if (Prefs.getBoolean("sound_measure_enable", true)
            && (mp.classType == PointClass.MEASURE ||
                    mp.classType == PointClass.MEASURE_STAKEOUT)
        ) {
            SoundUtils.playBeeps(this@ActivityMap, SoundUtils.PlayType.StopAndPlay)
        }

        if (Prefs.getBoolean("VIBRATE_ENABLE", true)
            && (mp.classType == PointClass.MEASURE ||
                    mp.classType == PointClass.MEASURE_STAKEOUT)
        ) {
            SoundUtils.vibrator(this@ActivityMap, 200)
        }

        setPointToMap(mp)

        // The point is added to the map before CAD tools receive it, and only while CAD tools are
        // active.
        if (cadToolsHandler.isActive) {
            cadToolsHandler.addPoint(mp)
        }
    }

    private fun setPointToMap(mp: ModelPoint) {
        var isLocalizationPoint = false
        mMapManager.addPoint(mp)
        // A MEASURE point taken while the start menu is in MEASURE_LOCALIZATION skips this branch
        // and goes to localization below.
        if (mp.classType == PointClass.AUTO || (mp.classType == PointClass.MEASURE && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_LOCALIZATION)) {
            statusBar.setPointName(mp.name)
            statusBar.reloadInternalData(viewModel.getSpatialReference())
        } else if (mp.classType == PointClass.COGO_AUXILIARY && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_LOCALIZATION) {
            mCogo?.setSelectedPointFromMap(mp)
            change2CogoStatus()
        } else if (mp.classType == PointClass.MEASURE) {
            mLocalization?.setSelectedPointFromMap(mp)
            exitFromOperationMode()
            isLocalizationPoint = true
        }
        val isShowPointDialogSettingOn = Prefs.getBoolean("showPointDialog", true)

        if (!isLocalizationPoint && isShowPointDialogSettingOn &&
            (mp.classType == PointClass.MEASURE || mp.classType == PointClass.MEASURE_STAKEOUT)) {
            ShowSelectionFeaturesHelper(mMapManager).showFeatureData(
                mp.id,
                RayFeature.FeatureType.POINT,
                this@ActivityMap,
                false,
                viewModel.storageManager,
                cameraOnClick = { id, isMeasuredPoint ->
                    PhotoUtil.dispatchTakePictureIntent(this, id, isMeasuredPoint)
                })
        } else if (!isLocalizationPoint && (mp.classType == PointClass.MEASURE || mp.classType == PointClass.MEASURE_STAKEOUT)) {
            toastShort(this, getString(R.string.point_measured, mp.name), Toasty.Type.SUCCESS)
        } else if (mp.classType!= PointClass.IMPORT && mp.classType != PointClass.AUTO) {

            toastShort(this, R.string.saved, Toasty.Type.SUCCESS)
        }


        statusBar.updateLastPointLocation(mp.lat, mp.lon, mp.height)
    }



    // Ends the COGO measurement and returns the start menu to START.
    private fun change2CogoStatus() {
        viewModel.setCogoMeasure(false)
        setStartMenu(StartMenu.MenuState.START)
    }

    internal fun storeMultiPoint(mmp: ModelMultipoint) {

        mMapManager.addMultiPoint(mmp)

    }


}
