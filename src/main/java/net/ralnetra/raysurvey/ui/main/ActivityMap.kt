/*
 * Runs the main survey map screen. bindView builds the map, stakeout, CAD-tool, status-bar and
 * correction-icon managers, then turns MainViewModel LiveData (connection, position, satellites,
 * tilt, license, stored points) into map updates, sounds, toolbar icons and dialogs. The start
 * menu state (START, SURVEY, STAKEOUT, MEASURE_COGO, MEASURE_LOCALIZATION, CHANGE_TO_ROVER)
 * decides what the measure button, volume key and hardware keys do. Most navigation first asks
 * isDangerous, so an open operation mode is closed before leaving. Imports, exports, COGO and
 * localization report back through callbacks or onActivityResult request codes, while phone
 * sensors drive a compass and a UTM zone check.
 */
package net.ralnetra.raysurvey.ui.main

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.color.MaterialColors
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.cogo.CogoAngleTwoLines
import net.ralnetra.raysurvey.cogo.CogoCoordinateInverse
import net.ralnetra.raysurvey.cogo.CogoCoordinatePositive
import net.ralnetra.raysurvey.cogo.CogoExtend
import net.ralnetra.raysurvey.cogo.CogoIntersectionAngle
import net.ralnetra.raysurvey.cogo.CogoIntersectionDistance
import net.ralnetra.raysurvey.cogo.CogoIntersectionPoints
import net.ralnetra.raysurvey.cogo.CogoOffset
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.files.exports.ExportUtil
import net.ralnetra.raysurvey.files.imports.ImportUtil
import net.ralnetra.raysurvey.files.imports.ImportUtilDXF
import net.ralnetra.raysurvey.files.imports.ImportUtilGEOJSON
import net.ralnetra.raysurvey.files.imports.ImportUtilKML
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.CellularSignalManager
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.UpdateManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.photo.PhotoDialog
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.quickcode.QuickCodeAdapter
import net.ralnetra.raysurvey.quickcode.QuickCodeDialog
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.about.ActAbout
import net.ralnetra.raysurvey.ui.device.ActivityBluetooth
import net.ralnetra.raysurvey.ui.dialogs.backup.BackupDialog
import net.ralnetra.raysurvey.ui.dialogs.cogo.CogoDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.cogo.CogoDialogFragment.CogoType
import net.ralnetra.raysurvey.ui.dialogs.converters.AngleConverterDialog
import net.ralnetra.raysurvey.ui.dialogs.converters.CoordinateConverterDialog
import net.ralnetra.raysurvey.ui.dialogs.drawtool.ToolBoxDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.point.PointInfoDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.startmenu.MainMenuDialogFragment
import net.ralnetra.raysurvey.ui.gsm.GSMSettingActivity
import net.ralnetra.raysurvey.ui.help.HelpActivity
import net.ralnetra.raysurvey.ui.layers.LayerSettingsActivity
import net.ralnetra.raysurvey.ui.license.LicenseActivity
import net.ralnetra.raysurvey.ui.logfiles.ActivityLogFiles
import net.ralnetra.raysurvey.ui.logging.ActSettingLog
import net.ralnetra.raysurvey.ui.ntrip.ActivityNtrip
import net.ralnetra.raysurvey.ui.operation.ActSettingOperation
import net.ralnetra.raysurvey.ui.project.ActProject
import net.ralnetra.raysurvey.ui.radio.ActSettingRadio
import net.ralnetra.raysurvey.ui.reports.ActivityReport
import net.ralnetra.raysurvey.ui.rtk.ActRTK
import net.ralnetra.raysurvey.ui.satellite.ActSettingSatellite
import net.ralnetra.raysurvey.ui.satelliteview.ActSatellites
import net.ralnetra.raysurvey.ui.serialport.SerialPortActivity
import net.ralnetra.raysurvey.ui.status.MultiPointDetailsView
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.ui.tilt.ActSettingTilt
import net.ralnetra.raysurvey.ui.update.UpdateDeviceActivity
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.NMEAGenerator
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ProjectsUtil
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toIntOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.MapSettingsDialog
import net.ralnetra.raysurvey.views.MeasureButton
import net.ralnetra.raysurvey.views.StartMenu
import org.joda.time.Days
import org.joda.time.LocalDate
import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType
import ralnetra.com.irobluetoothconnector.messages.command.response.RayCmdResponse
import ralnetra.com.irobluetoothconnector.messages.devstat.IroDeviceStatus
import ralnetra.com.irobluetoothconnector.messages.license.MsgLicense
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues
import timber.log.Timber

/**
 * Main map screen. It implements the feature, cogo, sensor, device-location, tilt, navigation and
 * start-menu callbacks, so it is passed to several managers as their listener.
 *
 * Hilt needs this annotation to inject into the activity, and it goes with extending
 * Hilt_ActivityMap; dropping either one without the other breaks the build.
 */
@AndroidEntryPoint
class ActivityMap :
    Hilt_ActivityMap<ActivityMapBinding>(R.string.map, ActivityMapBinding::inflate),
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation,
    MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {

    /**
     * Request codes 0 to 3 match the literal cases in onActivityResult, which also handles code 4
     * with no constant here.
     */
    companion object {
        const val REQUEST_CODE_PROJECT = 0
        const val REQUEST_CODE_FILE = 1
        const val REQUEST_CODE_DATA = 2
        const val REQUEST_CODE_FILE_PATH = 3
        const val UPDATE_SPATIAL = "UPDATE-SPATIAL"
        /**
         * Weight of each new sample in lowPass. With 0.05, a jump from 10 to 20 moves the filtered
         * value only to 10.5, so the compass turns smoothly rather than jittering on every
         * reading.
         */
        private const val ALPHA = 0.05f // constant for filter

        /**
         * Runs once, when the class is first loaded and before any instance inflates a layout, so
         * vector drawables referenced from resources can be used through AppCompat.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * Which destination is on screen. The destination listener sets it; onBackPressed and
     * checkDataViewConfig read it.
     */
    private enum class ViewMode {
        MAP,
        DATA,
        AR,
        SETTINGS,
        NETWORK
    }

    internal val viewModel: MainViewModel by viewModels()


    /**
     * The open COGO tool, created in showCogoMenu. exitFromOperationMode, doCloseAction (through
     * it) and onCogoPointCreated set it back to null. While it needs a map point,
     * onFeatureSelected sends map picks to it.
     */
    private var mCogo: Cogo? = null
    private lateinit var appBarConfiguration: AppBarConfiguration
    private var cellularSignalManager: CellularSignalManager? = null

    private lateinit var updateManager: UpdateManager
    private var coordinateConverterDialog: CoordinateConverterDialog? = null
    private var cogoDialogFragment: CogoDialogFragment? = null
    /**
     * True while the low-battery warning counts as shown; the dialog's callback writes it back.
     * deviceStatusReceived schedules a new warning only while it is false.
     */
    internal var showBatteryStorageWarning: Boolean = false
    /**
     * Same rule for the low storage warning: set when the warning opens, reset by the dialog's
     * callback.
     */
    private var showStorageWarning: Boolean = false
    /**
     * Set once the user confirms exit. From then on checkZone and onLocationChanged return at
     * once, so no zone alert appears while the project is closing.
     */
    private var stopCheckZone: Boolean = false
    private var correctionIconManager: CorrectionIconManager? = null

    /**
     * Lets the offline locked-license alert sound and show once, until the alert's callback sets
     * it back.
     */
    internal var mLicenseWarning = true

    /**
     * True only when manufacturer and model joined by a colon equal the one string compared here.
     * It switches onKeyUp to its hardware key mapping and makes onKeyDown skip the volume-down
     * shortcut. It is computed on first use and then reused.
     */
    private val isSenterPDA by lazy {
        return@lazy deviceName() == "SENTER:PDA"
    }

    /**
     * Arms the UTM zone check. A mismatch alert disarms it, and the alert's callback decides
     * whether it is armed again.
     */
    private var checkZone: Boolean = true
    /**
     * Time of the last zone check. Starting at construction time means the first check can run
     * only 20 seconds after the activity is created.
     */
    private var lastCheckZone: Long = System.currentTimeMillis()

    /**
     * deviceConnected sets this again on every connect, so the firmware version response is
     * checked once per connection unless the warning's callback turns it off.
     */
    private var checkIroVersion: Boolean = true

    /**
     * Filled by licenseReceived with the active flag, a comma, then year/month/day, and passed to
     * the NTRIP screen as license_info.
     */
    var deviceLicenseInfo: String? = null
    /**
     * Set on each connect event and cleared after the first base distance alert, so uiUtil
     * receives true only for that first alert.
     */
    private var isFirstConnect = false

    private var viewMode: ViewMode = ViewMode.MAP

    private lateinit var navController: NavController
    internal lateinit var cadToolsHandler: CadToolsHandler
    internal var mLocalization: Localization? = null
    internal var uiUtil: MainUIUtil? = null

    /**
     * Last non-zero position seen by checkZone. doCorrectionAction passes it to the NTRIP screen.
     */
    internal var lastLat = 0.0
    internal var lastLon = 0.0
    /**
     * Copied from each satellite state update. Position updates run the zone check only while it
     * is above 1.
     */
    private var numSatsUsed = 0
    /**
     * True between onPause and onResume. While it is set, base line alerts, license expiry checks
     * and zone checks do nothing.
     */
    private var paused = false
    private var currentZoneId = 0
    /**
     * Operation mode last reported by the device. It is null until the first config and again
     * after a disconnect. BASE makes the hardware keys offer the change-to-rover dialog instead of
     * their usual action.
     */
    private var currentOperationMode: OperationConfig.OperationMode? = null

    /**
     * Built from phone locations in onLocationChanged. Its declination turns the magnetic azimuth
     * into a true one; while it is null the compass shows the magnetic azimuth.
     */
    private var geomagneticField: GeomagneticField? = null
    /**
     * Low-pass filtered accelerometer and magnetometer vectors. Both set-flags must be true before
     * onSensorChanged computes a rotation matrix, so the first events from one sensor alone draw
     * nothing.
     */
    private var lastAccelerometer = FloatArray(3)
    private var lastMagnetometer = FloatArray(3)
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private lateinit var sensorManager: SensorManager
    private var magnetometer: Sensor? = null
    private var accelerometer: Sensor? = null

    /**
     * Rotation last applied to the compass view. It is stored as the negative azimuth, so
     * currentDegree + azimuth is the change since the last animation.
     */
    private var currentDegree = 0f


    internal lateinit var mMapManager: MapManager

    /**
     * Set only on a confirmed exit, either directly or when the backup dialog closes. onDestroy
     * ends the process when it is false and calls super.onDestroy when it is true.
     */
    private var isFinishedApp = false
    /**
     * Keeps the license screen from being started more than once from licenseReceived.
     */
    internal var showLockDevice = false

    private lateinit var progressDialog: CustomProgressDialog
    /**
     * Validity of the previous tilt sample, so the valid and invalid sounds play on a change
     * rather than on every sample.
     */
    private var lastTiltStatus = false
    /**
     * Tilt state from the last measure status. A value of 1 makes the tilt view visible in
     * updateTiltVisibility.
     */
    private var lastTiltStat = 0
    /**
     * Makes the compass calibration alert appear once per activity instance.
     */
    private var showCalibrationAlert = false

    /**
     * Dialog holders. Each is non-null while its dialog is open, and the dismiss callbacks set it
     * back to null, so a second tap does not open a duplicate.
     */
    internal var pointInfoDialogFragment: PointInfoDialogFragment? = null
    internal var toolBoxDialogFragment: ToolBoxDialogFragment? = null
    internal var mainMenuDialogFragment: MainMenuDialogFragment? = null
    internal var quickCodeAdapter: QuickCodeAdapter? = null
    private lateinit var statusBar: StatusBarManager
    /**
     * Pending low-battery warning and the repeating device status poll. deviceDisconnect and
     * onDestroy cancel both.
     */
    private var batteryJob: Job? = null
    private var deviceStatusJob: Job? = null

    private lateinit var multipointDetailsView: MultiPointDetailsView
    private lateinit var mStakeoutManager: StakeoutManager
    /**
     * Set by any tilt status and cleared when the device reports tilt disabled. Measuring in TILT
     * mode is refused while it is false.
     */
    private var haveTiltModule = false
    /**
     * Cached result of updateTiltVisibility. tiltDataReceived reads it to skip drawing pitch and
     * roll while the view is hidden.
     */
    private var showTiltView = false

    private var menuItemCellularSignal: MenuItem? = null
    private var menuItemBLT: MenuItem? = null
    private var menuItemPOS: MenuItem? = null
    private var operationConfig: OperationConfig? = null

    /**
     * Local broadcasts from other screens carry a zoom scale (default 200) or a label minimum
     * scale (default 500) for the map. onResume registers it and onStop unregisters it.
     */
    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
            when (action) {
                "UPDATE-ZOOM_SCALE" -> {
                    val zoomScale = intent.getFloatExtra("zoomScale", 200F)
                    mMapManager.setZoomToScale(zoomScale)
                }
                "UPDATE-LABEL_VIEW" -> {
                    val selectedLabel = intent.getIntExtra("label", 500)
                    mMapManager.setLabelMinScale(selectedLabel)
                }
            }
        }
    }

    // Shows or hides the project card and start menu depending on the destination
    private val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
        when (destination.id) {
            R.id.nav_blank -> {
                viewMode = ViewMode.MAP
                binding.cvProject.visibility = View.VISIBLE
                binding.startMenu.visibility = View.VISIBLE
            }
            R.id.nav_data -> {
                viewMode = ViewMode.DATA
                binding.cvProject.visibility = View.VISIBLE
                binding.startMenu.visibility = View.VISIBLE
            }
            R.id.nav_network -> {
                viewMode = ViewMode.NETWORK
                binding.cvProject.visibility = View.GONE
                binding.startMenu.visibility = View.GONE
            }
            R.id.nav_setting -> {
                viewMode = ViewMode.SETTINGS
                binding.cvProject.visibility = View.GONE
                binding.startMenu.visibility = View.GONE
            }
        }
        // Runs after every destination change, including ids the when above does not match, so the
        // view model recomputes its quality measure mode each time.
        viewModel.updateQualityMeasureMode()
    }

    /**
     * The order matters. uiUtil and initViews come first because initViews creates
     * cadToolsHandler, which the MapManager callbacks use. MapManager must exist before the
     * stakeout manager, loadData and the compass setup use it. bindViewModel runs late so its
     * observers find statusBar and mMapManager ready.
     */
    override fun bindView() {
        uiUtil = MainUIUtil(this)
        // The top toolbar is forced left-to-right, so its icons keep their order in right-to-left
        // locales.
        binding.toolbarTop.root.layoutDirection = View.LAYOUT_DIRECTION_LTR
        initViews()

        viewModel.initAntenna(this)
        viewModel.initColumnUtil(this)
        viewModel.measureManagerInit(this)

        correctionIconManager = CorrectionIconManager(
            viewModel.ntripManager,
            viewModel.registerManager,
            viewModel.bluetoothService)
        cellularSignalManager = CellularSignalManager(viewModel.registerManager)
        viewModel.setTiltState(this)
        updateManager = UpdateManager(this)
        // The trailing lambda opens the point info dialog. It is guarded, so tapping again while
        // the dialog is open does nothing.
        statusBar = StatusBarManager(
            viewModel.measuringConfig,
            viewModel.storageManager,
            this,
            lifecycle,
            viewModel.bluetoothService
        ) {
            if (pointInfoDialogFragment == null) {
                pointInfoDialogFragment = PointInfoDialogFragment { pointInfoDialogFragment = null }
                pointInfoDialogFragment?.show(supportFragmentManager, null)
            }
        }

        multipointDetailsView = MultiPointDetailsView(
            viewModel.storageManager, this, binding.multipointStatus.root)

        statusBar.setView(
            binding.statusBar.root as LinearLayout,
            this)

        progressDialog = CustomProgressDialog(this)
        // This can publish a measure status before mMapManager is assigned on the next line. That
        // is why setMeasureButtonIcon checks isInitialized before touching the map manager.
        viewModel.updateMeasuringStatus()
        // The lambdas, in the order given, open the antenna height settings; open the CAD toolbox,
        // refused while a CAD tool is active; reload the status bar; open map settings; take a
        // photo for a feature; and show a multipoint's details, whose temp line
        // ClearTempLineAction removes.
        mMapManager = MapManager(
            binding.map,
            this,
            this,
            viewModel.storageManager,
            viewModel.iroPositionManager,
            {
                viewModel.showSettings(AntennaHeightListener(this))
            }, {
                if (cadToolsHandler.isActive()) {
                    toastShort(
                        this@ActivityMap,
                        R.string.please_close_current_state,
                        Toasty.Type.WARNING
                    )
                } else {
                    if (toolBoxDialogFragment == null) {
                        toolBoxDialogFragment =
                            ToolBoxDialogFragment({ toolBoxDialogFragment = null }, CadToolsSelectListener(this))
                        toolBoxDialogFragment?.show(supportFragmentManager, null)
                    }
                }
            }, {
                statusBar.reloadInternalData(viewModel.spatialReference)
            }, {
                MapSettingsDialog(this, onApply = MapLoadListener(this)).show()
            }, { multipId, show ->
                PhotoUtil.dispatchTakePictureIntent(
                    this, multipId, show)
            },{ pointId ->
                multipointDetailsView
                    .show(pointId, ClearTempLineAction(this))
            })

        // The spinner shows while all points and multipoints load. Hiding it goes through
        // runOnUiThread, so it happens on the UI thread whatever thread the completion runs on.
        binding.progressBar.visibility = View.VISIBLE
        mMapManager.loadData(this, viewModel.selectAllPoints(),
            viewModel.allMultiPoints
        ) {
            runOnUiThread {
                binding.progressBar.visibility = View.GONE
            }
        }


        mStakeoutManager = StakeoutManager(
            binding.stakeoutView,
            binding.startMenu.getStakeoutTitleView(),
            mMapManager, this,
            viewModel.storageManager,
            viewModel.measureManager,
            viewModel.iroPositionManager
        )

        viewModel.registerManager.register(mStakeoutManager)
        // A reference line stakeout request from another screen starts stakeout only from the
        // START state. Either way the value is reset to null, so the request is handled once and
        // is not delivered again when the observer re-attaches.
        ApplicationManager.refLineStakeout.observe(this) { multipoint ->
            if (multipoint != null) {
                if (binding.startMenu.currentState == StartMenu.MenuState.START) {
                    mStakeoutManager.showStartRefLineDialog(multipoint) { enterStakeoutMode() }
                } else {
                    toastShort(this@ActivityMap,
                        R.string.close_operation_first, Toasty.Type.INFO)
                }
                ApplicationManager.refLineStakeout.value = null
            }
        }


        // A point stakeout request needs the START state and a connected device. When
        // checkPosition returns true, the no-position alert shows instead. Every branch ends by
        // clearing the request.
        ApplicationManager.refPointStakeout.observe(this) {
            if (it != null) {
                if (binding.startMenu.currentState == StartMenu.MenuState.START && viewModel.deviceConnected()) {
                    if (mStakeoutManager.checkPosition()) {
                        AlertDialog.show(
                            this,
                            R.string.stakeout,
                            R.string.position_not_available,
                            CustomDialog.DialogMode.ALERT)

                    } else {
                        mStakeoutManager.setPointToStakeout(it)
                        enterStakeoutMode()
                    }
                } else if (!viewModel.deviceConnected()) {
                    toastShort(this@ActivityMap,
                        R.string.for_stakeout_point_connect_to_device,
                        Toasty.Type.WARNING)
                } else {
                    toastShort(this@ActivityMap,
                        R.string.close_operation_first, Toasty.Type.INFO)
                }
                ApplicationManager.refPointStakeout.value = null
            }

        }
        // On an NTRIP disconnect, stop the service and warn the user with an alert sound.
        viewModel.ntripManager.setDisconnectListener { result, mountPoint, isInternalModem, _ ->
            if (!result) {
                // Only a failed result reaches here. The NTRIP service is stopped on the UI
                // thread, and the alert sound plays only when showNtripWarning reports that it
                // showed its warning.
                runOnUiThread {
                    stopService(Intent(this@ActivityMap, NtripService::class.java))
                    if (uiUtil?.showNtripWarning(mountPoint, NtripConnectAction(this, isInternalModem, mountPoint), NtripInfoAction(this)) == true)
                        SoundUtils.playAlert(this, 8)
                }
            }
        }

        updateManager.promptChangelog()
        // The compass is on only when the preference is set and the phone has both an
        // accelerometer and a magnetometer. onResume registers the sensors only in that case.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer =
            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        mMapManager.isShowCompass = (
                Prefs.getBoolean("show_compass") &&
                        accelerometer != null && magnetometer != null)
        mMapManager.mainMapView.setDeviceLocationListener(this)
        // Zone of the project's spatial reference. It is the starting zone and is passed to the
        // project screen as ZONE.
        currentZoneId = UTMZone.findIdByWKId(viewModel.spatialReference)


        bindViewModel()
        // With a device, the floating button hides the map column and starts the measure sequence.
        // Without one, it performs a click on the status bar view, so the user reaches whatever
        // action that view's click handler runs.
        binding.btnMeasure.setOnClickListener {
            if (viewModel.deviceConnected()) {
                toastShort(this@ActivityMap,
                    R.string.sequence_started,
                    Toasty.Type.INFO)
                mMapManager.hideColumn()
                viewModel.measureSequence(this)
            } else {
                binding.statusBar.root.performClick()
            }
        }

        val tvVersion =
            binding.navView.getHeaderView(0).findViewById<TextView>(R.id.txt_app_version)
        tvVersion?.text = "3.1.3"

        // Map dark mode follows the system night setting when the view is bound; an undefined
        // night mode leaves the map's mode unchanged.
        when (resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_NO -> {
                mMapManager.setDarkMode(false)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                mMapManager.setDarkMode(true)
            }
        }
    }

    /**
     * Measure action for the start menu. The measurement that runs depends on the menu state, and
     * START or CHANGE_TO_ROVER do nothing.
     */
    fun startMenuAction(view: View) {
        binding.apply {
            when (startMenu.currentState) {
                StartMenu.MenuState.SURVEY -> {
                    startMeasure()
                }
                StartMenu.MenuState.STAKEOUT -> {
                    startStakeout()
                }
                StartMenu.MenuState.MEASURE_COGO -> {
                    startCogoMeasure()
                }
                StartMenu.MenuState.MEASURE_LOCALIZATION -> {
                    startLocalizationMeasure()
                }
                else -> {}
            }
        }

    }

    /**
     * Connects every view model LiveData to its handler in this activity. Observers are tied to
     * the activity's lifecycle, so they deliver only while it is active and stop when it is
     * destroyed. The operator name and screen size are stored on the view model first.
     */
    private fun bindViewModel() {
        val tm = baseContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        viewModel.networkType = tm.networkOperatorName
        val dm = resources.displayMetrics
        viewModel.displaySize = "${dm.widthPixels} * ${dm.heightPixels}"


        viewModel.apply {
            internetConnection.observe(this@ActivityMap) {
                if (!it) {
                    handleInternetAlert()
                }
            }

            satData.observe(this@ActivityMap) {
                satelliteChanged(it.gps, it.gal, it.glo, it.bds)
            }

            navMode.observe(this@ActivityMap) {
                navModeChanged(it)
            }
            // isFirstConnect is set before deviceConnected runs, so the first base line that
            // arrives after this connect is flagged as the first.
            onDeviceConnected.observe(this@ActivityMap) {
                isFirstConnect = true
                this@ActivityMap.deviceConnected()
            }
            deviceDisConnected.observe(this@ActivityMap) {
                deviceDisconnect(it)
            }

            deviceError.observe(this@ActivityMap) {
                this@ActivityMap.deviceError(it)
            }
            measureStatus.observe(this@ActivityMap) {
                measureStatusChanged(
                    it.inMeasuring,
                    it.tiltStat,
                    it.auto,
                    it.pointName,
                    it.measureMode
                )
            }
            autoAverageStop.observe(this@ActivityMap) {
                startMeasure()
            }
            tiltIsDisable.observe(this@ActivityMap) {
                this@ActivityMap.tiltIsDisable()
            }
            tiltStatus.observe(this@ActivityMap) {
                tiltStatusReceived(it.isValid, it.status)
            }
            tiltValue.observe(this@ActivityMap) {
                tiltDataReceived(it)
            }
            // The zone check needs more than one satellite in use and a non-zero position.
            // numSatsUsed comes from the latest satellite state, which may arrive before or after
            // this position.
            position.observe(this@ActivityMap) {
                statusBar.updatePosition(it.lat, it.lon, it.height)
                if (numSatsUsed > 1 && it.lat != 0.0 && it.lon != 0.0)
                    checkZone(it.lon, it.lat)

            }
            satelliteState.observe(this@ActivityMap) {
                statusBar.updateSatelliteState(
                    it.navMode,
                    it.ageOfDiff,
                    it.numSatsUsed,
                    it.numSatsTracked
                )
                // The status bar gets the count from this satellite state; the count is also
                // stored for the zone check above.
                numSatsUsed = it.numSatsUsed
            }
            pDop.observe(this@ActivityMap) {
                statusBar.setPdop(it)
            }

            epochNumber.observe(this@ActivityMap) {
                statusBar.setEpoch(it)
            }
            sigmaData.observe(this@ActivityMap) {
                statusBar.updateSigmaData(it.hrms, it.vrms)
            }
            operationConfig.observe(this@ActivityMap) {
                operationConfigReceived(it)
            }
            operationConfigStatus.observe(this@ActivityMap) {
                operationConfigResponseReceived(it)
            }
            iroDeviceStatus.observe(this@ActivityMap) {
                deviceStatusReceived(it)
            }
            pointStore.observe(this@ActivityMap) {
                this@ActivityMap.storePoint(it)
            }
            // Each queued manual point that the view model reports as existing is placed on the
            // map. The queue is then cleared, so the next event does not add the same points
            // again.
            manualPointAdded.observe(this@ActivityMap) {

                viewModel.manualPoints.forEach {
                    if (viewModel.pointIsExist(it))
                        this@ActivityMap.storePoint(it)
                }
                viewModel.manualPoints.clear()
            }

            multiPointStore.observe(this@ActivityMap) {
                storeMultiPoint(it)
            }
            license.observe(this@ActivityMap) {
                licenseReceived(it)
            }
            rayCommand.observe(this@ActivityMap) {
                this@ActivityMap.rayCommand(it)
            }
            baseLine.observe(this@ActivityMap) {
                // The status bar invokes the callback when the base position changes
                statusBar.updateBasePosition(
                    it.latitude,
                    it.longitude,
                    it.height,
                    it.baseID
                ) { showBaseLineChangeAlert(it) }
            }
            config.observe(this@ActivityMap) {
                statusBar.setLoggingRate(it.rate)
            }

            resetRtk.observe(this@ActivityMap) {
                toastShort(
                    this@ActivityMap,
                    R.string.reset_rtk_successfully,
                    Toasty.Type.SUCCESS
                )
            }
        }
    }

    /**
     * The status bar calls this when the base position changes. The distance alert appears only
     * when not paused, the position is valid and a caster is connected. isFirstConnect goes to
     * uiUtil and is then cleared, so only the first alert after a connect carries true.
     */
    fun showBaseLineChangeAlert(baseline: MsgBaseline) {
        if (!paused && viewModel.isValidPosition() && viewModel.connectedToCaster()) {
            val baseDistance = viewModel.getBaseDistance(baseline.latitude,baseline.longitude,baseline.height)
            uiUtil?.showBaseDistance(isFirstConnect,baseDistance)
            isFirstConnect = false
        }
    }

    /**
     * Silent unless the automatic internet check preference is on.
     */
    private fun handleInternetAlert() {
        if (Prefs.getBoolean("key_auto_check_internet")) {
            SoundUtils.play(this@ActivityMap, 2)
            toastLong(
                this@ActivityMap,
                R.string.please_check_your_internet_connection,
                Toasty.Type.WARNING
            )
        }
    }

    /**
     * Undoes what onResume set up, except the broadcast receiver, which onStop removes. It removes
     * the destination listener, pauses the map view and unregisters the compass sensors, so no
     * compass work runs in the background.
     */
    override fun onPause() {
        navController.removeOnDestinationChangedListener(listener)

        mMapManager.mainMapView.pause()
        super.onPause()

        accelerometer?.also { mixing ->
            sensorManager.unregisterListener(
                this,
                mixing
            )
        }
        magnetometer?.also { mixing ->
            sensorManager.unregisterListener(
                this,
                mixing
            )
        }

        paused = true
    }

    /**
     * Registers the receiver and destination listener again and refreshes the connection state.
     * With no device it runs the update check and the disconnect reset. It then reloads the status
     * bar, redraws the project card, and registers the compass sensors at game rate only when the
     * compass is enabled.
     */
    override fun onResume() {
        super.onResume()
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(broadcast, IntentFilter().apply {
                addAction("UPDATE-LABEL_VIEW")
                addAction("UPDATE-ZOOM_SCALE")
            })
        navController.also { it.addOnDestinationChangedListener(listener) }

        if (!viewModel.deviceConnected()) {
            updateManager.checkUpdate()
            // Passing true marks the disconnect as user-initiated, so resuming without a device
            // plays no alert and offers no reconnect dialog.
            deviceDisconnect(true)
        } else
            statusBar.setConnected(true)

        statusBar.reloadInternalData(viewModel.spatialReference)

        mMapManager.mainMapView.resume()
        // Cadastre projects get a cadastre- prefix and swapped colors (secondary card, white
        // text), which sets them apart from regular projects.
        if (viewModel.isCadastreProject()) {
            binding.tvProjectName.text = "cadastre-" + viewModel.projectName

            binding.cvProject.setCardBackgroundColor(
                MaterialColors.getColor(this, R.attr.colorSecondary, Color.BLACK)
            )
            binding.tvProjectName.setTextColor(Color.WHITE)
        } else {
            binding.tvProjectName.text = viewModel.projectName
            binding.cvProject.setCardBackgroundColor(resources.getColor(R.color.white))
            binding.tvProjectName.setTextColor(
                MaterialColors.getColor(
                    this,
                    R.attr.colorSecondary,
                    Color.BLACK
                )
            )
        }
        updateTiltVisibility()

        if (mMapManager.isShowCompass) {
            accelerometer?.also { mixing ->
                sensorManager.registerListener(
                    this,
                    mixing,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }
            magnetometer?.also { mixing ->
                sensorManager.registerListener(
                    this,
                    mixing,
                    SensorManager.SENSOR_DELAY_GAME
                )
            }
        }
        paused = false
    }

    /**
     * Stops jobs, managers, the view model and the NTRIP service. Unless exit was confirmed
     * through isFinishedApp, the task moves to the back and the process ends with System.exit(-1),
     * so super.onDestroy is reached only on a confirmed exit.
     */
    override fun onDestroy() {
        batteryJob?.cancel()
        deviceStatusJob?.cancel()
        correctionIconManager?.stop()
        cellularSignalManager?.stop()
        viewModel.stop()
        stopService(Intent(this, NtripService::class.java))
        ApplicationManager.stop(isFinishedApp)
        System.gc()
        if (!isFinishedApp) {
            moveTaskToBack(true)
            System.exit(-1)
        } else
            super.onDestroy()
    }

    /**
     * A data list request left in ApplicationManager opens the main menu with the data list once.
     * The flag is then cleared so later starts do not reopen it.
     */
    override fun onStart() {
        super.onStart()
        mMapManager.mainMapView.start()
        if (ApplicationManager.showDataListMenu) {
            showMainMenu(true)
            ApplicationManager.showDataListMenu = false
        }
    }

    /**
     * Unregisters the receiver that onResume registered.
     */
    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast)
        mMapManager.mainMapView.stop()
    }

    /**
     * Back handles, in order: an open multipoint details view (its temp line is cleared); an
     * operation mode that must be closed, through the warning dialog; and, in the map and data
     * views, either the localization map pick or the exit dialog. Only the settings and network
     * views reach the default back handling.
     */
    override fun onBackPressed() {
        var needBack = true
        when {
            multipointDetailsView.isShowing -> {
                mMapManager.clearTempLine()
                multipointDetailsView.hide()
                needBack = false
            }

            // Called without an id, so isDangerous gets -1, which counts as dangerous whenever an
            // operation mode is open.
            showWarningDialog() -> {
                return
            }

            else -> when (viewMode) {
                ViewMode.MAP, ViewMode.AR, ViewMode.DATA -> {
                    // in below cases no need to call onBackPressed
                    needBack = false
                    // When localization is waiting for a map point, back returns to the
                    // localization tool and leaves the operation mode instead of asking to exit.
                    if ((mLocalization?.needMapPoint() == true)) {
                        mLocalization?.backFromMap()
                        exitFromOperationMode()
                    } else
                        showExitDialog()
                }

                else -> { /*nothing*/
                }
            }
        }
        if (needBack)
            super.onBackPressed()
    }

    /**
     * Only RESULT_OK is handled. 0: a project was chosen, so the map reloads and the zone check,
     * quick codes and transformation reset. 2: a report returned a multipoint id for the add-point
     * CAD tool. 1: a file to import. 3: a localization file. 4: a photo request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                0 -> {
                    mMapManager.clearMap()
                    binding.progressBar.visibility = View.VISIBLE
                    mMapManager.loadData(this@ActivityMap, viewModel.selectAllPoints(),
                        viewModel.allMultiPoints) {
                        runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                        }
                    }
                    // Temp data is cleared and the zone check is re-armed, so the new project's
                    // zone is compared at the next position.
                    viewModel.clearTempData()
                    checkZone = true
                    prepareQuickCode()
                    binding.quickCodeView.visibility = View.GONE
                    viewModel.updateTransformation()
                }

                2 -> {
                    intent?.run {
                        // -1 is the default when no id was passed. Any id above 0 opens the
                        // add-point CAD tool unless another CAD tool is already active.
                        getLongExtra("mpi", -1L).let {
                            if (it > 0) {
                                if (cadToolsHandler.isActive())
                                    toastShort(
                                        this@ActivityMap, R.string.please_close_current_state,
                                        Toasty.Type.WARNING
                                    )
                                else
                                    cadToolsHandler.show(
                                        CadToolsHandler.ToolsType.ADD_POINT, it
                                    )
                            }

                        }
                    }
                }

                1 -> {
                    if (intent != null) {
                        val filename = intent.getStringExtra("result_file_path")
                        if (filename.isNullOrEmpty()) {
                            toastShort(this, R.string.file_name_or_file_invalid, Toasty.Type.ERROR)
                        } else {
                            // The import runs first. The picked directory is then remembered per
                            // extension, so the next picker opens there. Other extensions are not
                            // remembered, and doImport shows its invalid file toast for them.
                            doImport(Uri.parse(filename))
                            when (File(filename).extension) {
                                "txt", "csv" ->
                                    intent.getStringExtra("result_file_directory")?.let {
                                        Prefs.putString("last_csv_files_path", it)
                                    }

                                "kml" ->
                                    intent.getStringExtra("result_file_directory")?.let {
                                        Prefs.putString("last_kml_files_path", it)
                                    }

                                "geojson" ->
                                    intent.getStringExtra("result_file_directory")?.let {
                                        Prefs.putString("last_geojson_files_path", it)
                                    }

                                "dxf" ->
                                    intent.getStringExtra("result_file_directory")?.let {
                                        Prefs.putString("last_dxf_files_path", it)
                                    }

                                else -> {
                                }
                            }
                        }
                    } else {
                        toastShort(
                            this@ActivityMap, R.string.item_not_selected,
                            Toasty.Type.ERROR
                        )
                    }
                }

                3 -> {
                    if (intent != null) {
                        // The localization tool gets the chosen path, and the directory is
                        // remembered for the next localization file picker.
                        intent.getStringExtra("result_file_path")?.let {
                            mLocalization?.setRequestedFilePath(it)
                        }
                        intent.getStringExtra("result_file_directory")?.let {
                            Prefs.putString("last_localization_files_path", it)
                        }
                    }
                }

                4 -> {
                    // Reopens the photo dialog for the id PhotoUtil stored when the request
                    // started, then resets that id to -1.
                    PhotoDialog(this, true,
                        PhotoUtil.idRequestPhoto, PhotoUtil.isMultiPoint,
                        viewModel.storageManager) { mediaFile, isFile ->
                        PhotoUtil.dispatchTakePictureIntent(
                            this@ActivityMap, mediaFile,
                            isFile
                        )
                    }.show()
                    PhotoUtil.idRequestPhoto = -1
                }
            }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Hardware key mapping, used only on the device matched by isSenterPDA. In BASE mode, period,
     * F1 and F2 offer change-to-rover. Otherwise period opens COGO, F1 enters survey from START or
     * closes any other mode, and F2 does the same for stakeout. Wakeup and 2 measure for the
     * current state, 3 runs auto measure or starts stakeout, and 1 closes survey or stakeout.
     * Handled keys still end at super.onKeyUp.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (isSenterPDA)
            when (event.keyCode) {
                KeyEvent.KEYCODE_PERIOD -> {
                    if (currentOperationMode == OperationConfig.OperationMode.BASE)
                        uiUtil?.showChangeToRoverDialog(operationConfig) {
                            changeToRover(it)
                        }
                    else
                        showCogoMenu()
                }

                KeyEvent.KEYCODE_F1 -> {
                    if (currentOperationMode == OperationConfig.OperationMode.BASE)
                        uiUtil?.showChangeToRoverDialog(operationConfig) {
                            changeToRover(it)
                        }
                    else
                        when {
                            binding.startMenu.currentState == StartMenu.MenuState.START ->
                                enterMeasureMode()

                            else -> onOperationModeClosed()
                        }
                }

                KeyEvent.KEYCODE_F2 -> {
                    if (currentOperationMode == OperationConfig.OperationMode.BASE)
                        uiUtil?.showChangeToRoverDialog(operationConfig) {
                            changeToRover(it)
                        }
                    else
                        when {
                            binding.startMenu.currentState == StartMenu.MenuState.START ->
                                enterStakeoutMode()

                            else -> onOperationModeClosed()
                        }
                }

                KeyEvent.KEYCODE_WAKEUP -> {
                    when (binding.startMenu.currentState) {
                        StartMenu.MenuState.SURVEY -> {
                            startMeasure()
                        }

                        StartMenu.MenuState.STAKEOUT -> {
                            startStakeout()
                        }

                        StartMenu.MenuState.MEASURE_COGO -> {
                            viewModel.measureForCogo()
                        }

                        StartMenu.MenuState.MEASURE_LOCALIZATION -> {
                            viewModel.measureForLocalization()
                        }

                        else -> {
                            return super.onKeyUp(keyCode, event)
                        }
                    }
                }

                KeyEvent.KEYCODE_1 -> {
                    when (binding.startMenu.currentState) {
                        StartMenu.MenuState.STAKEOUT -> onOperationModeClosed()
                        StartMenu.MenuState.SURVEY -> onOperationModeClosed()
                        else -> {
                            return super.onKeyUp(keyCode, event)
                        }
                    }
                }

                KeyEvent.KEYCODE_2 -> {
                    when (binding.startMenu.currentState) {
                        StartMenu.MenuState.SURVEY -> {
                            startMeasure()
                        }

                        StartMenu.MenuState.STAKEOUT -> {
                            startStakeout()
                        }

                        StartMenu.MenuState.MEASURE_COGO -> {
                            viewModel.measureForCogo()
                        }

                        StartMenu.MenuState.MEASURE_LOCALIZATION -> {
                            viewModel.measureForLocalization()
                        }

                        else -> {
                            return super.onKeyUp(keyCode, event)
                        }
                    }
                }

                KeyEvent.KEYCODE_3 -> {
                    when (binding.startMenu.currentState) {
                        // if not in operation mode, no thing happen
                        StartMenu.MenuState.SURVEY -> {
                            viewModel.autoMeasure()
                        }

                        StartMenu.MenuState.STAKEOUT -> {
                            mStakeoutManager.start()
                        }

                        else -> {
                            return super.onKeyUp(keyCode, event)
                        }
                    }
                }
            }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * Volume down acts as a measure trigger on every device except the one with its own keys. In
     * the four operation states the event is consumed; in any other state it is passed on, so the
     * volume changes as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (isSenterPDA)
            return super.onKeyDown(keyCode, event)

        // volume down measures in the current operation mode
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            when (binding.startMenu.currentState) {
                StartMenu.MenuState.SURVEY -> {
                    startMeasure()
                    return true
                }

                StartMenu.MenuState.STAKEOUT -> {
                    startStakeout()
                    return true
                }

                StartMenu.MenuState.MEASURE_COGO -> {
                    viewModel.measureForCogo()
                    return true
                }

                StartMenu.MenuState.MEASURE_LOCALIZATION -> {
                    viewModel.measureForLocalization()
                    return true
                }

                else -> {
                    return super.onKeyDown(keyCode, event)
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Keeps the toolbar items that connection, position and signal events update later. The
     * satellite item has its own action view, so its clicks are forwarded to onOptionsItemSelected
     * by hand. With auto connect on, the saved address is connected, and the lambda given to
     * connect opens the Bluetooth screen with reconnect set.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_top, menu)
        correctionIconManager?.setView(menu.findItem(R.id.action_correction))
        menuItemBLT = menu.findItem(R.id.action_receiver_connection)
        menuItemPOS = menu.findItem(R.id.action_position_gps)
        menuItemCellularSignal = menu.findItem(R.id.action_cellular_signal)
        cellularSignalManager?.setView(menu.findItem(R.id.action_cellular_signal))
        menu.findItem(R.id.action_satellite).actionView?.setOnClickListener {
            onOptionsItemSelected(menu.findItem(R.id.action_satellite))
        }
        if (Prefs.getBoolean("auto_connect_bluetooth")) {
            val btAddress = Prefs.getString("address", "")
            viewModel.bluetoothService.connect(btAddress, this) {
                val i =
                    Intent(this, ActivityBluetooth::class.java).putExtra("reconnect", true)
                startActivity(i)
            }
        }
        return true
    }

    /**
     * A dangerous item while an operation mode is open shows the warning and consumes the click.
     * The home button opens the drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (showWarningDialog(item.itemId)) return true
        when (item.itemId) {
            R.id.action_correction ->
                doCorrectionAction()

            R.id.action_receiver_connection ->
                startActivity(Intent(this, ActivityBluetooth::class.java))

            R.id.action_position_gps ->
                startActivity(Intent(this, ActRTK::class.java))
            R.id.action_satellite ->
                startActivity(Intent(this, ActSatellites::class.java))

            R.id.action_cellular_signal ->
                startActivity(Intent(this, GSMSettingActivity::class.java))

            android.R.id.home ->
                binding.drawerLayout.openDrawer(GravityCompat.START)

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Tilt mode without a tilt module is refused with an error; every other mode measures for
     * localization straight away.
     */
    private fun startLocalizationMeasure() {
        // if tilt selected but there is no module, it's an error
        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
            && !haveTiltModule
        ) {
            toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
        } else viewModel.measureForLocalization()

    }

    /**
     * Same tilt module check as startLocalizationMeasure, but the measurement goes to the COGO
     * tool.
     */
    private fun startCogoMeasure() {
        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
            && !haveTiltModule
        ) {
            toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
        } else viewModel.measureForCogo()
    }

    private fun Configuration.getLocaleCompat(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locales[0] else locale
    }

    /**
     * The four drawer destinations are top-level, so each shows the drawer icon rather than an up
     * arrow. The item listener is set after setupWithNavController and replaces the one that call
     * installs, so every drawer click goes through onNavigationItemSelected and its warning check.
     */
    private fun initViews() {
        initToolbars()
        navController = findNavController(R.id.nav_host_fragment)
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.nav_blank, R.id.nav_data, R.id.nav_setting, R.id.nav_network)
        ).setOpenableLayout(binding.drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        binding.navView.setupWithNavController(navController)
        binding.navView.setNavigationItemSelectedListener(this)
        // CAD tool callbacks. Saving or exiting clears the temp line. Each change of selected
        // points shows the last point's name, or a warning when none is selected, and redraws the
        // temp line through all of them.
        cadToolsHandler = CadToolsHandler(
            binding.clCadTools.root,
            viewModel.storageManager, viewModel.measureManager, this
        )
        cadToolsHandler.setActionsListener(
            object : CadToolsHandler.FabActions {
                override fun onSave(
                    points: ArrayList<ModelPoint>,
                    modelMultipoint: ModelMultipoint
                ): Boolean {
                    mMapManager.clearTempLine()
                    return true
                }

                override fun updateLines(points: ArrayList<ModelPoint>) {
                    if (points.isNotEmpty()) {
                        showToast(
                            this@ActivityMap,
                            getString(R.string.point_selected, points.last().name),
                            Toasty.Type.SUCCESS
                        )
                    } else {
                        showToast(
                            this@ActivityMap,
                            R.string.no_point_selected, Toasty.Type.WARNING
                        )
                    }
                    mMapManager.drawTempLine(points)
                }

                override fun onExit() {
                    mMapManager.clearTempLine()
                }
            }
        )


        // Tapping the project card shows project info, unless an operation mode has to be closed
        // first.
        binding.cvProject.setOnClickListener {
            if (!showWarningDialog()) {
                viewModel.projectModel?.let { modelProject ->
                    ProjectsUtil.showInfoDialog(
                        project = modelProject,
                        context = this,
                        storageManager = viewModel.storageManager,
                        settingDataStore = viewModel.settingDataStore,
                        SaveProjectCallback(this),
                        CreateLocalizationCallback(this)
                    )
                }
            }
        }

    }

    private fun initToolbars() {
        setSupportActionBar(binding.toolbarTop.root)
        binding.startMenu.setMenuClickListener(this)
    }

    /**
     * Up goes through the nav controller first. Only when navigateUp fails does it fall back to
     * the default handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)


                || super.onSupportNavigateUp()
    }

    /**
     * When the close comes from the menu's close item, an active CAD tool is asked to close first,
     * and the mode closes only if the tool agrees. Every other caller closes directly.
     */
    private fun onOperationModeClosed(isNeedShowWarning: Boolean = false) {
        if (isNeedShowWarning && cadToolsHandler.isActive()) {
            cadToolsHandler.close(
                checkIsOperationModeClose = true
            ) {
                if (it) {
                    doCloseAction()
                }
            }
        } else doCloseAction()

    }

    /**
     * Saves the last point, then refuses to close while auto measuring; that warning turns auto
     * off and calls onOperationModeClosed again. Stakeout and measuring running together use one
     * combined dialog. Otherwise COGO, localization, stakeout, measuring and a plain close are
     * tried in that order. Example: stakeout enabled while not measuring, in the STAKEOUT state,
     * reaches exitFromStakeout.
     */
    private fun doCloseAction() {
        statusBar.saveLastPoint()
        if (viewModel.isAuto) {
            uiUtil?.showAutoMeasuringEnabledWarning {
                viewModel.autoMeasure(false)
                onOperationModeClosed()
            }
            return
        }

        if (!mStakeoutManager.isEnabled || !viewModel.isMeasure) {
            if (binding.startMenu.currentState == StartMenu.MenuState.MEASURE_COGO) {
                change2CogoStatus()
                mCogo?.setSelectedPointFromMap(null)
            } else if (binding.startMenu.currentState == StartMenu.MenuState.MEASURE_LOCALIZATION) {
                mLocalization?.setSelectedPointFromMap(null)
                exitFromOperationMode()
            } else if (mStakeoutManager.isEnabled) {
                exitFromStakeout()
            } else if (viewModel.isMeasure) {
                exitFromMeasure()
            } else {
                mStakeoutManager.stop()
                exitFromOperationMode()
            }
        } else {
            exitFromStakeoutAndMeasure()
        }
    }

    /**
     * The store and discard choices both call measure and differ only in the first flag. The
     * cancel choice is the one that leaves the operation mode here.
     */
    private fun exitFromMeasure() {
        uiUtil?.showExitFromMeasureMode(store = {
            viewModel.measure(false, false, null)
        }, discard = {
            viewModel.measure(true, false, null)
        }, cancel = {
            exitFromOperationMode()
        })
    }

    /**
     * Confirming stops stakeout before the menu returns to START.
     */
    private fun exitFromStakeout() {
        uiUtil?.showExitFromStakeoutWarning {
            mStakeoutManager.stop()
            exitFromOperationMode()
        }
    }

    /**
     * The first two callbacks measure with the second flag true and differ only in the first flag.
     * The last callback stops stakeout and leaves the operation mode.
     */
    private fun exitFromStakeoutAndMeasure() {
        uiUtil?.showExitFromStakeoutMode({ viewModel.measure(false, true, null) }, {
            viewModel.measure(true,true,null)
        }) {
            mStakeoutManager.stop()
            exitFromOperationMode()
        }
    }

    /**
     * Returns the UI to START, hides quick codes and the floating button, and drops the COGO tool.
     * It does not stop stakeout, so callers that need that call mStakeoutManager.stop first.
     */
    private fun exitFromOperationMode() {
        setStartMenu(StartMenu.MenuState.START)
        binding.quickCodeView.visibility = View.GONE
        mCogo = null
        binding.btnMeasure.visibility = View.GONE
    }

    /**
     * Returns true when the caller must stop because the warning was shown. The operation mode and
     * CAD tools close only if the user confirms.
     */
    private fun showWarningDialog(id: Int = -1): Boolean {
        if (isDangerous(id)) {
            uiUtil?.showOperationModeWarning {
                onOperationModeClosed()
                cadToolsHandler.close()
            }
            return true
        }
        return false
    }

    /**
     * Exiting stops zone checks, closes the project, disposes the map and disconnects the device.
     * The callback's value chooses a full backup (true), a partial backup (false) or finishing at
     * once (null). The backup paths finish when their dialog is dismissed.
     */
    private fun showExitDialog() {
        uiUtil?.showExitDialog(viewModel.deviceConnected(),
            exit = {
                stopCheckZone = true
                viewModel.closeProject()
                mMapManager.mainMapView.dispose()
                viewModel.disconnectDevice(true)
                when (it) {
                    true -> {
                        startBackUpProjects(true)
                    }
                    false -> {
                        startBackUpProjects(false)
                    }
                    null -> {
                        isFinishedApp = true
                        finish()
                    }
                }
            },
            powerOffAndExit = {
                viewModel.powerOffDevice()
            })
    }

    /**
     * Finishing waits for the backup dialog to be dismissed. isFinishedApp then lets onDestroy
     * take the normal path.
     */
    private fun startBackUpProjects(isCompleteBackUp: Boolean) {
        val dialog =
            BackupDialog(this, viewModel.storageManager, isCompleteBackUp)
        dialog.setOnDismissListener {
            isFinishedApp = true
            finish()
        }
        dialog.show()
    }

    /**
     * Needs a connected device. The run block sends the reset chosen by the tag of the selected
     * item, waits a second, switches the dialog to a spinner through update(null), then waits 20
     * seconds. Updates are ignored once the activity is destroyed. A Boolean update shows the
     * failure toast for true and the success toast for false.
     */
    private fun showOemResetDialog() {
        if (!viewModel.deviceConnected()) {
            toastShort(
                this@ActivityMap,
                R.string.blt_disconnect,
                Toasty.Type.WARNING
            )
            return
        }
        uiUtil?.showRebootResetDialog {
            val resetProgressDialog = CustomProgressDialog(this)

            resetProgressDialog.setRun {
                viewModel.resetDevice(it.getSelectedItem()?.tag as Int)
                Thread.sleep(1000)
                resetProgressDialog.update(null, false)

                Thread.sleep(20000)
            }

            resetProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
                override fun onUpdate(passObject: Any?) {
                    val activityMap = this@ActivityMap
                    if (!activityMap.isDestroyed) {

                        if (passObject == null) {
                            resetProgressDialog.setTitle(activityMap.getString(R.string.reset_device))
                            resetProgressDialog.setMessage(activityMap.getString(R.string.reset_hexagon))
                            resetProgressDialog.setStyle(CustomProgressDialog.STYLE_SPINNER)


                        } else if (passObject is Boolean) {
                            if (passObject)
                                toastShort(
                                    this@ActivityMap,
                                    R.string.could_not_connect_hexagon,
                                    Toasty.Type.ERROR
                                )
                            else
                                toastShort(
                                    this@ActivityMap,
                                    R.string.reset_hexagon_off,
                                    Toasty.Type.SUCCESS
                                )
                        }
                    }
                }
            })
            resetProgressDialog.start()
        }
    }

    /**
     * Shows the floating measure button if its preference is on, switches the menu to SURVEY and
     * starts watching quick code visibility.
     */
    private fun enterMeasureMode() {
        setMeasureButton()
        setStartMenu(StartMenu.MenuState.SURVEY)
        prepareQuickCode()
    }

    private fun setMeasureButton() {
        binding.btnMeasure.setVisibility(
            if(Prefs.getBoolean("key_float_measure_button"))
                View.VISIBLE
            else
                View.GONE
        )
    }

    /**
     * Same setup as enterMeasureMode, but the menu switches to STAKEOUT; stakeout requests from
     * other screens call it too.
     */
    internal fun enterStakeoutMode() {
        setMeasureButton()
        setStartMenu(StartMenu.MenuState.STAKEOUT)
        prepareQuickCode()
    }

    internal fun setStartMenu(mode: StartMenu.MenuState) {
        binding.startMenu.setMenuState(mode)
    }

    /**
     * Manufacturer and model joined by a colon, the value isSenterPDA compares.
     */
    private fun deviceName(): String {
        return "${Build.MANUFACTURER}:${Build.MODEL}"
    }

    /**
     * Chooses the importer by file extension; txt and csv share ImportUtil with a type string. A
     * missing path or any other extension only shows a toast.
     */
    private fun doImport(uri: Uri) {
        if (uri.path == null) {
            toastLong(this, R.string.file_did_not_selected, Toasty.Type.INFO)
            return
        }
        uri.path?.let { path ->
            when (File(path).extension) {
                "geojson" -> importGEOJSON(uri)
                "csv" -> importFileData(uri, "CSV")
                "dxf" -> importDXF(uri)
                "kml" -> importKML(uri)
                "txt" -> importFileData(uri, "TXT")
                else -> toastLong(this, R.string.invalid_file_selected, Toasty.Type.ERROR)
            }
        }
    }

    /**
     * Every importer here follows the same flow. The first created layer opens a transaction, each
     * point the view model accepts is also drawn through storePoint, and termination ends the
     * transaction with the negated failure flag, so a failed import calls endTransaction(false).
     */
    private fun importFileData(uri: Uri, type: String) {
        ImportUtil(type, uri, this, true, viewModel.storageManager,
            onLayerCreated = { _, _ -> viewModel.startTransaction() },
            onPointCreated = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            onTerminate = {
                viewModel.endTransaction(it.not())
                if (it) toastLong(this, R.string.importe_failed, Toasty.Type.ERROR)
                else toastLong(this, R.string.imported_successfully, Toasty.Type.SUCCESS)
            })
    }

    /**
     * DXF multipoints are added through importDxfOnMain in a coroutine that waits until the
     * activity is started, so map work is not done while it is stopped.
     */
    private fun importDXF(uri: Uri) {
        ImportUtilDXF(
            uri, this, viewModel.storageManager,
            onLayerCreated = { _, _ -> viewModel.startTransaction() },
            onPointCreated = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            onMultiPointCreated = { list, geomType -> lifecycleScope.launchWhenStarted { importDxfOnMain(this@ActivityMap, list, geomType) } },
            onTerminate = {
                viewModel.endTransaction(it.not())
                if (it) toastShort(this, R.string.importe_failed, Toasty.Type.ERROR)
                else toastShort(this, R.string.save_data_started, Toasty.Type.INFO)
            })
    }

    /**
     * Same transaction flow as importFileData. The termination toasts go through runOnUiThread, so
     * they show on the UI thread.
     */
    private fun importKML(uri: Uri) {
        ImportUtilKML(
            uri, this,
            onLayerCreated = { _, _ -> viewModel.startTransaction() },
            onPointCreated = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            onMultiPointCreated = { list, geoType -> lifecycleScope.launchWhenStarted { importKmlOnMain(this@ActivityMap, list, geoType) } },
            onTerminate = {
                viewModel.endTransaction(it.not())
                runOnUiThread {
                    if (it)
                        toastShort(
                            this@ActivityMap,
                            R.string.invalid_kml_file,
                            Toasty.Type.ERROR
                        )
                    else
                        toastShort(this, R.string.save_data_started, Toasty.Type.INFO)
                }
            }
        )
    }

    /**
     * GeoJSON follows the KML flow: multipoints wait for the started state, and result toasts run
     * on the UI thread.
     */
    private fun importGEOJSON(uri: Uri) {
        ImportUtilGEOJSON(
            uri, this,
            onLayerCreated = { _, _ -> viewModel.startTransaction() },
            onPointCreated = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            onMultiPointCreated = { list, geometryType ->
                lifecycleScope.launchWhenStarted {
                    importGeojsonOnMain(this@ActivityMap, list, geometryType)
                }
            },
            onTerminate = {
                viewModel.endTransaction(it.not())
                runOnUiThread {
                    if (it)
                        toastShort(
                            this@ActivityMap,
                            R.string.geojson_file_is_not_valid,
                            Toasty.Type.ERROR
                        )
                    else
                        toastShort(this, R.string.save_data_started, Toasty.Type.SUCCESS)
                }
            }
        )
    }

    /**
     * Polls the device. After 4 s it sends the first status request, then another about every 4.1
     * s, and each round also requests the config while the correction icon is DISABLE. The loop
     * runs until the job is cancelled by deviceDisconnect or onDestroy, or the lifecycle scope
     * ends.
     */
    private fun getDeviceStatus() {
        deviceStatusJob = lifecycleScope.launch {
            delay(4000)
            viewModel.getDeviceStatus()
            delay(100)
            while (true) {
                // Re-read the device config while correction is disabled
                if (correctionIconManager?.currentMode == CorrectionIconManager.Mode.DISABLE)
                    viewModel.getDeviceConfig()
                delay(4000)
                viewModel.getDeviceStatus()
                delay(100)
            }

        }
    }

    /**
     * Auto mode turns the status bar's auto flag on; an active measurement turns it off and shows
     * the point name. A measurement reported while the menu is not in stakeout, COGO or
     * localization, START included, switches the menu to SURVEY.
     */
    private fun measureStatusChanged(
        inMeasuring: Boolean,
        tiltStat: Int,
        isAuto: Boolean,
        pName: String,
        measureMode: MeasuringConfigs.MeasureMode
    ) {
        if (isAuto)
            statusBar.setAuto(true)
        if (inMeasuring) {
            statusBar.setAuto(false)
            statusBar.setPointName(pName)
        }
        statusBar.reloadInternalData(viewModel.spatialReference)
        setMeasureButtonIcon(inMeasuring, measureMode)
        binding.startMenu.setAutoMeasureIcon(if (isAuto) R.drawable.auto_point_add else R.drawable.auto_point_add_disable)
        lastTiltStat = tiltStat
        updateTiltVisibility()
        if (inMeasuring
            && binding.startMenu.currentState != StartMenu.MenuState.STAKEOUT
            && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_COGO
            && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_LOCALIZATION
        ) {
            enterMeasureMode()
        }
    }

    /**
     * While measuring, the button becomes a stop button, and in AVERAGE mode antenna height and
     * point name editing are locked and greyed. When idle, tilt validity and the current NMEA data
     * are reset and editing is unlocked. Title and icon then follow the mode: TOPO and TILT show
     * measure, AVERAGE shows start.
     */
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
            viewModel.setTiltIsValid(false)
            NMEAGenerator.currentData = null
            if (::mMapManager.isInitialized) {
                mMapManager.enableAntennaHeightButton(true)
                binding.fabEditName.isEnabled = true
                binding.fabEditName.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab_color))
            }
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

    /**
     * Icons cover navigation modes 0 to 6; other values keep the last icon. Sounds mark reaching
     * or losing the needed quality: HIGH needs 6, NORMAL needs 5 or 6. Example in NORMAL: 4 to 5
     * plays the gain sound, 6 to 4 plays the loss alert, and 5 to 6 plays nothing. lastNavMode is
     * stored last because the comparisons need the previous value.
     */
    private fun navModeChanged(newNavMode: Int) {
        menuItemPOS?.isEnabled = true
        when (newNavMode) {
            0 -> menuItemPOS?.setIcon(R.drawable.none)
            1 -> menuItemPOS?.setIcon(R.drawable.rtk_aut_light)
            2 -> menuItemPOS?.setIcon(R.drawable.rtk_sbas_light)
            3 -> menuItemPOS?.setIcon(R.drawable.rtk_sbas_light)
            4 -> menuItemPOS?.setIcon(R.drawable.rtk_float_light)
            5 -> menuItemPOS?.setIcon(R.drawable.rtk_fix_light)
            6 -> menuItemPOS?.setIcon(R.drawable.rtk_fix_acc_light)
        }
        if (viewModel.lastNavMode != newNavMode &&
            (newNavMode == 6) && (viewModel.lastNavMode < 6)
            && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
        ) {
            SoundUtils.play(this, 4, SoundUtils.PlayType.StopAndPlay)
        } else if (viewModel.lastNavMode != newNavMode &&
            (newNavMode == 6 || newNavMode == 5) && (viewModel.lastNavMode < 5)
            && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
        ) {
            SoundUtils.play(this, 4, SoundUtils.PlayType.StopAndPlay)
        } else if (newNavMode < 6 && viewModel.lastNavMode == 6
            && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
        ) {
            SoundUtils.playAlert(this, 5)
        } else if (newNavMode < 5 && viewModel.lastNavMode >= 5
            && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
        ) {
            SoundUtils.playAlert(this, 5)
        }
        viewModel.lastNavMode = newNavMode
    }

    /**
     * Marks the device connected and re-arms the firmware version check for this connection. It
     * then starts status polling and asks for the initial data.
     */
    private fun deviceConnected() {
        statusBar.setConnected(true)

        menuItemBLT?.setIcon(R.drawable.smart_antenna_connected)

        checkIroVersion = true
        getDeviceStatus()
        viewModel.getInitData()
    }

    /**
     * Resets everything tied to the device: jobs, icons, satellite counts, operation mode, tilt
     * state and any operation mode on the menu. Only an unexpected disconnect (byUser false) plays
     * the alert and offers to reconnect to the saved address.
     */
    private fun deviceDisconnect(byUser: Boolean) {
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
        val actionSatelite = binding.toolbarTop.root.menu.findItem(R.id.action_satellite)?.actionView
        actionSatelite?.findViewById<TextView>(R.id.galileo_sat_toolbar_action)?.text = ""
        actionSatelite?.findViewById<TextView>(R.id.beidou_sat_toolbar_action)?.text = ""
        actionSatelite?.findViewById<TextView>(R.id.glonas_sat_toolbar_action)?.text = ""
        actionSatelite?.findViewById<TextView>(R.id.gps_sat_toolbar_action)?.text = ""
        exitFromOperationMode()
        if (!byUser) {
            SoundUtils.playAlert(this, 3, SoundUtils.PlayType.StopAndPlay)
            uiUtil?.showReconnectDialog {
                viewModel
                    .bluetoothService
                    .connect(Prefs.getString("address", ""), this, ReconnectBluetoothAction(this))
            }
        }
        viewModel.resetDeviceOffset()
        binding.tiltView.visibility = View.GONE
        setMeasureButtonIcon(false, viewModel.measuringConfig.measureMode)
        tiltStatusReceived(false, TiltStatus.Uninitialized)
    }

    /**
     * Error code 2 only warns that no data arrives. Other errors are ignored while still
     * connected, or without BLUETOOTH_CONNECT permission, which reading the device name needs on
     * newer Android. Otherwise the failure toast names the device, or a fixed fallback name when
     * there is none.
     */
    private fun deviceError(data: Pair<Int, BluetoothDevice?>) {
        if (data.first == 2) {
            toastShort(R.string.no_data_receive, Toasty.Type.WARNING)
            SoundUtils.playAlert(this, 10, SoundUtils.PlayType.StopAndPlay)
            return
        }
        if (viewModel.deviceConnected()) {
            return
        }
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

    /**
     * Counts are formatted with Locale.ENGLISH, so digits stay Western in any locale. Any
     * exception is dropped, for example when the toolbar menu does not yet hold the satellite item
     * and findItem returns null.
     */
    private fun satelliteChanged(gps: Int, gal: Int, glo: Int, bds: Int) {
        try {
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

    /**
     * The tilt view shows when the last tilt state is 1 or the always visible preference is on.
     */
    private fun updateTiltVisibility() {
        showTiltView = lastTiltStat == 1 || Prefs.getBoolean("always visible", false)
        if (showTiltView) {
            binding.tiltView.visibility = View.VISIBLE
        } else {
            binding.tiltView.visibility = View.GONE
        }
    }

    /**
     * The status bar hears every non-null mode. A change of mode closes any operation mode, and
     * BASE also shows the change-to-rover menu and disconnects NTRIP. Repeating the same mode does
     * nothing more.
     */
    private fun onOperationModeChanged(config: OperationConfig) {
        val operationMode = config.operationMode
        if (operationMode != null) {
            statusBar.onOperationModeChanged(config)
        }
        if (currentOperationMode != operationMode && operationMode != null) {
            currentOperationMode = operationMode

            exitFromOperationMode()
            if (operationMode == OperationConfig.OperationMode.BASE) {
                binding.startMenu.setMenuState(StartMenu.MenuState.CHANGE_TO_ROVER)

                viewModel.disconnectNtrip()
            }
        }
    }

    /**
     * The device reported tilt disabled, so measuring in TILT mode is refused from now on and the
     * map and status bar stop showing tilt.
     */
    private fun tiltIsDisable() {
        mMapManager.mainMapView.disableTilt()
        haveTiltModule = false
        statusBar.isTiltMode = false
    }

    /**
     * Any tilt status proves a tilt module exists, even one that is not valid yet.
     */
    private fun tiltStatusReceived(isValid: Boolean, status: TiltStatus) {
        haveTiltModule = true
        binding.tiltView.status = status

        statusBar.isTiltMode = isValid
    }

    /**
     * In TILT mode, sounds mark each change in validity. The tilt-computed position replaces GNSS
     * on the map only in TILT mode, with navigation 5 or 6 and a valid sample: HIGH accepts only
     * 6, NORMAL accepts both. Example: NORMAL, nav 5, valid sample turns the GPS updater off,
     * moves map and tracking, and shows the nav 5 tilt-on icon. The updater is re-enabled first on
     * every sample.
     */
    private fun tiltDataReceived(values: TiltValues) {

        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT) {
            val isValid = values.isValid
            if (lastTiltStatus != isValid) {
                if (isValid) {
                    SoundUtils.play(this@ActivityMap, 6, SoundUtils.PlayType.StopAndPlay)
                } else {
                    SoundUtils.playAlert(this@ActivityMap, 7, SoundUtils.PlayType.StopAndPlay)
                }
            }
            lastTiltStatus = isValid
        }

        mMapManager.setEnableGpsUpdater(true)
        // The tilt-corrected position is only used in tilt mode with navigation mode 5 or 6;
        // otherwise tilt is turned off on the status bar and the map.
        if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT && (statusBar.navMode == 5 || statusBar.navMode == 6)) {
            run<Unit> {
                statusBar.updateTiltAccuracy(values.imuHErrorValue)
                // An uninitialized tilt sensor clears the tilt position in either quality mode and
                // shows the plain fix icon for the current navigation mode.
                if (binding.tiltView.status == TiltStatus.Uninitialized) {
                    statusBar.updatePositionWithTilt(0.0, 0.0)
                    menuItemPOS?.setIcon(if (statusBar.navMode == 5) R.drawable.rtk_fix_light else R.drawable.rtk_fix_acc_light)
                } else if (values.isValid && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH) {
                    if (statusBar.navMode == 6) {
                        mMapManager.setEnableGpsUpdater(false)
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
            statusBar.isTiltMode = false
            mMapManager.mainMapView.disableTilt()
        }

        // Pitch and roll are drawn only while the tilt view is visible.
        if (showTiltView) {
            binding.tiltView.update(
                values.pitch.toDouble(),
                values.roll.toDouble(),
                0.0f
            )
        }
    }

    /**
     * Measured and stakeout-measured points beep, and vibrate for 200 ms, when the matching
     * preference is on; both default to on. The point then goes to the map and, while a CAD tool
     * is active, into that tool as well.
     */
    internal fun storePoint(mp: ModelPoint) {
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

        if (cadToolsHandler.isActive()) {
            cadToolsHandler.addPoint(mp)
        }
    }

    /**
     * Class and menu state choose the follow-up. AUTO points, and MEASURE points outside
     * localization, update the status bar. COGO auxiliary points outside localization go to the
     * COGO tool and end COGO measuring. A MEASURE point during localization goes to the
     * localization tool and leaves the mode. Other measured points show the point dialog if its
     * preference is on, else a toast; non-IMPORT, non-AUTO classes get a saved toast.
     */
    private fun setPointToMap(mp: ModelPoint) {
        var isLocalizationPoint = false
        mMapManager.addPoint(mp)
        if (mp.classType == PointClass.AUTO || (mp.classType == PointClass.MEASURE && binding.startMenu.currentState != StartMenu.MenuState.MEASURE_LOCALIZATION)) {
            statusBar.setPointName(mp.name)
            statusBar.reloadInternalData(viewModel.spatialReference)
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
                onTakePhoto = { id, isMeasuredPoint ->
                    PhotoUtil.dispatchTakePictureIntent(this, id, isMeasuredPoint)
                })
        } else if (!isLocalizationPoint && (mp.classType == PointClass.MEASURE || mp.classType == PointClass.MEASURE_STAKEOUT)) {
            toastShort(this, getString(R.string.point_measured, mp.name), Toasty.Type.SUCCESS)
        } else if (mp.classType!= PointClass.IMPORT && mp.classType != PointClass.AUTO) {

            toastShort(this, R.string.saved, Toasty.Type.SUCCESS)
        }


        // The last point location on the status bar updates for every class, imports included.
        statusBar.updateLastPointLocation(mp.lat, mp.lon, mp.height)
    }

    /**
     * Turns COGO measuring off in the view model and returns the menu to START.
     */
    private fun change2CogoStatus() {
        viewModel.setCogoMeasure(false)
        setStartMenu(StartMenu.MenuState.START)
    }

    internal fun storeMultiPoint(mmp: ModelMultipoint) {

        mMapManager.addMultiPoint(mmp)

    }

    /**
     * An active license in TILT mode opens the antenna height dialog after 3 s. License info is
     * recorded even while paused; the expiry checks run only when not paused. Calendar months are
     * zero-based, hence month - 1. Example: expiry in 2 days is inside 0..3, so a warning follows,
     * through a background license check when online. An inactive license opens the license screen
     * once. Otherwise configs are requested when online.
     */
    private fun licenseReceived(msgLicense: MsgLicense) {

        if (msgLicense.isActive && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT) {
            lifecycleScope.launch {
                delay(3000)
                AntHeightManager.showDialog(this@ActivityMap) { }
            }
        }

        deviceLicenseInfo = "${msgLicense.isActive},${msgLicense.year}/${msgLicense.month}/${msgLicense.day}"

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
        val daysToExpire = Days.daysBetween(today, licenseDate).days

        if (daysToExpire in 0..3 || !msgLicense.isActive) {
            if (viewModel.isOnline()) {
                viewModel.startBackgroundDeviceLicense(licenseDate.toString()) {
                    if (!msgLicense.isActive) {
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

    /**
     * Any config that arrives while the progress dialog from changeToRover is showing is forced to
     * ROVER and sent back to the device.
     */
    private fun operationConfigReceived(config: OperationConfig) {
        operationConfig = config
        onOperationModeChanged(config)
        if (progressDialog.isShowing) {
            config.operationMode = OperationConfig.OperationMode.ROVER
            viewModel.setDeviceConfig(config)
        }
    }

    /**
     * Ends the change-to-rover wait. On success the config is read again, and because the dialog
     * is now dismissed that config is not rewritten.
     */
    private fun operationConfigResponseReceived(isSuccess: Boolean) {
        progressDialog.dismiss()
        if (isSuccess) {
            toastShort(this, R.string.success_iro_config, Toasty.Type.SUCCESS)
            viewModel.getDeviceConfig()
        } else toastShort(this, R.string.operation_failed, Toasty.Type.ERROR)
    }

    /**
     * The cellular item shows only for the one device model compared here. Free space under 100 MB
     * warns once until the dialog resets the flag; -100 is skipped. Below 6.6 V one warning is
     * scheduled 15 s later, and 6.6 or more cancels it. Otherwise the icon picks a band: 7.1 V
     * gives the 40 icon, and 6.5 V with the warning already shown gives the 20 icon.
     */
    private fun deviceStatusReceived(msgStatus: IroDeviceStatus) {

        menuItemCellularSignal?.isVisible = DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX

        if (msgStatus.freeSpaceMB != -100L && msgStatus.freeSpaceMB < 100 && !showStorageWarning) {
            SoundUtils.playAlert(this, 12, SoundUtils.PlayType.WaitThenPlay)
            showStorageWarning = true
            uiUtil?.showLowSpaceWarning(msgStatus.freeSpaceMB) {
                showStorageWarning = it
            }
        }

        if (msgStatus.volt >= 6.6) {
            batteryJob?.cancel()
            batteryJob = null
        }

        if (msgStatus.volt < 6.6 && !showBatteryStorageWarning) { // low battery

            if (batteryJob == null)
                batteryJob = lifecycleScope.launch {
                    delay(15000)
                    menuItemBLT?.setIcon(R.drawable.smart_antenna_connected)
                    SoundUtils.playAlert(this@ActivityMap, 9, SoundUtils.PlayType.WaitThenPlay)
                    showBatteryStorageWarning = true
                    uiUtil?.showBatteryWarning { showBatteryStorageWarning = it }
                }
        } else {
            when {
                msgStatus.volt <= 7.0f -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_20)
                msgStatus.volt <= 7.2 -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_40)
                msgStatus.volt <= 7.6 -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_60)
                msgStatus.volt <= 8.0f -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_80)
                else -> menuItemBLT?.setIcon(R.drawable.smart_antenna_connected_100)
            }
        }
    }

    /**
     * In START or CHANGE_TO_ROVER the answer depends only on whether a CAD tool is active. In any
     * other state, -1 (back and the project card), about, network and settings are dangerous,
     * while help and the map and data destinations are not.
     */
    private fun isDangerous(itemId: Int): Boolean {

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

    /**
     * Selections go to the first tool that waits for a map point: COGO, then localization, then
     * the coordinate converter, then an active CAD tool. With none of these, the selected
     * features' own dialogs open, with a photo option.
     */
    override fun onFeatureSelected(points: ArrayList<Long>, polyline: ArrayList<Long>, polygons: ArrayList<Long>) {
        val showSelected = ShowSelectionFeaturesHelper(mMapManager)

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

    /**
     * The COGO result is drawn only if the view model stores it, and the zoom runs in a
     * main-dispatcher coroutine. The tool is dropped after any non-null result, stored or not.
     */
    override fun onCogoPointCreated(point: ModelPoint?) {
        if (point != null) {
            if (viewModel.storePoint(point)) {
                storePoint(point)
                CoroutineScope(Dispatchers.Main).launch {
                    zoomToCogoPoint(point)
                }
            }
            mCogo = null
        }
    }

    /**
     * A COGO tool asks for a device measurement by putting the menu in MEASURE_COGO, whose measure
     * actions call measureForCogo.
     */
    override fun requestCogoMeasure() {
        setStartMenu(StartMenu.MenuState.MEASURE_COGO)
    }

    /**
     *  Start measuring
     */
    fun startMeasure() {
        // TILT mode needs a fix first: HIGH quality requires navigation mode 6, NORMAL 5 or more.
        // Example: HIGH with lastNavMode 5 shows fix_alert and measures nothing. Otherwise the
        // pending name, code and description are applied, and the point is measured with that
        // name, or null when none is pending.
        if (viewModel.lastNavMode < 6 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else if (viewModel.lastNavMode < 5 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else {
            checkDataViewConfig { state, pointName ->
                if (state) {
                    if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT && !haveTiltModule) {
                        toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
                    } else {
                        viewModel.measure(false, false, pointName)
                    }
                }
            }
        }
    }

    /**
     * Fast path: outside the data view, with no pending name, code or description, measure at once
     * with no name. Otherwise a pending name that already exists aborts with a warning and stays
     * pending so it can be changed; a free name is taken and cleared. Pending code and description
     * are saved as last measure attributes only when the project has that attribute, and cleared
     * either way.
     */
    private fun checkDataViewConfig(state: (state: Boolean, pointName: String?) -> Unit) {
        if (viewMode != ViewMode.DATA && MeasureState.newPointName.isNullOrEmpty() && MeasureState.newCode.isNullOrEmpty() && MeasureState.newDescription.isNullOrEmpty()) {
            state(true, null)
        } else {
            var pointName: String? = null
            if (!MeasureState.newPointName.isNullOrEmpty()) {
                pointName = MeasureState.newPointName
                if (!pointName.isNullOrEmpty() && viewModel.checkPointNameIsExist(pointName)) {
                    toastShort(this, R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                    state(false, null)
                    return
                }
                MeasureState.newPointName = null
            }
            val lastMeasureAttrs = Prefs.lastMeasureAttrs
            if (viewModel.hasCodeAttribute()) {
                MeasureState.newCode?.let {
                    lastMeasureAttrs["code"] = it
                    Prefs.lastMeasureAttrs = lastMeasureAttrs
                    MeasureState.newCode = null
                }?: run {
                    MeasureState.newCode = null
                }
            } else {
                MeasureState.newCode = null
            }

            if (viewModel.hasDescriptionAttribute()) {
                MeasureState.newDescription?.let {
                    lastMeasureAttrs["description"] = it
                    Prefs.lastMeasureAttrs = lastMeasureAttrs
                    MeasureState.newDescription = null
                }?: run {
                    MeasureState.newDescription = null
                }
            } else {
                MeasureState.newDescription = null
            }

            state(true, pointName)
        }
    }

    /**
     *  Start Stakeout
     */
    fun startStakeout() {
        // Same fix and tilt module checks as startMeasure; the only difference is that measure
        // gets true as its second flag.
        if (viewModel.lastNavMode < 6 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.HIGH
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else if (viewModel.lastNavMode < 5 && viewModel.qualityMeasureMode == MeasureManager.QualityMeasureMode.NORMAL
            && viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT
        ) {
            toastShort(this, R.string.fix_alert, Toasty.Type.ERROR)
        } else {
            checkDataViewConfig { state, pointName ->
                if (state) {
                    if (viewModel.measuringConfig.measureMode == MeasuringConfigs.MeasureMode.TILT && !haveTiltModule) {
                        toastShort(this, R.string.no_tilt_module, Toasty.Type.ERROR)
                    } else {
                        viewModel.measure(false, true, pointName)
                    }
                }
            }
        }
    }

    /**
     * Collects whether quick codes are active while the activity is started, and
     * QuickCodeVisibilityCollector applies each value to the view.
     */
    private fun prepareQuickCode() {
        lifecycleScope.launchWhenStarted {
            viewModel.quickCodeIsActive().collect(QuickCodeVisibilityCollector(this@ActivityMap))
        }
    }

    /**
     * Uncalibrated sensor events show the calibration alert, and that first event is dropped.
     * Accelerometer and magnetometer readings are low-pass filtered. Once both vectors exist, the
     * azimuth comes from the rotation matrix, is normalized to 0..360 and corrected by
     * declination.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED || event.sensor.type == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED
            || event.sensor.type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED
        ) {
            // Uncalibrated sensors: ask the user to calibrate the compass once
            if (!showCalibrationAlert) {
                showCalibrationAlert = true
                uiUtil?.showCompassAlert()
                return
            }
        }
        if (event.sensor == accelerometer) {
            lowPass(event.values, lastAccelerometer)
            lastAccelerometerSet = true

        } else if (event.sensor == magnetometer) {
            lowPass(event.values, lastMagnetometer)
            lastMagnetometerSet = true
        }

        if (lastAccelerometerSet && lastMagnetometerSet) {
            val r = FloatArray(9)
            if (SensorManager.getRotationMatrix(r, null, lastAccelerometer, lastMagnetometer)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(r, orientation)
                // Example: an orientation of -90 degrees gives (-90 + 360) % 360 = 270; a
                // declination of -5 then makes 265, and a result below 0 is moved back up by 360.
                var azimuth = ((Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360)
                geomagneticField?.let { azimuth += it.declination }
                if (azimuth < 0) {
                    azimuth += 360
                }

                // currentDegree holds the last rotation as -azimuth, so this sum is the change
                // since then. Example: stored -100 with a new azimuth of 100.5 gives 0.5, so no
                // animation starts.
                if (abs((currentDegree + azimuth)) > 1.0f) {
                    val rotate = RotateAnimation(
                        currentDegree,
                        -azimuth,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    )

                    rotate.duration = 1000
                    // fillAfter keeps the view at the end angle, and the next animation starts
                    // from currentDegree, so successive turns join up.
                    rotate.fillAfter = true
                    binding.map.compassView.visibility = View.VISIBLE
                    binding.map.compassView.startAnimation(rotate)
                    currentDegree = -azimuth


                }
            }
        }

    }

    /**
     * @see android.hardware.SensorEventListener.onSensorChanged
     * @param input : Input data sampled from sensor
     * @param output : filtered data, updated in place
     */
    private fun lowPass(input: FloatArray, output: FloatArray) {
        val size = input.size
        var i = 0
        while (i < size) {
            // Moves each component 5 percent toward the new sample: output 10 with input 20
            // becomes 10.5.
            output[i] += ALPHA * (input[i] - output[i])
            i++
        }
    }

    /**
     * Phone locations run the zone check only when no device is connected, accuracy is under 31 m
     * and both coordinates are non-zero; otherwise device positions do it. Each location, unless
     * zone checks were stopped, rebuilds the geomagnetic field that supplies the compass
     * declination.
     */
    override fun onLocationChanged(location: Location) {
        if (stopCheckZone) {
            return
        }

        if (!viewModel.isConnected && location.hasAccuracy() && location.accuracy < 31.0f && !(location.latitude == 0.0 || location.longitude == 0.0))
            checkZone(location.longitude, location.latitude)

        if (stopCheckZone) {
            return
        }
        geomagneticField = GeomagneticField(
            location.latitude.toFloat(),
            location.longitude.toFloat(),
            location.altitude.toFloat(),
            System.currentTimeMillis()
        )
    }

    /**
     * Stores the position for doCorrectionAction. Then, at most once every 20 s, while not paused
     * and armed, it compares the position's UTM zone with the project's zone. A mismatch disarms
     * the check and shows the alert, whose callback sets the next lastCheckZone and whether to
     * keep checking.
     */
    private fun checkZone(lon: Double, lat: Double) {
        if (stopCheckZone) {
            return
        }
        if (lon == 0.0 && lat == 0.0) {
            return
        }
        lastLat = lat
        lastLon = lon

        // Check again at most every 20 seconds
        if (!paused && checkZone &&
            System.currentTimeMillis() - lastCheckZone > 20000L
        ) {
            currentZoneId = UTMZone.findIdByUTM(lat, lon)
            val mapZone = UTMZone.findIdByWKId(viewModel.spatialReference)
            if (mapZone != currentZoneId) {
                this.checkZone = false
                if (!stopCheckZone) {
                    uiUtil?.showCheckZoneAlert(currentZoneId, lat) { lastCheckZone, checkZone ->
                        this.checkZone = checkZone
                        this.lastCheckZone = lastCheckZone

                    }

                }

            }
        }

    }

    /**
     * Only a VERSION GET response while checkIroVersion is set is examined; everything else is
     * logged as invalid. The text before the first space is split on dots and must have three
     * parts, weighted 100, 10 and 1. Example: 5.2.9 gives 529, below 531, so the firmware warning
     * shows; 5.3.1 gives 531 and does not. Any other shape counts as not old.
     */
    private fun rayCommand(cmdResponse: RayCmdResponse) {
        if (cmdResponse.reqType == RayRequestType.GET &&
                cmdResponse.cmdType == RayCommandType.VERSION &&
                checkIroVersion
        ) {
            try {
                val version = cmdResponse.jsonObject?.getJSONObject("version")?.getString("vray")
                // True when the device firmware version is below 5.3.1
                val minVersion =
                    version
                        ?.split(' ')
                        ?.get(0)
                        ?.split('.')
                        ?.map(String::toIntOrZero)
                        ?.takeIf { it.size == 3 }
                        ?.let {
                            it[0] * 100 + it[1] * 10 + it[2] < 531
                        }
                        ?: false
                if (minVersion) {
                    uiUtil?.showUpdateFirmwareWarning(cmdResponse.jsonObject?.getJSONObject("version")?.getString("vray") ?: "") {
                        checkIroVersion = it
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else {
            Timber.w("Invalid response:$cmdResponse")
        }
    }

    /**
     * When tilt is no longer available, the measure button returns to its idle look for the
     * current mode.
     */
    override fun onTiltStateChangeConfig(haveTilt: Boolean) {
        if (!haveTilt) {
            setMeasureButtonIcon(false, viewModel.measuringConfig.measureMode)
        }
    }

    /**
     * A dangerous item shows the warning and leaves the item unselected. About and help start
     * their activities and return false so the drawer does not mark them. Destinations navigate
     * and return true so they are marked checked.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (showWarningDialog(item.itemId)) {
            return false
        }
        when (item.itemId) {
            R.id.menu_top_about -> {
                val intent = Intent(this, ActAbout::class.java)
                startActivity(intent)
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                return false
            }
            R.id.menu_top_help -> {
                val intent = Intent(this, HelpActivity::class.java)
                startActivity(intent)
                binding.drawerLayout.closeDrawer(GravityCompat.START)
                return false
            }
            R.id.nav_blank -> {
                navigateTo(R.id.nav_blank)
            }
            R.id.nav_data -> {
                navigateTo(R.id.nav_data)
            }
            R.id.nav_network -> {
                navigateTo(R.id.nav_network)
            }
            R.id.nav_setting -> {
                navigateTo(R.id.nav_setting)
            }
            else -> {}
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    // Returns to the destination if it is already on the back stack, otherwise navigates to it
    private fun navigateTo(@IdRes navId: Int) {
        // popBackStack returns false when the destination is not on the back stack. Only then does
        // it navigate, as single top, so repeated taps do not stack copies.
        if (!navController.popBackStack(navId, false)) {
            NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(false).build().also {
                navController.navigate(navId, null, it)
            }
        }
    }

    /**
     * Start menu taps. SURVEY and STAKEOUT enter those modes, CLOSE closes with the CAD tool
     * check, and CHANGE_TO_ROVER asks which link to use. The measure items run the same checks the
     * keys use.
     */
    override fun onClickStartMenuItem(menuItem: StartMenu.MenuItem) {
        when (menuItem) {
            StartMenu.MenuItem.SURVEY -> {
                enterMeasureMode()
            }
            StartMenu.MenuItem.STAKEOUT -> {
                enterStakeoutMode()
            }
            StartMenu.MenuItem.COGO -> {
                showCogoMenu()
            }
            StartMenu.MenuItem.MENU -> {
                showMainMenu()
            }
            StartMenu.MenuItem.CLOSE -> {
                onOperationModeClosed(true)
            }
            StartMenu.MenuItem.CHANGE_TO_ROVER -> {
                uiUtil?.showChangeToRoverDialog(operationConfig) { selectedItem -> changeToRover(selectedItem) }
            }
            StartMenu.MenuItem.OPERATION_MODE -> {
                startActivity(Intent(this, ActSettingOperation::class.java))
            }
            StartMenu.MenuItem.RADIO -> {
                startActivity(Intent(this, ActSettingRadio::class.java))
            }
            StartMenu.MenuItem.LOCALIZATION_MEASURE -> {
                startLocalizationMeasure()
            }
            StartMenu.MenuItem.COGO_MEASURE -> {
                startCogoMeasure()
            }
            StartMenu.MenuItem.AUTO_MEASURE -> {
                viewModel.autoMeasure()
            }
            StartMenu.MenuItem.MEASURE -> {
                startMeasure()
            }
            StartMenu.MenuItem.STAKEOUT_MEASURE -> {
                startStakeout()
            }
            StartMenu.MenuItem.STAKEOUT_START -> {
                mStakeoutManager.start()
            }
            else -> {}
        }
    }

    /**
     * Opens the COGO picker once at a time. The chosen type builds the matching tool, passing this
     * activity for its first two parameters and the device connection state at that moment. The
     * tool reports back through onCogoPointCreated and requestCogoMeasure.
     */
    private fun showCogoMenu() {
        if (cogoDialogFragment != null) return
        cogoDialogFragment =
                CogoDialogFragment({ cogoDialogFragment = null }) { cogoType ->
                    when (cogoType) {
                        CogoType.EXTEND ->
                                mCogo =
                                        CogoExtend(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.OFFSET ->
                                mCogo =
                                        CogoOffset(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.INTERSECTION_POINTS ->
                                mCogo =
                                        CogoIntersectionPoints(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.INTERSECTION_DISTANCE ->
                                mCogo =
                                        CogoIntersectionDistance(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.COORDINATE_INVERSE ->
                                mCogo =
                                        CogoCoordinateInverse(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.COORDINATE_POSITIVE ->
                                mCogo =
                                        CogoCoordinatePositive(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.ANGLE_TWO_LINES ->
                                mCogo =
                                        CogoAngleTwoLines(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        CogoType.INTERSECTION_ANGLE ->
                                mCogo =
                                        CogoIntersectionAngle(
                                                this,
                                                this,
                                                viewModel.storageManager,
                                                viewModel.measureManager,
                                                viewModel.deviceConnected(),
                                        )
                        else -> {}
                    }
                }
        cogoDialogFragment?.show(supportFragmentManager, null)
    }

    /**
     * Opens once at a time, with connection, operation mode and the cadastre flag read when it
     * opens. Project and data entries start activities for result with codes 0 and 2, with report
     * ids 0, 1 and 2, which onActivityResult handles. The other entries open screens, imports,
     * exports, converters and tools directly.
     */
    private fun showMainMenu(isNeedDataList: Boolean = false) {
        if (mainMenuDialogFragment != null) return
        val isConnected = viewModel.deviceConnected()
        val operationMode = operationConfig?.operationMode
        val isCadastre = viewModel.isCadastreProject()
        mainMenuDialogFragment =
            MainMenuDialogFragment(
                onDismissListener = {
                    mainMenuDialogFragment = null
                },
                onClick = {
                    when (it) {
                        MainMenuDialogFragment.MenuType.PROJECT -> {
                            Timber.e("new project")
                            val intent = Intent(this, ActProject::class.java)
                            // The current UTM zone goes to the project screen as ZONE.
                            intent.putExtra("ZONE", currentZoneId)
                            startActivityForResult(intent, 0)
                        }

                        MainMenuDialogFragment.MenuType.DATA_POINT -> {
                            val intent = Intent(this, ActivityReport::class.java).putExtra("id", 0)
                            startActivityForResult(
                                intent,
                                2
                            )
                        }

                        MainMenuDialogFragment.MenuType.DATA_LINE -> {
                            val intent = Intent(this, ActivityReport::class.java).putExtra("id", 1)
                            startActivityForResult(
                                intent,
                                2
                            )
                        }

                        MainMenuDialogFragment.MenuType.DATA_AREA -> {
                            val intent = Intent(this, ActivityReport::class.java).putExtra("id", 2)
                            startActivityForResult(
                                intent,
                                2
                            )
                        }

                        MainMenuDialogFragment.MenuType.DEVICE_LOG_FILES -> {
                            startActivity(Intent(this, ActivityLogFiles::class.java))
                        }

                        MainMenuDialogFragment.MenuType.IMPORT_TXT -> {
                            uiUtil?.showCSVImport("TXT")
                        }

                        MainMenuDialogFragment.MenuType.IMPORT_CSV -> {
                            uiUtil?.showCSVImport("CSV")
                        }

                        MainMenuDialogFragment.MenuType.IMPORT_DXF -> {
                            uiUtil?.showDXFImport()
                        }

                        MainMenuDialogFragment.MenuType.IMPORT_KML -> {
                            uiUtil?.showKMLImport()
                        }

                        MainMenuDialogFragment.MenuType.IMPORT_GEOJSON -> {
                            uiUtil?.showGEOJSONImport()
                        }

                        MainMenuDialogFragment.MenuType.SETTING_RAW_DATA_LOGGING -> {
                            startActivity(Intent(this, ActSettingLog::class.java))
                        }

                        MainMenuDialogFragment.MenuType.SETTING_RADIO -> {
                            startActivity(Intent(this, ActSettingRadio::class.java))
                        }

                        MainMenuDialogFragment.MenuType.SETTING_OPERATION_MODE -> {
                            startActivity(Intent(this, ActSettingOperation::class.java))
                        }

                        MainMenuDialogFragment.MenuType.SETTING_SATELLITE -> {
                            startActivity(Intent(this, ActSettingSatellite::class.java))
                        }

                        MainMenuDialogFragment.MenuType.SETTING_TILT -> {
                            startActivity(Intent(this, ActSettingTilt::class.java))
                        }

                        MainMenuDialogFragment.MenuType.REBOOT_RESET_DEVICE -> {
                            showOemResetDialog()
                        }

                        MainMenuDialogFragment.MenuType.UPDATE_DEVICE -> {
                            startActivity(Intent(this, UpdateDeviceActivity::class.java))
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_GEOJSON -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareGeojsonExportAction(this),
                            ).showExportGEOJSONCustomizingDialog(viewModel.projectName)
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_KML -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareKmlExportAction(this),
                            ).showExportKMLCustomizingDialog(viewModel.projectName)
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_DXF -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareDxfExportAction(this),
                            ).showExportDXFCustomizingDialog(viewModel.projectName)
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_CSV -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareCsvExportAction(this),
                            ).showExportCustomizingDialog(viewModel.projectName, "CSV")
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_TXT -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareTxtExportAction(this),
                            ).showExportCustomizingDialog(viewModel.projectName, "TXT")
                        }

                        MainMenuDialogFragment.MenuType.COORDINATE_CONVERTER -> {
                            // Kept in a field so onFeatureSelected can pass map picks to the
                            // converter while it needs a map point.
                            coordinateConverterDialog = CoordinateConverterDialog(
                                this,
                                viewModel.storageManager,
                                false,
                                viewModel.measureManager
                            )
                        }

                        MainMenuDialogFragment.MenuType.ANGLE_CONVERTER -> {
                            AngleConverterDialog(this)
                        }

                        MainMenuDialogFragment.MenuType.LOCALIZATION -> {
                            // Kept in a field so map picks, back presses, file results and
                            // measured points reach the localization tool.
                            mLocalization = Localization(
                                this, viewModel.storageManager.project,
                                viewModel.measureManager, viewModel.deviceConnected(),
                                LocalizationDismissAction(this), MeasureLocalizationAction(this)
                            )
                        }

                        MainMenuDialogFragment.MenuType.QUICK_CODE -> {
                            QuickCodeDialog(
                                this,
                                getString(R.string.quick_code),
                                viewModel.storageManager,
                                viewModel.settingDataStore
                            ).show()
                        }

                        MainMenuDialogFragment.MenuType.EXIT -> {
                            showExitDialog()
                        }

                        MainMenuDialogFragment.MenuType.SETTING_GSM -> {
                            startActivity(Intent(this, GSMSettingActivity::class.java))
                        }

                        MainMenuDialogFragment.MenuType.SETTING_LICENSE -> {
                            startActivity(Intent(this, LicenseActivity::class.java))
                        }

                        MainMenuDialogFragment.MenuType.LAYERS_SETTINGS -> {
                            startActivity(Intent(this, LayerSettingsActivity::class.java))
                        }

                        MainMenuDialogFragment.MenuType.SERIAL_PORT -> {
                            startActivity(Intent(this, SerialPortActivity::class.java))
                        }

                        MainMenuDialogFragment.MenuType.TAM_VALIDATION -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareTamValidationExportAction(this)
                            ).showExportPointCadastreDialog(
                                viewModel.projectName,
                                ExportUtil.Cadastre.TAM_VALIDATION
                            )
                        }

                        MainMenuDialogFragment.MenuType.TAM_CHECKING -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareTamCheckingExportAction(this)
                            ).showExportPointCadastreDialog(
                                viewModel.projectName,
                                ExportUtil.Cadastre.TAM_CHECKING
                            )
                        }

                        MainMenuDialogFragment.MenuType.TRANS_POLY_VALIDATION -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                ShareTransPolyValidationExportAction(this)
                            ).showExportPointCadastreDialog(
                                viewModel.projectName,
                                ExportUtil.Cadastre.TRANS_POLY_VALIDATION
                            )
                        }

                        MainMenuDialogFragment.MenuType.NMEA_LOG -> {
                            // NMEA log sharing is offered only for cadastre projects; other
                            // projects get a warning.
                            if (viewModel.isCadastreProject())
                                lifecycleScope.launch { shareCadastreData(this@ActivityMap) }
                            else toastShort(
                                this, R.string.it_is_not_cadaster_project,
                                Toasty.Type.WARNING
                            )
                        }

                        MainMenuDialogFragment.MenuType.SETTING_RESET_RTK -> {
                            uiUtil?.showResetRtkDialog(ResetRtkAction(this))
                        }

                        else -> {}
                    }
                },
                isConnected,
                operationMode,
                isCadastre,
                isNeedDataList
            )
        mainMenuDialogFragment?.show(supportFragmentManager, null)
    }

    /** Opens the settings screen that belongs to the current correction source. */
    private fun doCorrectionAction() {
        // With no known mode, or with DISABLE, the user is asked to connect first. The NTRIP
        // screen receives the last zone check position and the license info.
        when (correctionIconManager?.currentMode) {
            null, CorrectionIconManager.Mode.DISABLE -> {
                toastShort(this, R.string.first_connect_to_device, Toasty.Type.ERROR)
            }

            CorrectionIconManager.Mode.ROVER_NTRIP, CorrectionIconManager.Mode.BASE_NTRIP -> {
                startActivity(
                    Intent(this, ActivityNtrip::class.java).apply {
                        putExtra("last_lat", lastLat)
                        putExtra("last_lon", lastLon)
                        putExtra("license_info", deviceLicenseInfo)
                    }
                )
            }

            CorrectionIconManager.Mode.ROVER_RADIO,
            CorrectionIconManager.Mode.BASE_RADIO -> {
                startActivity(Intent(this, ActSettingRadio::class.java))
            }

            CorrectionIconManager.Mode.BASE_OFF -> {
                startActivity(Intent(this, ActSettingOperation::class.java))
            }

            else -> {}
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Returns the menu to START and rewrites the last device config as ROVER. Choice ONE uses
     * NTRIP as the link and powers the radio off; any other choice uses radio. It sends the
     * config, requests it again and shows the progress dialog that operationConfigReceived and
     * operationConfigResponseReceived rely on. Without a stored config, only the request and the
     * dialog happen.
     */
    private fun changeToRover(selectedItem: ItemToggle.ToggleButtons) {
        binding.startMenu.setMenuState(StartMenu.MenuState.START)
        operationConfig?.let { operationConfig ->
            when (selectedItem) {
                ItemToggle.ToggleButtons.ONE -> {
                    operationConfig.linkType = OperationConfig.RoverLinkType.NTRIP
                    viewModel.powerOffRadio()
                }

                else -> {
                    operationConfig.linkType = OperationConfig.RoverLinkType.RADIO
                }
            }
            operationConfig.operationMode = OperationConfig.OperationMode.ROVER
            viewModel.setDeviceConfig(operationConfig)

        }
        viewModel.getDeviceConfig()
        progressDialog.justShow()
    }

    private fun getDistance(
        lat1: Double,
        lng1: Double,
        lat2: Double,
        lng2: Double
    ): Double {
        val earthRadius = 6371000.0 //meters
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val sindLat = sin(dLat / 2)
        val sindLng = sin(dLng / 2)
        val a = (sindLat * sindLat
                + (cos(
            Math.toRadians(lat1)
        ) * cos(Math.toRadians(lat2))
                * sindLng * sindLng))
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return (earthRadius * c).toInt().toDouble()
    }
}
