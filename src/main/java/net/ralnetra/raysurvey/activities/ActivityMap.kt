/*
 * Hosts the main survey map screen. onCreate wires the view binding, the shared
 * ApplicationManager, the status bar, map and stakeout managers, compass sensors and crash
 * reporting, in an order where each later manager receives objects built by the earlier steps. The
 * activity registers itself with the application manager and implements many listener interfaces,
 * so device, measuring, tilt, licence and map events arrive here as callbacks. toolboxMode holds
 * which tool is active, and stakeout requests coming through LiveData are accepted only while it
 * is NONE.
 */
package net.ralnetra.raysurvey.activities

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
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
import net.ralnetra.raysurvey.manager.UpdateManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.quickcode.QuickCodeAdapter
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.FabHandler
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.cogo.Cogo
import org.joda.time.DateTime
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived

/**
 * Implements every listener interface itself, so that passing `this` to the application manager,
 * map view and sensor setup routes all their events into this one activity.
 */
class ActivityMap : AppCompatActivity(), OnIroTrackingChanged, OnBluetoothConnectionChanged,
        OnMeasureStatusChanged, OnTiltMessageReceived, OnFeatureStored, OnLicenseMessageReceived,
        OnIroStatusReceived, OnIroPositionDataReceived, OnFeatureSelected,
        Cogo.OnCogoPointCreated, SensorEventListener, DeviceLocation, OnIroJsonResponseReceived, MeasureManager.TiltState {
    /**
     * Only NONE lets a pending reference-point stakeout start; any other mode makes the request
     * end with a "close operation first" message.
     */
    enum class ToolboxMode {
        NONE, MEASURE, COGO, STAKEOUT, COGO_MEASURE, LOCALIZATION_MEASURE
    }

    companion object {
        const val REQUEST_CODE_PROJECT = 0
        const val REQUEST_CODE_FILE = 1
        const val REQUEST_CODE_DATA = 2
        const val REQUEST_CODE_FILE_PATH = 3

        /**
         * Runs once when the class is first loaded, before any instance, so vector drawables from
         * resources are enabled for every onCreate.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    private lateinit var binding: ActivityMapBinding
    private lateinit var statusBar: StatusBarManager
    private lateinit var progressDialog: CustomProgressDialog
    internal lateinit var mMapManager: MapManager
    internal lateinit var mStakeoutManager: StakeoutManager
    private var mLicenseWarning = true
    private var quickCodeAdapter: QuickCodeAdapter? = null
    private var menuItemPOS: MenuItem? = null

    internal var toolboxMode = ToolboxMode.NONE
    private lateinit var updateManager: UpdateManager
    private var currentDegree = 0f
    /**
     * Evaluated once when the activity object is constructed, before onCreate runs.
     */
    private val isSenterPDA = deviceName() == "SENTER:PDA"
    /**
     * Three-element buffers, one slot per sensor axis.
     */
    private var lastAccelerometer = FloatArray(3)
    private var lastMagnetometer = FloatArray(3)
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false
    private var showCalibrationAlert = false
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    private var compassView: ImageView? = null
    private lateinit var fabHandler: FabHandler
    private var geomagneticField: GeomagneticField? = null
    internal var checkZone = true
    internal var lastCheckZone = System.currentTimeMillis()
    /**
     * Derived in onCreate from currentSpatialReference, after the stored reference or the WGS84
     * fallback is known.
     */
    private var currentZoneId = 0
    internal var currentSpatialReference = 0
    private var currentOperationMode: OperationConfig.OperationMode? = null
    internal var lastLon = 0.0
    internal var lastLat = 0.0
    private var numSatsUsed = 0
    private var lastNavMode = 0
    private var haveTiltModule = false
    private var lastTiltStat = 0
    private var lastTiltStatus = false

    internal var menuItemBLT: MenuItem? = null
    private lateinit var mAppManager: ApplicationManager
    private var showStorageWarning = false
    internal var showBatteryStorageWarning = false
    private var showTiltView = false
    internal var mLocalization: Localization? = null
    private var mCogo: Cogo? = null
    private var paused = false
    private var batteryRunnable: Runnable? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread.
     */
    private val batteryHandler = Handler()
    private var checkIroVersion = true
    private var deviceLicenseInfo = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the top toolbar left-to-right even when the device locale is right-to-left.
        binding.toolbarTop.root.layoutDirection = View.LAYOUT_DIRECTION_LTR
        // Runs right after setContentView, because the views it sets up come from the binding
        // inflated just before.
        initViews()

        mAppManager = ApplicationManager.init(this)
        // measureManager is nullable, so when it is absent the tilt callback is not set and no
        // error is raised.
        mAppManager.measureManager?.setTiltState(this)

        val databaseHandler = StorageManager.getInstance()
        // Falls back to the WGS84 id when there is no storage instance or it holds no spatial
        // reference.
        currentSpatialReference = databaseHandler?.spatialReference ?: UTMZone.WGS84.wkid

        updateManager = UpdateManager(this)

        // Needs mAppManager to exist already, since it reads the measuring configuration from it;
        // a null config is passed on unchanged.
        statusBar = StatusBarManager(
                binding.statusBar.root, mAppManager.measureManager?.config,
                this
        )
        progressDialog = CustomProgressDialog(this)

        mAppManager.register(this)
        mAppManager.measureManager?.updateMeasuringStatus()

        // The three lambdas let the map open measuring settings, refresh the status bar and start
        // a photo capture for a feature, without the map holding those objects itself.
        mMapManager = MapManager(binding.map, this, this, {
            mAppManager.measureManager?.showSettings()
        }, {
            statusBar.reloadInternalData()
        },
            { featureId, isMeasurePhoto ->
                PhotoUtil.dispatchTakePictureIntent(this, featureId, isMeasurePhoto)
            })
        // The progress bar is made visible before loading starts, so it shows while the map data
        // loads.
        binding.progressBar.visibility = View.VISIBLE
        mMapManager.loadData(this, OnMapDataLoaded(this))

        // Must come after mMapManager is created, because the stakeout manager is given it along
        // with the bottom toolbar's title view.
        mStakeoutManager = StakeoutManager(
            binding.stakeoutView,
            binding.toolbarBottom.root.findViewById<TextView>(R.id.toolbar_title),
            mMapManager,
            this
        )
        mAppManager.register(mStakeoutManager)
        // Both stakeout observers are tied to this activity's lifecycle, so they stop receiving
        // values once it is destroyed.
        mAppManager.refLineStakeout.observe(this, RefLineStakeoutObserver(this))
        mAppManager.refPointStakeout.observe(this, object : Observer<ModelPoint> {
            override fun onChanged(refPoint: ModelPoint?) {
                // Resetting the value to null at the end calls onChanged again with null, and this
                // check turns that second call into a no-op.
                if (refPoint != null) {
                    // For example, with the tool in MEASURE mode and the device connected, the
                    // first branch fails, the second fails, and the request ends with the
                    // close-operation toast.
                    if (toolboxMode == ToolboxMode.NONE &&
                        MyBluetoothService.getInstance().isConnected) {
                        // A true result stops the stakeout with a "position not available" dialog;
                        // only false sets the point and enters stakeout mode.
                        if (mStakeoutManager.checkPosition()) {
                            AlertDialog.show(
                                this@ActivityMap,
                                R.string.stakeout,
                                R.string.position_not_available
                            )
                        } else {
                            mStakeoutManager.setPointToStakeout(refPoint)
                            enterStakeoutMode()
                        }
                    }else if (!MyBluetoothService.getInstance().isConnected) {
                        GeneralMessages.toastShort(
                            this@ActivityMap,
                            R.string.for_stakeout_point_connect_to_device,
                            Toasty.Type.INFO
                        )
                    }
                    else {
                        GeneralMessages.toastShort(
                            this@ActivityMap,
                            R.string.close_operation_first,
                            Toasty.Type.INFO
                        )
                    }
                    // the request is consumed, so it is not handled again on the next observation
                    mAppManager.refPointStakeout.value = null
                }

            }
        })

        // Gives the NTRIP service a listener that holds this activity, so a dropped correction
        // stream is reported here.
        NtripService.getInstance(this).setDisconnectListener(NtripDisconnectListener(this))

        updateManager.promptChangelog()
        updateManager.warnBetaVersion()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        // The compass is shown only when the preference is on and both an accelerometer and a
        // magnetometer exist; missing either sensor hides it whatever the preference says.
        mMapManager.setShowCompass(
            Prefs.getBoolean("show_compass") &&
                    accelerometer != null && magnetometer != null
        )

        mMapManager.mapView.setDeviceLocationListener(this)

        // For example, when no storage instance exists, the WGS84 wkid set above is the value
        // looked up here.
        currentZoneId = UTMZone.findIdByWKId(currentSpatialReference)

        val crashlytics = FirebaseCrashlytics.getInstance()
        // Attaches a fixed timestamp as a custom key on crash reports, then sends any reports
        // still queued from earlier sessions.
        crashlytics.setCustomKey("app-build-date",
            DateTime(1606989465539L).toString())
        crashlytics.sendUnsentReports()
    }

}
