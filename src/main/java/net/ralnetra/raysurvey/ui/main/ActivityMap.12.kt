package net.ralnetra.raysurvey.ui.main

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEventListener
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.Localization
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.files.exports.ExportUtil
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.quickcode.QuickCodeDialog
import net.ralnetra.raysurvey.ui.dialogs.converters.AngleConverterDialog
import net.ralnetra.raysurvey.ui.dialogs.converters.CoordinateConverterDialog
import net.ralnetra.raysurvey.ui.dialogs.startmenu.MainMenuDialogFragment
import net.ralnetra.raysurvey.ui.gsm.GSMSettingActivity
import net.ralnetra.raysurvey.ui.layers.LayerSettingsActivity
import net.ralnetra.raysurvey.ui.license.LicenseActivity
import net.ralnetra.raysurvey.ui.logfiles.ActivityLogFiles
import net.ralnetra.raysurvey.ui.logging.ActSettingLog
import net.ralnetra.raysurvey.ui.ntrip.ActivityNtrip
import net.ralnetra.raysurvey.ui.operation.ActSettingOperation
import net.ralnetra.raysurvey.ui.project.ActProject
import net.ralnetra.raysurvey.ui.radio.ActSettingRadio
import net.ralnetra.raysurvey.ui.reports.ActivityReport
import net.ralnetra.raysurvey.ui.satellite.ActSettingSatellite
import net.ralnetra.raysurvey.ui.serialport.SerialPortActivity
import net.ralnetra.raysurvey.ui.tilt.ActSettingTilt
import net.ralnetra.raysurvey.ui.update.UpdateDeviceActivity
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.StartMenu
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import timber.log.Timber

@AndroidEntryPoint
class ActivityMap : Hilt_ActivityMap<ActivityMapBinding>(), OnFeatureSelected,
    Cogo.OnCogoPointCreated, SensorEventListener, DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener, StartMenu.ClickListener {

    companion object

    private enum class ViewMode {
        MAP, DATA, AR, SETTINGS, NETWORK
    }

    private lateinit var progressDialog: CustomProgressDialog

    /**
     * This is null until a device config is known. showMainMenu passes a null mode through, and
     * changeToRover skips the device update.
     */
    private var operationConfig: OperationConfig? = null

    private var coordinateConverterDialog: CoordinateConverterDialog? = null
    /**
     * This is forwarded to the NTRIP screen as "license_info" and may be null.
     */
    var deviceLicenseInfo: String? = null
    private var correctionIconManager: CorrectionIconManager? = null
    private var currentZoneId: Int = 0

    var lastLat: Double = 0.0
    var lastLon: Double = 0.0

    var mainMenuDialogFragment: MainMenuDialogFragment? = null

    var uiUtil: MainUIUtil? = null

    var mLocalization: Localization? = null

    /**
     * isNeedDataList is passed straight to the menu fragment along with the state read below.
     */
    private fun showMainMenu(isNeedDataList: Boolean) {
        // Only one main menu may exist at a time. The removeDialog callback below clears this
        // field, and without that reset the menu could never be opened again.
        if (mainMenuDialogFragment != null) return
        // Connection state, operation mode and cadastre flag are read once, when the menu is
        // built. The open menu does not follow later changes.
        val isConnected = viewModel.deviceConnected()
        val operationMode = operationConfig?.operationMode
        val isCadastre = viewModel.isCadastreProject()
        mainMenuDialogFragment =
            MainMenuDialogFragment(
                removeDialog = {
                    mainMenuDialogFragment = null
                },
                menuClickCallback = {
                    when (it) {
                        MainMenuDialogFragment.MenuType.PROJECT -> {
                            Timber.e("new project")
                            // This uses request code 0, unlike the report screens, which use 2.
                            val intent = Intent(this, ActProject::class.java)
                            // currentZoneId stays 0 until it is assigned, so 0 is passed in that
                            // case.
                            intent.putExtra("ZONE", currentZoneId)
                            startActivityForResult(intent, 0)
                        }

                        MainMenuDialogFragment.MenuType.DATA_POINT -> {
                            // The "id" extra picks the report kind: 0 for points, 1 for lines, 2
                            // for areas. All three use request code 2, so a result cannot be told
                            // apart by request code alone.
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

                        // A fresh ExportUtil is made for each export, bound to the current storage
                        // manager and project name.
                        MainMenuDialogFragment.MenuType.EXPORT_GEOJSON -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                geoJsonExportCallback(this),
                            ).showExportGEOJSONCustomizingDialog(viewModel.projectName)
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_KML -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                kmlExportCallback(this),
                            ).showExportKMLCustomizingDialog(viewModel.projectName)
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_DXF -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                dxfExportCallback(this),
                            ).showExportDXFCustomizingDialog(viewModel.projectName)
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_CSV -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                csvExportCallback(this),
                            ).showExportCustomizingDialog(viewModel.projectName, "CSV")
                        }

                        MainMenuDialogFragment.MenuType.EXPORT_TXT -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                txtExportCallback(this),
                            ).showExportCustomizingDialog(viewModel.projectName, "TXT")
                        }

                        MainMenuDialogFragment.MenuType.COORDINATE_CONVERTER -> {
                            // The new dialog replaces any earlier reference held in this field.
                            // The angle converter below is not kept at all.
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
                            // Each selection builds a new Localization and overwrites the previous
                            // one. It receives the connection state as read at this moment.
                            mLocalization = Localization(
                                this, viewModel.storageManager.project,
                                viewModel.measureManager, viewModel.deviceConnected(),
                                localizationCallback(this), localizationCancelCallback(this)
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
                                tamValidationCallback(this)
                            ).showExportPointCadastreDialog(
                                viewModel.projectName,
                                ExportUtil.Cadastre.TAM_VALIDATION
                            )
                        }

                        MainMenuDialogFragment.MenuType.TAM_CHECKING -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                tamCheckingCallback(this)
                            ).showExportPointCadastreDialog(
                                viewModel.projectName,
                                ExportUtil.Cadastre.TAM_CHECKING
                            )
                        }

                        MainMenuDialogFragment.MenuType.TRANS_POLY_VALIDATION -> {
                            ExportUtil(
                                this,
                                viewModel.storageManager,
                                transPolyValidationCallback(this)
                            ).showExportPointCadastreDialog(
                                viewModel.projectName,
                                ExportUtil.Cadastre.TRANS_POLY_VALIDATION
                            )
                        }

                        MainMenuDialogFragment.MenuType.NMEA_LOG -> {
                            // The NMEA log runs only for cadastre projects. It runs in
                            // lifecycleScope, so it is cancelled when this activity is destroyed.
                            if (viewModel.isCadastreProject())
                                lifecycleScope.launch { nmeaLogSession(this@ActivityMap) }
                            else toastShort(
                                this, R.string.it_is_not_cadaster_project,
                                Toasty.Type.WARNING
                            )
                        }

                        MainMenuDialogFragment.MenuType.SETTING_RESET_RTK -> {
                            uiUtil?.showResetRtkDialog(resetRtkCallback(this))
                        }

                        else -> {}
                    }
                },
                isConnected,
                operationMode,
                isCadastre,
                isNeedDataList
            )
        // The field is assigned before show is called, so a second call made in the meantime
        // returns early at the guard above.
        mainMenuDialogFragment?.show(supportFragmentManager, null)
    }

    /** Opens the settings screen that belongs to the current correction source. */
    private fun doCorrectionAction() {
        // A null mode means no correction manager is set yet. It is treated like a disconnected
        // device.
        when (correctionIconManager?.currentMode) {
            null, CorrectionIconManager.Mode.DEVICE_DISCONNECTED -> {
                toastShort(this, R.string.first_connect_to_device, Toasty.Type.ERROR)
            }

            CorrectionIconManager.Mode.NTRIP -> {
                startActivity(
                    Intent(this, ActivityNtrip::class.java).apply {
                        // lastLat and lastLon start at 0.0, so until a position is stored, 0,0 is
                        // passed.
                        putExtra("last_lat", lastLat)
                        putExtra("last_lon", lastLon)
                        // The license info may be null; the extra is still added.
                        putExtra("license_info", deviceLicenseInfo)
                    }
                )
            }

            // Radio, internal radio and GSM corrections all open the same radio settings screen.
            CorrectionIconManager.Mode.RADIO,
            CorrectionIconManager.Mode.INTERNAL_RADIO,
            CorrectionIconManager.Mode.GSM -> {
                startActivity(Intent(this, ActSettingRadio::class.java))
            }

            CorrectionIconManager.Mode.SERVER -> {
                startActivity(Intent(this, ActSettingOperation::class.java))
            }

            else -> {}
        }
    }

    /**
     * SensorEventListener requires this method; accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Switches the device to rover mode. Toggle ONE selects NTRIP and powers off the radio; any
     * other toggle selects RADIO. If operationConfig is null, nothing is sent to the device, but
     * the config is still re-read and the progress dialog still shown.
     */
    private fun changeToRover(selectedItem: ItemToggle.ToggleButtons) {
        binding.startMenu.menuState = StartMenu.MenuState.START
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
            // The link type and mode are set on the same object before it is sent, so
            // setDeviceConfig receives both changes in one call.
            operationConfig.operationMode = OperationConfig.OperationMode.ROVER
            viewModel.setDeviceConfig(operationConfig)

        }
        // Re-reading the config after the change lets the screen show what the device now reports.
        // It runs even when no config was sent.
        viewModel.getDeviceConfig()
        // progressDialog is lateinit, so reaching this before it is assigned throws
        // UninitializedPropertyAccessException.
        progressDialog.justShow()
    }
}
