package net.ralnetra.raysurvey.ui.main

import android.content.Intent
import android.hardware.SensorEventListener
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.dialogs.converters.CoordinateConverterDialog
import net.ralnetra.raysurvey.ui.license.LicenseActivity
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import org.joda.time.Days
import org.joda.time.LocalDate
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

@AndroidEntryPoint
class ActivityMap :
    BaseActivity<ActivityMapBinding>(),
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation,
    MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener, StartMenu.ClickListener {

    lateinit var cadToolsHandler: CadToolsHandler
    internal var showBatteryStorageWarning: Boolean = false

    internal lateinit var mMapManager: MapManager
    internal var mLocalization: Localization? = null
    internal var uiUtil: MainUIUtil? = null
    private var mCogo: Cogo? = null
    private var coordinateConverterDialog: CoordinateConverterDialog? = null

    private var batteryJob: Job? = null
    private var mLicenseWarning: Boolean = false
    private lateinit var progressDialog: CustomProgressDialog

    private var menuItemBLT: MenuItem? = null
    private var menuItemCellularSignal: MenuItem? = null

    private var deviceLicenseInfo: String? = null
    internal var showLockDevice = false
    private var showStorageWarning: Boolean = false
    private var operationConfig: OperationConfig? = null
    private var paused: Boolean = false

    private fun licenseReceived(msgLicense: MsgLicense) {

        if (msgLicense.isActive && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT) {
            lifecycleScope.launch {
                // Being in lifecycleScope, the delayed dialog is cancelled if the activity is
                // destroyed first.
                delay(3000)
                AntHeightManager.showDialog(this@ActivityMap) { }
            }
        }

        // This is recorded before the paused check, so the latest license text is kept even while
        // paused.
        deviceLicenseInfo = "${msgLicense.isActive},${msgLicense.year}/${msgLicense.month}/${msgLicense.day}"

        // While paused, no prompts, sounds or license activity are started.
        if (paused) {
            return
        }
        val today = LocalDate.now()
        val expDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, msgLicense.year)
            set(Calendar.MONTH, msgLicense.month - 1)
            set(Calendar.DATE, msgLicense.day)
        }
        val licenseDate = LocalDate.fromDateFields(expDate.time)
        // The result is negative once the expiry date has passed, so such a license falls outside
        // the 0..3 warning window. For example, today the 10th and expiry the 13th gives 3.
        val daysToExpire = Days.daysBetween(today, licenseDate).days

        // An inactive license, or one expiring within 3 days, is checked against the server when
        // online. Any other license just triggers a config fetch when online.
        if (daysToExpire in 0..3 || !msgLicense.isActive) {
            if (viewModel.isOnline()) {
                viewModel.startBackgroundDeviceLicense(licenseDate.toString()) {
                    if (!msgLicense.isActive) {
                        // showLockDevice keeps LicenseActivity from being opened more than once.
                        if (!showLockDevice) {
                            startActivity(Intent(this, LicenseActivity::class.java))
                            showLockDevice = true
                        }
                    } else if (daysToExpire in 0..3) {
                        uiUtil?.showLicenseWarning(daysToExpire)
                    }
                }
            } else if (!msgLicense.isActive && mLicenseWarning) {
                SoundUtils.play(this, 1, SoundUtils.PlayType.WaitThenPlay)
                mLicenseWarning = false
                if (!showLockDevice) {
                    startActivity(Intent(this, LicenseActivity::class.java))
                    showLockDevice = true
                }
                uiUtil?.showLicenseLockedAlert { mLicenseWarning = it }
            } else if (daysToExpire in 0..3) {
                uiUtil?.showLicenseWarning(daysToExpire)
            }
        } else {
            if (viewModel.isOnline()) {
                viewModel.getConfigs()
            }
        }
    }

    private fun operationConfigReceived(config: OperationConfig) {
        operationConfig = config
        onOperationModeChanged(config)
        // While the progress dialog is showing, the received config is switched to ROVER and sent
        // back to the device.
        if (progressDialog.isShowing) {
            config.operationMode = OperationConfig.OperationMode.ROVER
            viewModel.setDeviceConfig(config)
        }
    }

    private fun operationConfigResponseReceived(isSuccess: Boolean) {
        // The dialog is dismissed on both outcomes. On success the config is read again so the UI
        // reflects the device.
        progressDialog.dismiss()
        if (isSuccess) {
            toastShort(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
            viewModel.getDeviceConfig()
        } else toastShort(this, R.string.operation_failed, Toasty.Type.ERROR)
    }

    private fun deviceStatusReceived(msgStatus: IroDeviceStatus) {

        menuItemCellularSignal?.isVisible = DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX

        // -100 is excluded as a no-value reading. The warning fires once below 100 MB until its
        // callback resets the flag.
        if (msgStatus.freeSpaceMB != -100L && msgStatus.freeSpaceMB < 100 && !showStorageWarning) {
            SoundUtils.playAlert(this, 12, SoundUtils.PlayType.WaitThenPlay)
            showStorageWarning = true
            uiUtil?.showLowSpaceWarning(msgStatus.freeSpaceMB) {
                showStorageWarning = it
            }
        }

        // Any reading at or above 6.6 V cancels a pending low-battery alert, so a brief dip never
        // triggers it.
        if (msgStatus.volt >= 6.6) {
            batteryJob?.cancel()
            batteryJob = null
        }

        if (msgStatus.volt < 6.6 && !showBatteryStorageWarning) { // low battery

            // The null check keeps each status message from restarting the 15-second timer. The
            // alert fires only if no good reading arrives in that time.
            if (batteryJob == null)
                batteryJob = lifecycleScope.launch {
                    delay(15000)
                    menuItemBLT?.setIcon(R.drawable.smart_antenna_connected)
                    SoundUtils.playAlert(this@ActivityMap, 9, SoundUtils.PlayType.WaitThenPlay)
                    showBatteryStorageWarning = true
                    uiUtil?.showBatteryWarning { showBatteryStorageWarning = it }
                }
        } else {
            // This branch also runs when the voltage is below 6.6 V but the warning is already
            // shown, which gives the 20% icon.
            when {
                msgStatus.volt <= 7.0f -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_20)
                msgStatus.volt <= 7.2 -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_40)
                msgStatus.volt <= 7.6 -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_60)
                msgStatus.volt <= 8.0f -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_80)
                else -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_100)
            }
        }
    }

    private fun isDangerous(itemId: Int): Boolean {

        // In the START and CHANGE_TO_ROVER states only the CAD tools decide. Otherwise only -1 and
        // the listed items count.
        val isActiveMenu = binding.startMenu.currentState == StartMenu.MenuState.START
            || binding.startMenu.currentState == StartMenu.MenuState.CHANGE_TO_ROVER
        if (isActiveMenu) {
            return if (!cadToolsHandler.isActive()) false else true
        }
        when (itemId) {
            -1, R.id.menu_top_about, R.id.nav_network, R.id.nav_setting -> return true
        }
        return false
    }

    override fun onFeatureSelected(points: ArrayList<Long>, polyline: ArrayList<Long>, polygons: ArrayList<Long>) {
        val showSelected = ShowSelectionFeaturesHelper(mMapManager)

        // Point pickers take priority in this order: cogo, localization, converter, CAD tools,
        // then generic feature handling.
        if (mCogo != null && mCogo!!.needMapPoint()) {
            showSelected.showDialogPointSelection(this, points, viewModel.storageManager) {
                mCogo?.setSelectedPointFromMap(it)
            }
        } else if (mLocalization != null && mLocalization!!.needMapPoint()) {
            showSelected.showDialogPointSelection(this, points, viewModel.storageManager) {
                mLocalization?.setSelectedPointFromMap(it)
            }
        } else if (coordinateConverterDialog != null && coordinateConverterDialog!!.needMapPoint()) {
            showSelected.showDialogPointSelection(this, points, viewModel.storageManager) {
                coordinateConverterDialog?.setSelectedPointFromMap(it)
            }
        } else {
            if (cadToolsHandler.isActive()) {
                showSelected.showDialogPointSelection(this, points, viewModel.storageManager) {
                    cadToolsHandler.addPoint(it)
                }
            } else {
                showSelected.handleFeatureSelection(this, points, polyline, polygons, viewModel.storageManager) { featureId, flag ->
                    PhotoUtil.dispatchTakePictureIntent(this, featureId, flag)
                }
            }
        }
    }

    override fun onCogoPointCreated(point: ModelPoint?) {
        if (point != null) {
            // Only a point that was stored triggers the local store and the follow-up action.
            if (viewModel.storePoint(point)) {
                storePoint(point)
                CoroutineScope(Dispatchers.Main).launch {
                    pointCreatedAction(point)
                }
            }
            // Cogo is released for any non-null point, even if storing failed. A null point keeps
            // it active.
            mCogo = null
        }
    }

    override fun requestCogoMeasure() {
        setStartMenu(StartMenu.MenuState.MEASURE_COGO)
    }
}
