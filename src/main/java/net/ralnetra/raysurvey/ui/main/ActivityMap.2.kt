package net.ralnetra.raysurvey.ui.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.CellularSignalManager
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.UpdateManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.ui.dialogs.drawtool.ToolBoxDialogFragment
import net.ralnetra.raysurvey.ui.dialogs.point.PointInfoDialogFragment
import net.ralnetra.raysurvey.ui.status.MultiPointDetailsView
import net.ralnetra.raysurvey.ui.status.StatusBarManager
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.SoundUtils
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.MapSettingsDialog
import net.ralnetra.raysurvey.views.StartMenu

/**
 * Main map screen. It implements the feature, cogo, sensor, device-location, tilt, navigation and
 * start-menu callbacks, so it is passed to several managers as their listener.
 */
@AndroidEntryPoint
class ActivityMap :
    Hilt_ActivityMap<ActivityMapBinding>(),
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation,
    MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {

    companion object

    private lateinit var mStakeoutManager: StakeoutManager
    var toolBoxDialogFragment: ToolBoxDialogFragment? = null
    var pointInfoDialogFragment: PointInfoDialogFragment? = null
    lateinit var cadToolsHandler: CadToolsHandler
    lateinit var mMapManager: MapManager
    private lateinit var updateManager: UpdateManager
    private lateinit var statusBar: StatusBarManager
    private lateinit var multipointDetailsView: MultiPointDetailsView
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    private var cellularSignalManager: CellularSignalManager? = null
    private var correctionIconManager: CorrectionIconManager? = null
    private var progressDialog: CustomProgressDialog? = null
    var uiUtil: MainUIUtil? = null

    private var currentZoneId: Int = 0


    override fun bindView() {
        uiUtil = MainUIUtil(this)
        // The top toolbar keeps left-to-right layout even under a right-to-left locale.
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
        statusBar = StatusBarManager(
            viewModel.measuringConfig,
            viewModel.storageManager,
            this,
            lifecycle,
            viewModel.bluetoothService
        ) {
            // The guard stops repeated status-bar taps from stacking point-info dialogs. The
            // dismiss callback clears the field so the dialog can be opened again.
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
        viewModel.updateMeasuringStatus()
        mMapManager = MapManager(
            binding.map,
            this,
            this,
            viewModel.storageManager,
            viewModel.iroPositionManager,
            {
                viewModel.showSettings { }
            }, {
                // The toolbox stays closed while a CAD tool is active. The null check prevents
                // duplicates, and the first dismiss callback clears the field on close.
                if (cadToolsHandler.isActive()) {
                    toastShort(
                        this@ActivityMap,
                        R.string.please_close_current_state,
                        Toasty.Type.WARNING
                    )
                } else {
                    if (toolBoxDialogFragment == null) {
                        toolBoxDialogFragment =
                            ToolBoxDialogFragment({ toolBoxDialogFragment = null }, { })
                        toolBoxDialogFragment?.show(supportFragmentManager, null)
                    }
                }
            }, {
                statusBar.reloadInternalData(viewModel.spatialReference)
            }, {
                MapSettingsDialog(this) { _, _, _, _, _, _ -> }.show()
            }, { multipId, show ->
                PhotoUtil.dispatchTakePictureIntent(
                    this, multipId, show)
            },{ pointId ->
                multipointDetailsView
                    .show(pointId) { }
            })

        binding.progressBar.visibility = View.VISIBLE
        mMapManager.loadData(this, viewModel.selectAllPoints(),
            viewModel.allMultiPoints
        ) {
            // The completion callback is wrapped in runOnUiThread, so hiding the progress bar
            // happens on the UI thread whichever thread reports completion.
            runOnUiThread {
                binding.progressBar.visibility = View.GONE
            }
        }


        mStakeoutManager = StakeoutManager(
            binding.stakeoutView,
            binding.startMenu.stakeoutTitleView,
            mMapManager, this,
            viewModel.storageManager,
            viewModel.measureManager,
            viewModel.iroPositionManager
        )

        viewModel.registerManager.register(mStakeoutManager)
        ApplicationManager.refLineStakeout.observe(this) { multipoint ->
            if (multipoint != null) {
                // A reference-line stakeout starts only from the START menu state. Otherwise the
                // request is refused with a message rather than queued.
                if (binding.startMenu.currentState == StartMenu.MenuState.START) {
                    mStakeoutManager.showStartRefLineDialog(multipoint) { enterStakeoutMode() }
                } else {
                    toastShort(this@ActivityMap,
                        R.string.close_operation_first, Toasty.Type.INFO)
                }
                // The request is consumed by resetting it to null. A later observer, such as one
                // registered after recreation, then does not replay it, and the null value is
                // ignored above.
                ApplicationManager.refLineStakeout.value = null
            }
        }


        ApplicationManager.refPointStakeout.observe(this) {
            if (it != null) {
                // Point stakeout needs both the START state and a connected device. A missing
                // connection is reported ahead of a busy menu.
                if (binding.startMenu.currentState == StartMenu.MenuState.START && viewModel.deviceConnected()) {
                    // A true result from checkPosition leads to the position-not-available alert,
                    // and stakeout is not entered.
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
                // Like the reference-line request, this is cleared after handling so it fires
                // once.
                ApplicationManager.refPointStakeout.value = null
            }

        }
        // On an NTRIP disconnect, stop the service and warn the user with an alert sound.
        viewModel.ntripManager.setDisconnectListener { result, mountPoint, _, _ ->
            if (!result) {
                // The disconnect listener may be called off the main thread, so stopping the
                // service and showing the warning run on the UI thread.
                runOnUiThread {
                    stopService(Intent(this@ActivityMap, NtripService::class.java))
                    // The alert sound plays only when showNtripWarning returns true. A null uiUtil
                    // also skips it.
                    if (uiUtil?.showNtripWarning(mountPoint, { }, { }) == true)
                        SoundUtils.playAlert(this, 8)
                }
            }
        }

        updateManager.promptChangelog()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer =
            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // getDefaultSensor returns null when the hardware is absent. The compass is shown only
        // when the preference is on and both sensors exist.
        mMapManager.showCompass = (
                Prefs.getBoolean("show_compass") &&
                        accelerometer != null && magnetometer != null)
        mMapManager.mainMapView.setDeviceLocationListener(this)
        currentZoneId = UTMZone.findIdByWKId(viewModel.spatialReference)


        bindViewModel()
        binding.btnMeasure.setOnClickListener {
            // When no device is connected, tapping measure goes to the same path as a status-bar
            // click instead of starting a sequence.
            if (viewModel.deviceConnected()) {
                toastShort(this@ActivityMap,
                    R.string.sequence_started,
                    Toasty.Type.INFO)
                mMapManager.hideColumn()
                viewModel.measureSequence(this)
            } else {
                onStatusBarClick()
            }
        }

        val tvVersion =
            binding.navView.getHeaderView(0).findViewById<TextView>(R.id.txt_app_version)
        tvVersion?.text = "3.1.3"

        // Only the night bits of uiMode are compared. An undefined mode or null resources matches
        // neither branch, and the map's dark mode is left unchanged.
        when (resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_NO -> {
                mMapManager.setDarkMode(false)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                mMapManager.setDarkMode(true)
            }
        }
    }

}
