package net.ralnetra.raysurvey.ui.main

import android.app.Activity
import android.content.Intent
import android.hardware.SensorEventListener
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.Job
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.ApplicationManager
import net.ralnetra.raysurvey.manager.CellularSignalManager
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.ntrip.NtripService
import net.ralnetra.raysurvey.photo.PhotoDialog
import net.ralnetra.raysurvey.photo.PhotoUtil
import net.ralnetra.raysurvey.ui.status.MultiPointDetailsView
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

/**
 * Hosts the main map screen. It handles the lifecycle, the back key, results from started
 * activities and hardware keys that drive measuring and stakeout.
 */
@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(),
    OnFeatureSelected, Cogo.OnCogoPointCreated, SensorEventListener,
    DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {

    private var batteryJob: Job? = null
    private var deviceStatusJob: Job? = null

    lateinit var cadToolsHandler: CadToolsHandler
    var mLocalization: Localization? = null
    lateinit var mMapManager: MapManager
    var uiUtil: MainUIUtil? = null

    private var correctionIconManager: CorrectionIconManager? = null
    private var cellularSignalManager: CellularSignalManager? = null
    private var currentOperationMode: OperationConfig.OperationMode? = null
    /**
     * Decides how onDestroy ends. False kills the whole process; true lets the normal activity
     * teardown run.
     */
    private var isFinishedApp: Boolean = false
    private lateinit var mStakeoutManager: StakeoutManager
    private lateinit var multipointDetailsView: MultiPointDetailsView
    private var operationConfig: OperationConfig? = null


    private var checkZone: Boolean = false

    private val broadcast = ActivityMapBroadcast()

    /**
     * Back handling depends on this. MAP, AR and DATA are handled here; any other mode falls
     * through to the default back behaviour.
     */
    private var viewMode = ViewMode.MAP

    private enum class ViewMode {
        MAP,
        DATA,
        AR,
        SETTINGS,
        NETWORK
    }

    /**
     * Background jobs, managers, the view model and the NTRIP service are stopped before
     * ApplicationManager.stop, so nothing still running reports into a stopped application state.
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
        // When isFinishedApp is false, the task is sent to the background and the process exits
        // with -1. super.onDestroy is reached only when isFinishedApp is true.
        if (!isFinishedApp) {
            moveTaskToBack(true)
            System.exit(-1)
        } else
            super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        mMapManager.mainMapView.start()
        // One-shot request: the data list menu is shown once, and the flag is cleared so the next
        // start does not reopen it.
        if (ApplicationManager.showDataListMenu) {
            showMainMenu(true)
            ApplicationManager.showDataListMenu = false
        }
    }

    /**
     * The broadcast receiver is unregistered on every stop, and the map view is stopped to match
     * the start in onStart.
     */
    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcast)
        mMapManager.mainMapView.stop()
    }

    /**
     * needBack stays true only when no branch consumed the press. Only then does the default back
     * behaviour run.
     */
    override fun onBackPressed() {
        var needBack = true
        when {
            multipointDetailsView.isShowing() -> {
                mMapManager.clearTempLine()
                multipointDetailsView.hide()
                needBack = false
            }

            // Returns without calling super when showWarningDialog() is true, so that press is
            // fully consumed.
            showWarningDialog() -> {
                return
            }

            else -> when (viewMode) {
                ViewMode.MAP, ViewMode.AR, ViewMode.DATA -> {
                    // in below cases no need to call onBackPressed
                    needBack = false
                    // While localization is waiting for a map point, back returns to localization
                    // and leaves operation mode. Otherwise it asks before exiting and never closes
                    // the screen directly.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only RESULT_OK results are dispatched by request code. super.onActivityResult runs for
        // every result.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                // Code 0 reloads all points and multipoints into a cleared map and sets checkZone.
                0 -> {
                    mMapManager.clearMap()
                    binding.progressBar.visibility = View.VISIBLE
                    mMapManager.loadData(this@ActivityMap, viewModel.selectAllPoints(),
                        viewModel.allMultiPoints) {
                        // The progress bar is hidden through runOnUiThread, so the view is touched
                        // on the main thread whichever thread runs the completion callback.
                        runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                        }
                    }
                    viewModel.clearTempData()
                    checkZone = true
                    prepareQuickCode()
                    binding.quickCodeView.visibility = View.GONE
                    viewModel.updateTransformation()
                }

                2 -> {
                    intent?.run {
                        // A missing "mpi" extra reads as -1, and only ids above 0 are acted on. A
                        // running CAD tool blocks opening the add-point tool.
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
                    // A null intent means nothing was picked; an empty or null path is an error.
                    if (intent != null) {
                        val filename = intent.getStringExtra("result_file_path")
                        if (filename.isNullOrEmpty()) {
                            toastShort(this, R.string.file_name_or_file_invalid, Toasty.Type.ERROR)
                        } else {
                            doImport(Uri.parse(filename))
                            // The import runs for any extension. The directory is stored only for
                            // txt/csv, kml, geojson and dxf. File.extension is the text after the
                            // last dot and is matched case-sensitively, so "CSV" stores nothing.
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
                        intent.getStringExtra("result_file_path")?.let {
                            mLocalization?.setRequestedFilePath(it)
                        }
                        intent.getStringExtra("result_file_directory")?.let {
                            Prefs.putString("last_localization_files_path", it)
                        }
                    }
                }

                // The photo dialog is built with the pending request id, and the id is reset to -1
                // right after the dialog is shown.
                4 -> {
                    PhotoDialog(this, true,
                        PhotoUtil.getIdRequestPhoto(), PhotoUtil.isMultiPoint(),
                        viewModel.storageManager) { mediaFile, isFile ->
                        PhotoUtil.dispatchTakePictureIntent(
                            this@ActivityMap, mediaFile,
                            isFile
                        )
                    }.show()
                    PhotoUtil.setIdRequestPhoto(-1)
                }
            }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Hardware key mapping applies only when isSenterPDA() is true. Handled keys still reach
        // super.onKeyUp at the end.
        if (isSenterPDA())
            when (event.keyCode) {
                KeyEvent.KEYCODE_PERIOD -> {
                    // In BASE mode, the period, F1 and F2 keys offer switching to rover instead of
                    // their normal action.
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
                            // F1 enters measure mode from the START menu state; in any other state
                            // it closes the current operation mode.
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

                // WAKEUP and key 2 behave the same: each takes one measurement for the current
                // menu state.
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

                // Key 3 starts auto-measure in survey mode and starts the stakeout manager in
                // stakeout mode.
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // On a Senter PDA, keys are handled on key up, so key down goes straight to the default
        // handling.
        if (isSenterPDA())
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
}
