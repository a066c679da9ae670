/*
 * Part of the map screen that reacts to events from the Bluetooth antenna and the measuring flow.
 * Stored points are drawn on the map and then routed by point class and toolboxMode: to the status
 * bar, to COGO, to localization, or to a feature data dialog. Licence and device status messages
 * raise warning dialogs, set Crashlytics keys, and drive the battery icon and a delayed battery
 * check. Position, satellite, DOP, epoch and sigma callbacks feed the status bar, and the last
 * satellite count decides whether zone checks run. State such as toolboxMode, numSatsUsed, paused
 * and the warning flags is shared across these callbacks.
 */
package net.ralnetra.raysurvey.activities

import android.content.Intent
import android.hardware.SensorEventListener
import android.os.Handler
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.Calendar
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.StatusBarManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.cogo.Cogo
import org.joda.time.Days
import org.joda.time.LocalDate
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.oper.MsgOper
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import timber.log.Timber

// Part of the ActivityMap class. It covers map point handling,
// licence and device status callbacks, satellite and precision updates, and toolbox mode checks.
// Members used here but declared in other parts:
// private fun exitFromOperationMode()
// private fun onOperationModeChanged(config: OperationConfig)
// private fun checkZone(lon: Double, lat: Double)
class ActivityMap : AppCompatActivity(),
    OnIroTrackingChanged,
    OnBluetoothConnectionChanged,
    OnMeasureStatusChanged,
    OnTiltMessageReceived,
    OnFeatureStored,
    OnLicenseMessageReceived, OnIroStatusReceived,
    OnIroPositionDataReceived, OnFeatureSelected, Cogo.OnCogoPointCreated, SensorEventListener, DeviceLocation,
    OnIroJsonResponseReceived, MeasureManager.TiltState {

    private lateinit var mAppManager: ApplicationManager

    private lateinit var statusBar: StatusBarManager
    private lateinit var binding: ActivityMapBinding

    private lateinit var mMapManager: MapManager

    /**
     * Nullable, so every battery icon update is skipped while no menu item is assigned.
     */
    var menuItemBLT: MenuItem? = null

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * posted battery check runs there.
     */
    private val batteryHandler: Handler = Handler()
    /**
     * Null means no battery check is pending; onDeviceStatusReceived uses this to avoid scheduling
     * a second one.
     */
    private var batteryRunnable: Runnable? = null

    /**
     * Draws the point first and then picks one branch by class and mode. For example, a MEASURE
     * point during LOCALIZATION_MEASURE skips the first branch, reaches the third, goes to
     * mLocalization, leaves operation mode and sets measureSelected, so no data dialog follows.
     */
    private fun setPointToMap(mp: ModelPoint) {
        mMapManager.addPoint(mp)
        var measureSelected = false
        if (mp.classType == PointClass.AUTO || (mp.classType == PointClass.MEASURE && toolboxMode != ToolboxMode.LOCALIZATION_MEASURE)) {
            statusBar.setPointName(mp.name)
            statusBar.reloadInternalData()
        } else if (mp.classType == PointClass.COGO_AUXILIARY && toolboxMode != ToolboxMode.LOCALIZATION_MEASURE) {
            mCogo?.setSelectedPointFromMap(mp)
            change2CogoStatus()
        } else if (mp.classType == PointClass.MEASURE) {
            mLocalization?.setSelectedPointFromMap(mp)
            exitFromOperationMode()
            measureSelected = true
        }
        // The safe-call chain yields Boolean?, and comparing with true below treats a missing
        // manager or config as false.
        val isShowingPointDataSet = mAppManager.measureManager?.config?.isShowPointDialog
        // Opens only for MEASURE or MEASURE_STAKEOUT points that were not routed to localization;
        // the callback passes the feature id and the checkbox state on to photo capture.
        if ((measureSelected == false) && isShowingPointDataSet == true && (mp.classType == PointClass.MEASURE || mp.classType == PointClass.MEASURE_STAKEOUT)) {
            val selectionFeauresHelper = ShowSelectionFeaturesHelper(mMapManager)
            selectionFeauresHelper.showFeatureData(mp.id, RayFeature.FeatureType.POINT,
                this,
                false,
                null) { featureId: Long, checked: Boolean ->
                PhotoUtil.dispatchTakePictureIntent(this, featureId, checked)
            }

        }
        // Runs for every point, whatever branch was taken above.
        statusBar.updateLastPointLocation(mp.lat, mp.lon, mp.height)

    }

    /**
     * Hides the COGO measure group and shows the plain COGO group; setting COGO mode also makes
     * isDangerous report the listed menu items as dangerous.
     */
    private fun change2CogoStatus() {
        // show the COGO menu group on the bottom toolbar
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuCogoMeasure, false)
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuCogo, true)
        toolboxMode = ToolboxMode.COGO
    }

    override fun onStoreMultiPoint(mmp: ModelMultipoint) {
        mMapManager.addMultiPoint(mmp)
    }

    /**
     * True while the inactive-licence dialog may be shown. Showing it clears the flag, and only
     * the Back button sets it again, so choosing Settings keeps the dialog from repeating.
     */
    private var mLicenseWarning = true
    override fun onLicenseReceived(license: MsgLicense) {
        // Format is the active flag, a comma, then year/month/day exactly as received, with no
        // zero padding.
        deviceLicenseInfo =
            "${license.isActive},${license.year}/${license.month}/${license.day}"
        FirebaseCrashlytics.getInstance()
            .setCustomKey(
                "Last-Device-License",
                "Active: ${license.isActive}, Date: ${license.year}/${license.month}/${license.day}"
            )

        // While paused, no dialog or sound is produced, but the licence string and the Crashlytics
        // key above are still updated.
        if (!paused) {
            if (!license.isActive && mLicenseWarning) {
                SoundUtils.play(this@ActivityMap, 1, SoundUtils.PlayType.WaitThenPlay)
                mLicenseWarning = false
                val myDialog = CustomDialog(this@ActivityMap, R.string.warning)
                myDialog.setCancelable(false)
                myDialog.addItem(ItemTextView(getString(R.string.msg_locked)))
                myDialog.addItem(
                    ItemButtons(
                        getString(R.string.settings),
                        getString(R.string.back)
                    ) { v ->
                        if (v.id == R.id.item_btn1) {
                            startActivity(
                                Intent(
                                    this@ActivityMap,
                                    ActAbout::class.java
                                )
                            )
                        } else {
                            mLicenseWarning = true
                        }
                        myDialog.dismiss()
                    }
                )
                myDialog.show()
            } else {
                // Also reached for an inactive licence once its warning has been shown. Calendar
                // keeps the current time of day, and fromDateFields drops it, so whole days are
                // compared. An end date of today gives 0 and five days ahead gives 5, both of
                // which warn. A past date gives a negative count and six or more days gives none.
                // No flag guards this dialog, so each licence message in that range opens a new
                // one.
                val now = LocalDate.now()
                // Create a Calendar instance and set the date
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, license.year)
                calendar.set(Calendar.MONTH, license.month - 1) // Months are 0-indexed
                calendar.set(Calendar.DAY_OF_MONTH, license.day)

                // Convert the Calendar to a Joda LocalDate
                val end: LocalDate = LocalDate.fromDateFields(calendar.time)
                val daysUntilEnd = Days.daysBetween(now, end)

                val days = daysUntilEnd.days
                if (days in 0..5) {
                    val dialog = CustomDialog(this@ActivityMap, R.string.warning)
                    dialog.addItem(ItemTextView(getString(R.string.license_reminder, days)))
                    dialog.addItem(ItemTextView(getString(R.string.support_contact_number)))
                    // The listener receives the dialog, the activity and the day count.
                    dialog.addItem(
                        ItemButtons(
                            getString(R.string.call),
                            getString(R.string.cancel),
                            LicenseReminderClickListener(dialog, this@ActivityMap, days)
                        )
                    )
                    dialog.setCancelable(false)
                    dialog.show()
                }
            }
        }
    }

    /**
     * Null configs are ignored. The mode change is applied before the mode is overwritten. If the
     * progress dialog is showing, the received config is switched to ROVER and sent back as a set
     * command.
     */
    override fun onOperationConfigReceived(config: OperationConfig?) {
        config?.let {
            onOperationModeChanged(it)
            if (progressDialog.isShowing) {
                try {
                    config.operationMode = OperationConfig.OperationMode.ROVER
                    MyBluetoothService.getInstance()
                        .writeData(
                            MsgOper.createSetConfig_CMD((config)),
                            8
                        )
                } catch (e: IOException) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Success sends a get command, whose reply comes back through onOperationConfigReceived.
     * Because the progress dialog was dismissed first, that reply is not sent back again as a set
     * command.
     */
    override fun onOperationConfigResponseReceived(isSuccess: Boolean) {
        progressDialog.dismiss()
        if (isSuccess) {
            GeneralMessages.toastShort(
                this@ActivityMap,
                R.string.success_iro_config,
                Toasty.Type.SUCCESS
            )
            try {
                MyBluetoothService.getInstance()
                    .writeData(MsgOper.createGetConfig_CMD(), 8)
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else {
            GeneralMessages.toastShort(
                this@ActivityMap,
                R.string.operation_failed,
                Toasty.Type.ERROR
            )
        }
    }

    /**
     * True while the low-storage dialog is open, or after the user ticked the checkbox. Pressing
     * OK with it unticked resets the flag, so the next low reading warns again.
     */
    private var showStorageWarning = false
    var showBatteryStorageWarning = false
    override fun onDeviceStatusReceived(status: IroDeviceStatus?) {
        status?:return
        // A value of -100 is excluded from the check. For example, 80 MB with the flag false plays
        // the alert and opens the dialog, while 150 MB does nothing.
        if (status.freeSpaceMB != -100L && status.freeSpaceMB < 100 && !showStorageWarning) {
            SoundUtils.playAlert(this@ActivityMap, 12, SoundUtils.PlayType.WaitThenPlay)
            showStorageWarning = true
            val dialog = CustomDialog(this@ActivityMap, R.string.low_storage)
            dialog.addItem(
                ItemTextView(
                    getString(
                        R.string.free_sapce,
                        status.freeSpaceMB
                    )
                )
            )
            val itemDontShowAgain =
                ItemCheckBox(getString(R.string.dont_show_again), false, null)
            dialog.addItem(itemDontShowAgain)
            dialog.addItem(ItemButtons(getString(R.string.ok)) {
                dialog.dismiss()
                showStorageWarning = itemDontShowAgain.isChecked
            })
            dialog.show()
        }
        // A reading of 6.6 V or more cancels any pending battery check.
        if (status.volt >= 6.6) {
            if (batteryRunnable != null) {
                batteryHandler.removeCallbacks(batteryRunnable!!)
            }
            batteryRunnable = null
        }
        // Below 6.6 V, a check is scheduled 15 s later, but only if none is pending, so repeated
        // low readings do not restart the timer. The else branch covers 6.6 V and above, or a low
        // reading once showBatteryStorageWarning is set. Such a low reading falls into the first
        // step and shows the 20 icon. Otherwise, 7.1 V shows 40 and 8.3 V shows 100.
        if (status.volt < 6.6 && !showBatteryStorageWarning) {
            if (batteryRunnable == null) {
                batteryRunnable = BatteryCheckRunnable(this)
                batteryHandler.postDelayed(batteryRunnable!!, 15000L)
            }
        } else {
            if (status.volt <= 7) menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_20)
            else if (status.volt <= 7.2) menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_40)
            else if (status.volt <= 7.6) menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_60)
            else if (status.volt <= 8) menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_80)
            else menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_100)
        }
        // Device identity is attached to crash reports on every status message, overwriting the
        // previous values.
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("Last-Device-Serial", status.serial)
            setCustomKey("Last-Device-Model", status.antType.name)
            setCustomKey("Last-Device-Production-Date", status.productionDate)
            setCustomKey("Last-Device-Part-Number", status.partNumber)
        }
    }

    /**
     * The status bar is always updated. The zone check runs only when more than one satellite was
     * in use at the last satellite update and neither coordinate is exactly zero. Note that
     * checkZone takes longitude first.
     */
    override fun onPositionReceived(latitude: Double, longitude: Double, height: Double) {
        statusBar.updatePosition(latitude, longitude, height)
        if (numSatsUsed > 1) {
            if (latitude != 0.0 && longitude != 0.0)
                checkZone(longitude, latitude)
        }
    }

    override fun onSatelliteStateReceived(
        numSatelliteInUse: Int,
        numSatellitesVisible: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTOW: Double
    ) {
        statusBar.updateSatelliteState(
            navMode,
            ageOfDiff,
            numSatelliteInUse,
            numSatellitesVisible
        )
        // Stored after the status bar update; onPositionReceived reads it to gate zone checks.
        numSatsUsed = numSatelliteInUse
    }

    /**
     * Only PDOP is shown; the other DOP values are dropped.
     */
    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
        statusBar.setPdop(pdop)
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
        statusBar.setEpoch(epochNumber)
    }

    override fun onSigmaDataReceived(
        horizontalSigma: Float,
        verticalSigma: Float
    ) {
        statusBar.updateSigmaData(horizontalSigma, verticalSigma)
    }

    /**
     * In NONE mode no item counts as dangerous. In any other mode, the listed settings, data list,
     * project, about, exit, import and radio items return true.
     */
    private fun isDangerous(itemId: Int): Boolean {
        if (toolboxMode == ToolboxMode.NONE) {
            return false
        } else
            return when (itemId) {
                R.id.setting_satellite, R.id.setting_reset, R.id.setting_oper, R.id.setting_log,
                R.id.data_list_point, R.id.data_list_polyline, R.id.data_list_polygon, R.id.data_list_files,
                R.id.menu_top_project, R.id.menu_top_about, R.id.menu_top_exit, R.id.menu_top_import, R.id.setting_radio -> {
                    true
                }
                else -> {
                    false
                }
            }
    }

    /**
     * Starts at 0, so zone checks stay off until a satellite update reports more than one
     * satellite.
     */
    private var numSatsUsed = 0
    private var mLocalization: Localization? = null
    private var mCogo: Cogo? = null
    private lateinit var progressDialog: CustomProgressDialog

    /**
     * Of these values, only NONE, COGO and LOCALIZATION_MEASURE are compared in the code above.
     */
    enum class ToolboxMode {
        NONE,
        MEASURE,
        COGO,
        STAKEOUT,
        COGO_MEASURE,
        LOCALIZATION_MEASURE
    }

    /**
     * A property separate from the checkZone(lon, lat) function, since Kotlin allows a property
     * and a function to share a name.
     */
    private var checkZone = true
    /**
     * Public and starts at NONE. change2CogoStatus sets it to COGO, and it steers both the
     * branches of setPointToMap and isDangerous.
     */
    var toolboxMode: ToolboxMode = ToolboxMode.NONE

    /**
     * Read by onLicenseReceived to suppress licence dialogs and sounds.
     */
    private var paused = false
    /**
     * Empty until the first licence message arrives, then holds the string built in
     * onLicenseReceived.
     */
    var deviceLicenseInfo = ""
}
