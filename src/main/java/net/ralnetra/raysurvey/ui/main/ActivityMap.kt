package net.ralnetra.raysurvey.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.CellularSignalManager
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.UpdateManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.quickcode.QuickCodeAdapter
import net.ralnetra.raysurvey.ui.dialogs.cogo.CogoDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.converters.CoordinateConverterDialog
import net.ralnetra.raysurvey.ui.dialogs.drawtool.ToolBoxDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.point.PointInfoDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.startmenu.MainMenuDialogFragment
import net.ralnetra.raysurvey.ui.status.MultiPointDetailsView
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import timber.log.Timber
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@AndroidEntryPoint()
class ActivityMap :
    BaseBindingActivity<ActivityMapBinding>(R.string.map, ActivityMapBinding::inflate),
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation,
    MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {

    companion object {
        const val REQUEST_CODE_PROJECT = 0
        const val REQUEST_CODE_FILE = 1
        const val REQUEST_CODE_DATA = 2
        const val REQUEST_CODE_FILE_PATH = 3
        const val UPDATE_SPATIAL = "UPDATE-SPATIAL"

        /**
         * Runs once when the class is first loaded, before any activity instance inflates vector
         * resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    private enum class ViewMode {
        MAP,
        DATA,
        AR,
        SETTINGS,
        NETWORK
    }

    internal val viewModel: MainViewModel by viewModels()


    private var mCogo: Cogo? = null
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var cellularSignalManager: CellularSignalManager

    private lateinit var updateManager: UpdateManager
    private var coordinateConverterDialog: CoordinateConverterDialog? = null
    private var cogoDialogFragment: CogoDialogFragment? = null
    internal var showBatteryStorageWarning: Boolean = false
    private var showStorageWarning: Boolean = false
    private var stopCheckZone: Boolean = false
    private lateinit var correctionIconManager: CorrectionIconManager

    internal var mLicenseWarning = true

    /**
     * Evaluated once on first use; the device name is not re-read afterwards.
     */
    private val isSenterPDA by lazy {
        return@lazy deviceName() == "SENTER:PDA"
    }

    private var checkZone: Boolean = true
    /**
     * Starts at construction time, so intervals are measured from when the activity was created.
     */
    private var lastCheckZone: Long = System.currentTimeMillis()

    private var checkIroVersion: Boolean = true

    internal var deviceLicenseInfo: String = ""
    private var isFirstConnect: Boolean = true

    private var viewMode: ViewMode = ViewMode.MAP

    private var navController: NavController? = null
    internal var cadToolsHandler: CadToolsHandler? = null
    internal var mLocalization: Localization? = null
    internal var uiUtil: MainUIUtil? = null

    internal var lastLat = 0.0
    internal var lastLon = 0.0
    private var numSatsUsed = 0
    private var paused = false
    private var currentZoneId = 0
    private var currentOperationMode: OperationConfig.OperationMode? = null

    /**
     * Whenever the fragment needs to be added
     */
    private fun addQuickCodeFragment(view: View) {
        // The animation starts before the view becomes visible, so it plays from its first frame.
        view.apply {
            startAnimation(slideUpAnim)
            visibility = View.VISIBLE
        }
    }

    private var geomagneticField: GeomagneticField? = null
    private var lastAccelerometer = FloatArray(3)
    private var lastMagnetometer = FloatArray(3)
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private var sensorManager: SensorManager? = null
    private var magnetometer: Sensor? = null
    private var accelerometer: Sensor? = null

    private var currentDegree = 0f


    internal lateinit var mMapManager: MapManager

    private var isFinishedApp = false
    internal var showLockDevice = false

    private var progressDialog: CustomProgressDialog? = null
    private var lastTiltStatus = false
    private var lastTiltStat = 0
    private var showCalibrationAlert = false

    internal var pointInfoDialogFragment: PointInfoDialogFragment? = null
    internal var toolBoxDialogFragment: ToolBoxDialogFragment? = null
    internal var mainMenuDialogFragment: MainMenuDialogFragment? = null
    internal var quickCodeAdapter: QuickCodeAdapter? = null
    private var statusBar: StatusBarManager? = null
    private var batteryJob: Job? = null
    private var deviceStatusJob: Job? = null

    private var multipointDetailsView: MultiPointDetailsView? = null
    private lateinit var mStakeoutManager: StakeoutManager
    private var haveTiltModule = false
    private var showTiltView = false

    private var menuItemCellularSignal: MenuItem? = null
    private var menuItemBLT: MenuItem? = null
    private var menuItemPOS: MenuItem? = null
    private var operationConfig: OperationConfig? = null

    /**
     * Handling All Menu Options
     */
    private fun handleMenuOptions(item: MenuItem) {
        // Only the calibration point action is handled here; other items are ignored.
        when (item.itemId) {
            R.id.action_calibration_point -> {
                uiUtil?.addCalibrationPointToMap()
            }
        }
    }


    private fun updateQuickCode(quickCodeButtons: QuickCodeButtons) {
        binding.quickCodeView.setupAdapter(
            findNavController(R.id.nav_host_fragment)
        ) { clickedCode ->
            val lastActivePointId: Long? = viewModel.sharedEditedPointId
            val lastPoint = viewModel.getLastPoint()
            // An edited point takes precedence over the last point. If its id no longer resolves,
            // both code and uuid are null, so the click falls into the unregistered-code branch
            // even when a last point exists.
            val qcode = if (lastActivePointId != null) {
                viewModel.getPoint(lastActivePointId)?.qCode
            } else {
                lastPoint?.qCode
            }

            if (lastActivePointId == null && lastPoint == null) {
            } else {

                val uuid: String? = if (lastActivePointId != null) {
                    viewModel.getPoint(lastActivePointId)?.mapuid
                } else {
                    lastPoint?.mapuid
                }
                // if lastActivePointId is null and lastPoint is null do nothing until there is
                // an active (selected) point.
                if (qcode == null) {
                    Timber.tag("CodingList").d("Code needs to be registered!")
                    // Vertices are cleared before each quick-code measurement so a new point does
                    // not join the previous feature.
                    viewModel.clearVertices()
                    viewModel.startStopMeasure(
                        measuringMode = PointKeyDataDB.PointMeasuringType.QUICK_CODE,
                        startStop = true,
                        isTemp = true,
                        prefix = clickedCode,
                        surveyMode = MeasuringModes.WHOLE_POINT_SATELLITE,
                        continuousInterval = null,
                        comment = null,
                        tags = listOf(),
                        planeTriangulationConfig = null
                    )
                    viewModel.ftType = FeatureType.POINT
                } else {
                    viewModel.clearVertices()
                    // The uuid of the resolved point is passed positionally, so the measurement is
                    // tied to that point's map feature.
                    viewModel.startStopMeasure(
                        measuringMode = PointKeyDataDB.PointMeasuringType.QUICK_CODE,
                        startStop = true,
                        isTemp = true,
                        prefix = clickedCode,
                        uuid,
                        surveyMode = MeasuringModes.WHOLE_POINT_SATELLITE,
                        continuousInterval = null,
                        comment = null,
                        tags = listOf(),
                        planeTriangulationConfig = null
                    )
                    viewModel.ftType = FeatureType.POINT
                }

            }


        }

    }

    fun startPointInfoFragment(
        pointId: Long,
        durationType: DurationTypes = DurationTypes.LongDuration,
        dataEntryMode: DataEntryMode = DataEntryMode.EDIT,
        qrCode: QRCode? = null,
        enableAutoScroll: Boolean = false,
    ) {
        // Enum arguments are passed by name, so the receiving screen must parse them back with the
        // same enum constants.
        findNavController(R.id.nav_host_fragment)
            .navigate(
                R.id.pointInfoFragment, bundleOf(
                    "pointId" to pointId,
                    "durationType" to durationType.name,
                    "dataEntryMode" to dataEntryMode.name,
                    "QRCode" to qrCode,
                    "enableAutoScroll" to enableAutoScroll,
                )
            )
        // After each navigation, the point info screen is treated as a top-level destination for
        // the app bar.
        appBarConfiguration = AppBarConfiguration(setOf(R.id.pointInfoFragment))
    }

    /**
     * Navigates to pointInfoFragment to display the info of the selected point.
     */
    override fun onFeatureSelected(pointId: Long) {
        startPointInfoFragment(pointId)
    }


    // Update Magnetometer
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type === Sensor.TYPE_MAGNETIC_FIELD) {
            // The platform may reuse the event's value array after the callback returns, so a copy
            // is kept rather than the reference.
            lastMagnetometer = event.values.clone()
            viewModel.updateMagnetometerValue(lastMagnetometer)
            it.geoGPS.lib.Timber.d("Mag changed: $lastMagnetometer")
            lastMagnetometerSet = true
        } else if (event.sensor.type === Sensor.TYPE_ACCELEROMETER) {
            lastAccelerometer = event.values.clone()
            viewModel.updateAccelerometerValue(lastAccelerometer)
            lastAccelerometerSet = true
        }

        // Orientation is computed only after both sensors have reported at least once and a
        // geomagnetic field has been set; until then readings are just stored.
        if (lastAccelerometerSet && lastMagnetometerSet && geomagneticField != null) {
            val r = FloatArray(9)
            // getRotationMatrix returns false when the readings cannot give a rotation, for
            // example during free fall, and the sample is then skipped.
            if (SensorManager.getRotationMatrix(r, null, lastAccelerometer, lastMagnetometer)) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(r, orientation)
            }
        }
    }


    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }


    /**
     * Does nothing unless zone info is known to be available. On the SENTER:PDA device the point
     * id is only queued instead of applying the WMM coefficients immediately.
     */
    fun updateZoneId(pointId: Long) {
        Timber.d("$TAG updateZoneId: $TAG view model zone available ${viewModel.zoneInfoAvailability.value}")
        if (viewModel.zoneInfoAvailability.value == true) {Timber.d("$TAG updateZoneId: geomagnetic data is available. ${!isSenterPDA}")
            if (!isSenterPDA) {
                setViewModelDataWithWmmCoefficient(saveZoneId = true)
            } else {

                viewModel.pointMeasuredIds.add(pointId)

            }
        }
    }

    /**
     * A null intent and unknown actions are ignored. Missing extras fall back to a zoom scale of
     * 200 and a label scale of 500.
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
        viewModel.updateQualityMeasureMode()
    }

    /**
     * No-op unless the tilt view is shown. The current 3D tilt is always stopped first, so a
     * repeated start request does not stack with an earlier one.
     */
    private fun startStopTilt(start: Boolean) {
        if (!showTiltView) return

        stop3DTilt()
        if (start) {
            viewModel.updateMsgRequest(
                MsgRequest(
                    mTTLPing = -1,
                    mTTLTilt = viewModel.getTiltPing(),
                )
            )
        } else {
            viewModel.stop3DTilt()
        }
    }

    /**
     * Haversine great-circle distance in meters on a sphere of radius 6371000 m. For example,
     * points one degree of latitude apart on the same meridian give about 111194.9 m, which is
     * returned as 111194.0.
     */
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
        // The atan2 form keeps small distances precise, where a rounded acos would lose accuracy.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // Truncation toward zero drops the fractional meters, so the result is always a whole
        // number and any distance under 1 m returns 0.0.
        return (earthRadius * c).toInt().toDouble()
    }
}
