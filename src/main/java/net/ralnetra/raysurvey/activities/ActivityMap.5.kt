/*
 * Runs the map screen's bottom-toolbar modes, its reset dialog and point-file import. The import
 * dialog offers CSV/TXT or DXF. Each entry opens a file picker filtered by extension, starting in
 * the folder saved in Prefs when one exists. doImport then sends the chosen file, by its
 * extension, to importFileData or importDXF. Both importers pass each parsed ModelPoint to
 * StorageManager and end the storage transaction in their completion callback. The enter*Mode
 * methods show a toolbar menu group and record the matching ToolboxMode in toolboxMode.
 */
package net.ralnetra.raysurvey.activities

import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.util.regex.Pattern
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroJsonResponseReceived
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.bluetooth.OnIroStatusReceived
import net.ralnetra.raysurvey.bluetooth.OnIroTrackingChanged
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.OnFeatureStored
import net.ralnetra.raysurvey.manager.measuring.OnMeasureStatusChanged
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.GeneralMessages
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.cogo.Cogo
import net.ralnetra.raysurvey.utils.file.ImportUtil
import net.ralnetra.raysurvey.utils.file.ImportUtilDXF
import net.ralnetra.raysurvey.utils.startHelpActivity
import ralnetra.com.irobluetoothconnector.messages.license.OnLicenseMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived

/**
 * Map activity: shows the import and reset dialogs, switches the bottom toolbar
 * between the measure, COGO, stakeout and localization modes, and imports point files.
 */
class ActivityMap : AppCompatActivity(),
    OnIroTrackingChanged, OnBluetoothConnectionChanged, OnMeasureStatusChanged,
    OnTiltMessageReceived, OnFeatureStored, OnLicenseMessageReceived,
    OnIroStatusReceived, OnIroPositionDataReceived, OnFeatureSelected, Cogo.OnCogoPointCreated,
    SensorEventListener, DeviceLocation, OnIroJsonResponseReceived, MeasureManager.TiltState {

    /**
     * Each enter*Mode method reaches the bottom toolbar through this, so it must be assigned
     * before any of them runs; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityMapBinding

    /**
     * Zone id handed to ImportUtil for CSV/TXT imports; it starts at 0.
     */
    private var currentZoneId = 0

    /**
     * Records which toolbox the bottom toolbar shows; it stays NONE until one of the enter*Mode
     * methods sets it.
     */
    internal var toolboxMode = ToolboxMode.NONE

    /**
     * One value per toolbar state; COGO_MEASURE and LOCALIZATION_MEASURE are set only by
     * enterCogoMeasureMode and enterLocalizationMeasureMode.
     */
    enum class ToolboxMode {
        NONE,
        MEASURE,
        COGO,
        STAKEOUT,
        COGO_MEASURE,
        LOCALIZATION_MEASURE
    }

    companion object

    private fun showImportDialog() {
        val dialog = CustomDialog(this, R.string.select_format,
                onTitleClickListener = {startHelpActivity(this, "help-import-csv")})
        dialog.addItem(ItemTextView("CSV", getString(R.string.import_csv_file), false).setOnClickListener {
            // A null or empty stored path opens the picker at its default location; otherwise
            // withPath starts it in the saved CSV folder.
            val startPath = Prefs.getString("last_csv_files_path")
            if (startPath.isNullOrEmpty()) {
                // The regex is compiled without flags, so it matches case-sensitively: pts.csv and
                // pts.txt are listed, but PTS.CSV is not.
                MaterialFilePicker()
                    .withActivity(this)
                    .withCloseMenu(true)
                    .withFilter(Pattern.compile(".*\\.(csv|txt)$"))
                    .withFilterDirectories(false)
                    .withTitle(getString(R.string.select_csv_file))
                    .withRequestCode(1).start()
            } else {
                MaterialFilePicker()
                    .withActivity(this)
                    .withCloseMenu(true)
                    .withFilter(Pattern.compile(".*\\.(csv|txt)$"))
                    .withFilterDirectories(false)
                    .withPath(startPath)
                    .withTitle(getString(R.string.select_csv_file))
                    .withRequestCode(1).start()
            }
            // Dismissing after start() closes the format dialog while the picker screen takes
            // over.
            dialog.dismiss()
        } as BaseHolder)
        // This uses request code 1, the same as the CSV entry, so the picker result alone does not
        // show which entry was chosen; doImport tells the formats apart by file extension instead.
        dialog.addItem(ItemTextView("DXF", getString(R.string.import_dxf_file), false).setOnClickListener {
            val startPath = Prefs.getString("last_dxf_files_path")
            if (startPath.isNullOrEmpty()) {
                MaterialFilePicker()
                    .withActivity(this)
                    .withCloseMenu(true)
                    .withFilter(Pattern.compile(".*\\.(dxf)$"))
                    .withFilterDirectories(false)
                    .withTitle(getString(R.string.select_dxf_file))
                    .withRequestCode(1).start()
            } else {
                MaterialFilePicker()
                    .withActivity(this)
                    .withCloseMenu(true)
                    .withFilter(Pattern.compile(".*\\.(dxf)$"))
                    .withFilterDirectories(false)
                    .withPath(startPath)
                    .withTitle(getString(R.string.select_dxf_file))
                    .withRequestCode(1).start()
            }
            dialog.dismiss()
        } as BaseHolder)
        // The Cancel button only gets the dialog, so it starts no picker.
        dialog.addItem(ItemButtons(getString(R.string.cancel), CancelClickListener(dialog)) as BaseHolder)
        dialog.show()

    }

    private fun showOemResetDialog() {
        val bltService = MyBluetoothService.instance
        // Without a Bluetooth connection the dialog is never built; the user sees a short warning
        // toast instead.
        if (!bltService.isConnected()) {
            GeneralMessages.toastShort(this, R.string.blt_disconnect, Toasty.Type.WARNING)
            return
        }

        val dialog = CustomDialog(this, R.string.reboot_reset, onTitleClickListener = { startHelpActivity(this, "setting-3") })
        val radioGroup = CustomRadioGroup(dialog.adapter)
        val reboot = ItemRadioButton(getString(R.string.reboot),radioGroup)
        val soft = ItemRadioButton(getString(R.string.soft_reset), radioGroup)
        val hard = ItemRadioButton(getString(R.string.hard_reset),radioGroup)
        // Tags 0, 1 and 2 mark reboot, soft reset and hard reset in that order;
        // OemResetApplyListener receives the radio group, through which the checked option can be
        // read.
        reboot.bindTag(0)
        soft.bindTag(1)
        hard.bindTag(2)
        dialog.addItem(reboot as BaseHolder)
        dialog.addItem(soft as BaseHolder)
        dialog.addItem(hard as BaseHolder)
        // Reboot is checked in advance, so a selection exists as soon as the dialog opens.
        radioGroup.setRadioChecked(reboot)
        dialog.addItem(ItemButtons(getString(R.string.apply), getString(R.string.back),OemResetApplyListener(this, radioGroup, dialog)) as BaseHolder)
        dialog.show()
    }

    /**
     * Swaps the COGO group for the COGO measure group and leaves the navigation icon and operation
     * item as they are.
     */
    private fun enterCogoMeasureMode() {
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuCogoMeasure, true)
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuCogo, false)
        toolboxMode = ToolboxMode.COGO_MEASURE
    }

    /**
     * Unlike the measure, COGO and stakeout modes, this does not set the close navigation icon.
     */
    internal fun enterLocalizationMeasureMode() {
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuLocalizationMeasure, true)
        binding.toolbarBottom.root.menu.findItem(R.id.menu_item_operation).isVisible = false
        toolboxMode = ToolboxMode.LOCALIZATION_MEASURE
    }

    private fun enterMeasureMode() {
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuMeasure, true)
        binding.toolbarBottom.root.menu.findItem(R.id.menu_item_operation).isVisible = false
        binding.toolbarBottom.root.setNavigationIcon(R.drawable.menu_close)
        toolboxMode = ToolboxMode.MEASURE
        // Measure and stakeout are the only modes here that call prepareQuickCode after setting
        // toolboxMode.
        prepareQuickCode()
    }

    private fun enterCogoMode() {
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuCogo, true)
        binding.toolbarBottom.root.menu.findItem(R.id.menu_item_operation).isVisible = false
        binding.toolbarBottom.root.setNavigationIcon(R.drawable.menu_close)
        toolboxMode = ToolboxMode.COGO
    }

    internal fun enterStakeoutMode() {
        binding.toolbarBottom.root.menu.setGroupVisible(R.id.groupMenuStakeout, true)
        binding.toolbarBottom.root.menu.findItem(R.id.menu_item_operation).isVisible = false
        binding.toolbarBottom.root.setNavigationIcon(R.drawable.menu_close)
        toolboxMode = ToolboxMode.STAKEOUT
        prepareQuickCode()
    }

    /**
     * Joins manufacturer and model with a colon; for example, MANUFACTURER "abc" and MODEL "z1"
     * give "abc:z1".
     */
    private fun deviceName(): String {
        return "${Build.MANUFACTURER}:${Build.MODEL}"
    }

    private fun doImport(uri: Uri) {
        // A null path ends here with an info toast, so no importer runs.
        if (uri.path == null) {
            GeneralMessages.toastLong(this, R.string.file_did_not_selected, Toasty.Type.INFO)
            return
        }

        // extension is the text after the last dot, with case kept. /sd/pts.txt goes to
        // importFileData and /sd/plan.dxf goes to importDXF. /sd/PTS.CSV, or a name with no dot,
        // gives the invalid-file warning.
        when (File(uri.path).extension) {
            "csv", "txt" -> {
                importFileData(uri)
            }
            "dxf" -> {
                importDXF(uri)
            }
            else -> {
                GeneralMessages.toastLong(this, R.string.invalid_file_selected, Toasty.Type.WARNING)
            }
        }
    }

    private fun importFileData(uri: Uri) {

        ImportUtil(
            uri,
            this,
            true,
            currentZoneId,
            ImportFileDataCallback,
            { mp: ModelPoint -> if (StorageManager.getInstance()?.storePoint(mp) == true) onStorePoint(mp) else GeneralMessages.showInternalErrorMsg(this, Exception(getString(R.string.can_not_store_point, mp.name))) },
            { error ->
                StorageManager.getInstance()?.endTransaction(!error)
                // endTransaction receives !error, so it gets true only when the importer reported
                // no error; a long toast then reports failure or success.
                if(error) GeneralMessages.toastLong(this, R.string.importe_failed, Toasty.Type.ERROR) else GeneralMessages.toastLong(this, R.string.imported_successfully, Toasty.Type.SUCCESS)

            })
    }

    private fun importDXF(uri: Uri) {
        // Unlike the CSV path, this passes a progress object (ImportDxfProgress) and no zone id,
        // and shows short toasts.
        ImportUtilDXF(uri, this, ImportDxfCallback, { mp: ModelPoint -> if (StorageManager.getInstance()?.storePoint(mp) == true) onStorePoint(mp) else GeneralMessages.showInternalErrorMsg(this, Exception(getString(R.string.can_not_store_point, mp.name))) }, ImportDxfProgress(this)) { error ->
            StorageManager.getInstance()?.endTransaction(!error)
            if (error) {
                GeneralMessages.toastShort(this, R.string.importe_failed, Toasty.Type.ERROR)
            }else {GeneralMessages.toastShort(this, R.string.save_data_started, Toasty.Type.SUCCESS)}
        }
    }

}
