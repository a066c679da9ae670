/*
 * The map screen, which keeps the map view and compass sensors in step with the activity
 * lifecycle, turns hardware key presses into measuring, stakeout and coordinate geometry actions,
 * and handles the results of activities it launched. toolboxMode is the state shared by both key
 * handlers: the same key does different work, or nothing, depending on it. Results from launched
 * activities either reload the map, show action buttons, import a file, pass a file to the
 * localization, or reopen the photo dialog. The lateinit managers and binding must be assigned
 * before onStart, onResume or onPause run, since those use them without checks.
 */
package net.ralnetra.raysurvey.activities

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.io.File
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
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.StatusBarManager
import net.ralnetra.raysurvey.manager.UpdateManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.photo.PhotoDialog
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.FabHandler
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.cogo.Cogo
import net.ralnetra.raysurvey.utils.cogo.CogoExtend
import net.ralnetra.raysurvey.utils.cogo.CogoIntersectionDistance
import net.ralnetra.raysurvey.utils.cogo.CogoIntersectionPoints
import net.ralnetra.raysurvey.utils.cogo.CogoOffset
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived

/**
 * Request code whose OK result clears the map and reloads its data.
 */
internal const val RC_OPEN_MAP = 0

/**
 * Request code whose OK result reopens the photo dialog for the pending photo request.
 */
internal const val PHOTO_DIALOG = 4

/**
 * Implements the bluetooth, measuring, tilt, license, feature selection, cogo, sensor and location
 * callback interfaces, so this activity can be passed as the listener to those sources.
 */
class ActivityMap : AppCompatActivity(), OnIroTrackingChanged, OnBluetoothConnectionChanged,
    OnMeasureStatusChanged, OnTiltMessageReceived, OnFeatureStored,
    OnLicenseMessageReceived, OnIroStatusReceived, OnIroPositionDataReceived,
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener, DeviceLocation, OnIroJsonResponseReceived,
    MeasureManager.TiltState {

    /**
     * Read by onKeyUp and onKeyDown to pick the action for a key; NONE means no operation mode is
     * active.
     */
    var toolboxMode = ToolboxMode.NONE
    internal lateinit var binding: ActivityMapBinding
    /**
     * Computed once when the activity is constructed; when true only onKeyUp handles keys,
     * otherwise only onKeyDown does.
     */
    @Suppress("DEPRECATION")
    private val isSenterPDA = deviceName() == "SENTER:PDA"

    private lateinit var fabHandler: FabHandler

    /**
     * True between onPause and the end of the next onResume.
     */
    private var paused = false
    private lateinit var updateManager: UpdateManager

    private lateinit var sensorManager: SensorManager
    /**
     * Nullable: a null sensor is skipped both when registering in onResume and when unregistering
     * in onPause.
     */
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null

    internal lateinit var mMapManager: MapManager
    internal lateinit var mAppManager: ApplicationManager
    /**
     * Refreshed on every resume from the open project, falling back to the WGS84 wkid when there
     * is no storage instance or no value.
     */
    internal var currentSpatialReference: Int = 0
    internal var mLocalization: Localization? = null
    /**
     * Replaced by a new cogo tool on each matching key press; the previous tool is dropped.
     */
    private var mCogo: Cogo? = null

    internal var menuItemBLT: MenuItem? = null
    private var menuItemPOS: MenuItem? = null

    lateinit var mStakeoutManager: StakeoutManager private set
    /**
     * Set back to true whenever a map is reloaded from an OK RC_OPEN_MAP result.
     */
    internal var checkZone = true

    lateinit var statusBar: StatusBarManager private set

    enum class ToolboxMode {
        NONE,
        MEASURE,
        COGO,
        STAKEOUT,
        COGO_MEASURE,
        LOCALIZATION_MEASURE
    }

    /**
     * Pauses the map before the base call, then removes this activity as listener for each sensor
     * that exists.
     */
    override fun onPause() {
        mMapManager.mapView.pause()
        super.onPause()
        accelerometer?.let { sensorManager.unregisterListener(this, it) }
        magnetometer?.let { sensorManager.unregisterListener(this, it) }
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // With no receiver connection, an update check runs and the disconnect handler is invoked
        // with true on every resume.
        if (!MyBluetoothService.instance.isConnected) {
            updateManager.checkUpdate()
            onBluetoothDisconnect(true)
        }
        statusBar.reloadInternalData()
        mMapManager.mapView.resume()
        binding.tvProjectName.text = StorageManager.getInstance()?.projectName
        updateTiltVisibility()
        // Compass sensors are only needed while the compass is shown
        if (mMapManager.isShowCompass) {
            accelerometer?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
            magnetometer?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        }
        // Re-read here so a spatial reference changed while the activity was paused applies after
        // returning.
        currentSpatialReference = StorageManager.getInstance()?.spatialReference ?: UTMZone.WGS84.wkid
        paused = false
    }

    override fun onStart() {
        super.onStart()
        mMapManager.mapView.start()
    }

    override fun onStop() {
        super.onStop()
        mMapManager.mapView.stop()
    }

    /**
     * The floating action button menu is closed first in every case.
     */
    override fun onBackPressed() {
        fabHandler.close()
        // While the localization is waiting for a map point, back returns to the localization and
        // leaves the operation mode instead of leaving the screen.
        if (mLocalization != null && mLocalization!!.needMapPoint()) {
            mLocalization?.backFromMap()
            exitFromOperationMode()
        } else {
            // The exit dialog appears only when showWarningDialog returns false.
            val res = showWarningDialog(R.id.menu_top_project)
            if (!res) {
                showExitDialog()
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; the base implementation is called for every result
     * either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, _data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RC_OPEN_MAP -> {
                    mMapManager.clearMap()
                    // The progress bar stays visible until loadData invokes its completion
                    // callback.
                    binding.progressBar.visibility = View.VISIBLE
                    mMapManager.loadData(this) { binding.progressBar.visibility = View.GONE }

                    mAppManager.measureManager?.clearTmpData()
                    checkZone = true
                }

                2 -> {
                    // A missing extra or missing data yields -1; only ids greater than 0 show the
                    // action buttons, so 0 is ignored too.
                    val mpi = _data?.getLongExtra("mpi", -1L) ?: -1L
                    if (mpi > 0) fabHandler.showActionButtons(mpi)
                }

                // File import: a null intent or an empty path only shows a warning toast.
                1 -> {
                    if (_data == null) {
                        GeneralMessages.toastShort(this, R.string.item_not_selected, Toasty.Type.WARNING)
                    } else {
                        val filePath = _data.getStringExtra("result_file_path")
                        if (filePath.isNullOrEmpty()) {
                            GeneralMessages.toastShort(this, R.string.file_name_or_file_invalid, Toasty.Type.WARNING)
                        } else {
                            val uri = Uri.parse(filePath)
                            doImport(uri)

                            // After importing, the chosen directory is remembered per file type:
                            // "txt" and "csv" share one key, "dxf" has its own, and other
                            // extensions store nothing.
                            val extension = File(filePath).extension
                            when (extension) {
                                "txt", "csv" -> {
                                    val filesPath = _data.getStringExtra("result_file_directory")
                                    if (filesPath != null) Prefs.putString("last_csv_files_path", filesPath)
                                }

                                "dxf" -> {
                                    val filesPath = _data.getStringExtra("result_file_directory")
                                    if (filesPath != null) Prefs.putString("last_dxf_files_path", filesPath)
                                }
                            }
                        }
                    }
                }

                // Passes the chosen file to the localization if one exists, and remembers its
                // directory for the next selection.
                3 -> {
                    if (_data != null) {
                        val filePath = _data.getStringExtra("result_file_path")
                        if (filePath != null) mLocalization?.setRequestedFilePath(filePath)
                        val filesPath = _data.getStringExtra("result_file_directory")
                        if (filesPath != null) Prefs.putString("last_localization_files_path", filesPath)
                    }
                }

                PHOTO_DIALOG -> {
                    // The dialog's callback launches the camera for the given id and multipoint
                    // flag.
                    PhotoDialog(
                        this,
                        true,
                        PhotoUtil.idRequestPhoto,
                        PhotoUtil.isMultiPoint
                    ) { id: Long, isMultiPoint: Boolean ->
                        PhotoUtil.dispatchTakePictureIntent(
                            this@ActivityMap,
                            id,
                            isMultiPoint
                        )
                    }.show()
                    // Cleared after showing the dialog so a later result cannot reuse this request
                    // id.
                    PhotoUtil.idRequestPhoto = -1L
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, _data)
    }

    /**
     * Acts only on that device type. Keys whose current mode has no action return the base result
     * early; handled keys also reach the final base call, so the return value always comes from
     * the base class.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (isSenterPDA) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_1 -> {
                    when (toolboxMode) {
                        ToolboxMode.MEASURE -> mAppManager.measureManager?.autoMeasure()
                        ToolboxMode.STAKEOUT -> mStakeoutManager.start()
                        // Each press builds a new CogoExtend with this activity as both context
                        // and listener for created points.
                        ToolboxMode.COGO -> mCogo = CogoExtend(this, this)
                        else -> return super.onKeyUp(keyCode, event)
                    }
                }
                KeyEvent.KEYCODE_D -> {
                    when (toolboxMode) {
                        ToolboxMode.MEASURE -> mAppManager.measureManager?.measureMultipoint(true)
                        ToolboxMode.COGO -> mCogo = CogoOffset(this, this)
                        else -> return super.onKeyUp(keyCode, event)
                    }
                }
                KeyEvent.KEYCODE_A -> {
                    when (toolboxMode) {
                        ToolboxMode.MEASURE -> mAppManager.measureManager?.measureMultipoint(false)
                        ToolboxMode.COGO -> mCogo = CogoIntersectionPoints(this, this)
                        else -> return super.onKeyUp(keyCode, event)
                    }
                }
                KeyEvent.KEYCODE_G -> {
                    when (toolboxMode) {
                        ToolboxMode.MEASURE -> mAppManager.measureManager?.showManualPoint(this)
                        ToolboxMode.COGO -> mCogo = CogoIntersectionDistance(this, this)
                        else -> return super.onKeyUp(keyCode, event)
                    }
                }
                // The period, F2 and F1 keys toggle: with no active mode they enter cogo, stakeout
                // or measure mode respectively, while in any other mode they close the current
                // one.
                KeyEvent.KEYCODE_PERIOD -> {
                    when (toolboxMode) {
                        ToolboxMode.NONE -> enterCogoMode()
                        else -> onOperationModeClosed()
                    }
                }
                KeyEvent.KEYCODE_F2 -> {
                    when (toolboxMode) {
                        ToolboxMode.NONE -> enterStakeoutMode()
                        else -> onOperationModeClosed()
                    }
                }
                KeyEvent.KEYCODE_F1 -> {
                    when (toolboxMode) {
                        ToolboxMode.NONE -> enterMeasureMode()
                        else -> onOperationModeClosed()
                    }
                }
                // The wake-up key triggers the measurement that fits the active mode; NONE and
                // COGO fall to the base class.
                KeyEvent.KEYCODE_WAKEUP -> {
                    when (toolboxMode) {
                        ToolboxMode.MEASURE -> startMeasure()
                        ToolboxMode.STAKEOUT -> startStakeout()
                        ToolboxMode.LOCALIZATION_MEASURE -> {
                            mAppManager.measureManager?.measureForLocalization()

                        }
                        ToolboxMode.COGO_MEASURE -> {
                            mAppManager.measureManager?.measureForCogo()
                        }
                        else -> return super.onKeyUp(keyCode, event)
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }


    /**
     * Volume down works as the measure trigger on all other devices. Returning true consumes the
     * event, so the volume does not change while a measuring mode is active; in NONE or COGO the
     * key reaches the base class and acts normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!isSenterPDA) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    when (toolboxMode) {
                        ToolboxMode.MEASURE -> startMeasure()
                        ToolboxMode.STAKEOUT -> startStakeout()
                        ToolboxMode.LOCALIZATION_MEASURE -> {
                            mAppManager.measureManager?.measureForLocalization()
                        }
                        ToolboxMode.COGO_MEASURE -> {
                            mAppManager.measureManager?.measureForCogo()
                        }
                        else -> return super.onKeyDown(keyCode, event)
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_top, menu)
        // The correction icon manager gets the menu item and is not kept in a field.
        CorrectionIconManager(menu.findItem(R.id.action_correction))
        menuItemBLT = menu.findItem(R.id.action_receiver_connection)
        menuItemPOS = menu.findItem(R.id.action_position_gps)

        val satelliteIcon = menu.findItem(R.id.action_satellite)
        // A click on the satellite item's custom action view is forwarded to onOptionsItemSelected
        // with the same item, matching a plain menu item click.
        satelliteIcon.actionView.setOnClickListener {
            onOptionsItemSelected(menu.findItem(R.id.action_satellite))
        }
        // When auto connect is enabled, the bluetooth screen opens with the reconnect extra each
        // time the menu is created.
        if (Prefs.getBoolean("auto_connect_bluetooth")) {
            val intent = Intent(this, ActivityBluetooth::class.java)
            startActivity(intent.putExtra("reconnect", true))
        }
        return super.onCreateOptionsMenu(menu)
    }
}
