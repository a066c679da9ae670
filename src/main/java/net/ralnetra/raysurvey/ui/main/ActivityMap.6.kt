package net.ralnetra.raysurvey.ui.main

import android.net.Uri
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.files.imports.ImportUtil
import net.ralnetra.raysurvey.files.imports.ImportUtilDXF
import net.ralnetra.raysurvey.files.imports.ImportUtilGEOJSON
import net.ralnetra.raysurvey.files.imports.ImportUtilKML
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.stakeout.StakeoutManager
import net.ralnetra.raysurvey.ui.dialogs.backup.BackupDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import android.hardware.SensorEventListener
import net.ralnetra.raysurvey.databinding.ActivityMapBinding

@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(), OnFeatureSelected, Cogo.OnCogoPointCreated, SensorEventListener,
    DeviceLocation, MeasureManager.TiltState, NavigationView.OnNavigationItemSelectedListener, StartMenu.ClickListener {

    internal lateinit var cadToolsHandler: CadToolsHandler
    private lateinit var mStakeoutManager: StakeoutManager
    internal lateinit var mMapManager: MapManager
    private var stopCheckZone: Boolean = false
    private var mCogo: Cogo? = null
    internal var uiUtil: MainUIUtil? = null

    private var isFinishedApp: Boolean = false

    private fun exitFromStakeoutAndMeasure() {
        uiUtil?.showExitFromStakeoutMode({ viewModel.measure(false, true, null) }, {
            viewModel.measure(true,true,null)
        }) {
            // Stakeout is stopped before the menu is reset to START, so no stakeout work runs
            // against the reset UI.
            mStakeoutManager.stop()
            exitFromOperationMode()
        }
    }

    private fun exitFromOperationMode() {
        setStartMenu(StartMenu.MenuState.START)
        binding.quickCodeView.visibility = View.GONE
        // Dropping the Cogo reference means the next operation mode has to create a fresh one.
        mCogo = null
        binding.btnMeasure.visibility = View.GONE
    }

    /**
     * Returns true when the warning was shown; closing it leaves operation mode and also closes
     * the CAD tools.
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

    private fun showExitDialog() {
        // Project, map view and device are all released before backup or finish, so nothing after
        // this branch may use them again.
        uiUtil?.showExitDialog(viewModel.deviceConnected(),
            exit = {
                stopCheckZone = true
                viewModel.closeProject()
                mMapManager.mainMapView.dispose()
                viewModel.disconnectDevice(true)
                when (it) {
                    // it is a nullable Boolean: true runs a complete backup, false a partial one,
                    // and null skips backup and finishes at once.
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
            powerOff = {
                viewModel.powerOffDevice()
            })
    }

    private fun startBackUpProjects(isCompleteBackUp: Boolean) {
        // The activity is finished only once the backup dialog is dismissed, so it stays alive for
        // the whole backup.
        val dialog =
            BackupDialog(this, viewModel.storageManager, isCompleteBackUp)
        dialog.setOnDismissListener {
            isFinishedApp = true
            finish()
        }
        dialog.show()
    }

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
                // The selected item's tag must hold an Int reset mode; the cast runs before any
                // wait.
                viewModel.resetDevice(it.selectedItem?.tag as Int)
                Thread.sleep(1000)
                // update(null, false) reaches onUpdate with aI null, which switches the dialog to
                // the reset title and message.
                resetProgressDialog.update(null, false)

                Thread.sleep(20000)
            }

            resetProgressDialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
                override fun onUpdate(
                    aCustomProgressDialog: CustomProgressDialog,
                    aI: Int?,
                    aError: Boolean
                ) {
                    val activityMap = this@ActivityMap
                    // Updates that arrive after the activity is destroyed are ignored, so no
                    // dialog or toast is touched then.
                    if (!activityMap.isDestroyed) {

                        if (aI == null) {
                            aCustomProgressDialog.setTitle(activityMap.getString(R.string.reset_device))
                                .setMessage(activityMap.getString(R.string.reset_hexagon))
                                .setHorizontal(false)


                        } else if (aI == 0) {
                            // aI of 0 ends the run; aError picks the failure toast over the
                            // success toast.
                            if (aError)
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

    private fun enterMeasureMode() {
        setMeasureButton()
        setStartMenu(StartMenu.MenuState.SURVEY)
        prepareQuickCode()
    }

    private fun setMeasureButton() {
        // The floating measure button is shown only when the "key_float_measure_button" preference
        // is on; otherwise it takes no layout space.
        binding.btnMeasure.setVisibility(
            if(Prefs.getBoolean("key_float_measure_button"))
                View.VISIBLE
            else
                View.GONE
        )
    }

    internal fun enterStakeoutMode() {
        setMeasureButton()
        setStartMenu(StartMenu.MenuState.STAKEOUT)
        prepareQuickCode()
    }

    internal fun setStartMenu(mode: StartMenu.MenuState) {
        binding.startMenu.setMenuState(mode)
    }

    private fun deviceName(): String {
        // Gives a "manufacturer:model" string, such as "Acme:X1" for those two build values.
        return "${Build.MANUFACTURER}:${Build.MODEL}"
    }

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

    private fun importFileData(uri: Uri, type: String) {
        // onFinish gets true on failure, so endTransaction receives true only for a successful
        // import.
        ImportUtil(type, uri, this, true, viewModel.storageManager,
            onStart = { _, _ -> viewModel.startTransaction() },
            storePoint = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            onFinish = {
                viewModel.endTransaction(it.not())
                if (it) toastLong(this, R.string.importe_failed, Toasty.Type.ERROR)
                else toastLong(this, R.string.imported_successfully, Toasty.Type.SUCCESS)
            })
    }

    private fun importDXF(uri: Uri) {
        ImportUtilDXF(
            uri, this, viewModel.storageManager,
            onStart = { _, _ -> viewModel.startTransaction() },
            storePoint = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            storeList = { list, geomType -> lifecycleScope.launchWhenStarted { saveDxfMultiPoints(list, geomType) } },
            onFinish = {
                viewModel.endTransaction(it.not())
                if (it) toastShort(this, R.string.importe_failed, Toasty.Type.ERROR)
                else toastShort(this, R.string.save_data_started, Toasty.Type.INFO)
            })
    }

    private fun importKML(uri: Uri) {
        ImportUtilKML(
            uri, this,
            onStart = { _, _ -> viewModel.startTransaction() },
            storePoint = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            storeList = { list, geoType -> lifecycleScope.launchWhenStarted { saveKmlMultiPoints(list, geoType) } },
            onFinish = {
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

    private fun importGEOJSON(uri: Uri) {
        ImportUtilGEOJSON(
            uri, this,
            onStart = { _, _ -> viewModel.startTransaction() },
            storePoint = {
                if (viewModel.storePoint(it))
                    storePoint(it)
            },
            storeList = { list, geometryType ->
                lifecycleScope.launchWhenStarted {
                    saveGeoJsonMultiPoints(list, geometryType)
                }
            },
            onFinish = {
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

}
