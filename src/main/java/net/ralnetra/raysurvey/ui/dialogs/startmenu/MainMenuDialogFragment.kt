/*
 * Shows a bottom-sheet menu whose one list switches between a main page and several sub-pages, and
 * reports the chosen action to the host through the onClick callback with a MenuType. bindView
 * creates the adapter, builds every ItemMenu once in initItems, then fills either the main page or
 * the data-list page. Each page switch goes through setMainMenuState, which cancels any pending
 * fill, records currentState, then clears and refills the shared adapter in a coroutine tied to
 * the view lifecycle. Rows for a final action call onClick and dismiss the sheet, while page rows
 * only change the page; the back key in a sub-page returns to the main page.
 */
package net.ralnetra.raysurvey.ui.dialogs.startmenu

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemMenu
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentToolboxDialogListBinding
import net.ralnetra.raysurvey.ui.base.BaseBottomSheetFragment
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.toastLong
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

/**
 * Constructor values stay fixed for the life of the fragment. isDeviceConnected and operationMode
 * are read when the device settings, update or GSM rows are clicked. isCadastre decides whether
 * the main page shows the cadastre row. isNeedDataList makes the sheet open on the data-list page
 * instead of the main page. onDismissListener runs from onDismiss.
 */
class MainMenuDialogFragment(
    private val onDismissListener: () -> Unit = {},
    private val onClick: (MenuType) -> Unit = {},
    private val isDeviceConnected: Boolean = false,
    private val operationMode: OperationConfig.OperationMode? = null,
    internal val isCadastre: Boolean = false,
    private val isNeedDataList: Boolean = false
) :
    BaseBottomSheetFragment<FragmentToolboxDialogListBinding>(
        FragmentToolboxDialogListBinding::inflate, false
    ) {

    // Shared by every page: each page fill clears it and adds its own rows, so after a fill
    // completes it holds one page's items. It is assigned in bindView before any fill runs;
    // reading a lateinit property earlier would throw.
    internal lateinit var adapter: DataAdapter
    // The rows are nullable only because initItems builds them after construction. The page fills
    // dereference them with !!, so initItems must run before any page is shown.
    internal var itemProject: ItemMenu? = null
    internal var itemDataList: ItemMenu? = null
    internal var itemImportData: ItemMenu? = null
    internal var itemDeviceSettings: ItemMenu? = null
    internal var itemExit: ItemMenu? = null
    internal var itemExportData: ItemMenu? = null
    private var itemPoint: ItemMenu? = null
    private var itemLine: ItemMenu? = null
    private var itemArea: ItemMenu? = null
    private var itemLogFiles: ItemMenu? = null
    private var itemSatellite: ItemMenu? = null
    private var itemCsv: ItemMenu? = null
    private var itemTxt: ItemMenu? = null
    private var itemDxf: ItemMenu? = null
    private var itemKml: ItemMenu? = null
    private var itemGeojson: ItemMenu? = null
    private var itemRawData: ItemMenu? = null
    private var itemRadio: ItemMenu? = null
    private var itemTilt: ItemMenu? = null
    private var itemOperationMode: ItemMenu? = null
    private var itemRebootReset: ItemMenu? = null
    private var itemARTK: ItemMenu? = null
    private var itemBack: ItemMenu? = null
    private var itemExportGeojson: ItemMenu? = null
    private var itemExportKml: ItemMenu? = null
    private var itemExportDxf: ItemMenu? = null
    internal var itemToolsMenu: ItemMenu? = null
    private var itemLocalization: ItemMenu? = null
    private var itemQuickCode: ItemMenu? = null
    private var itemAngleConverter: ItemMenu? = null
    private var itemCoordinateConverter: ItemMenu? = null
    private var itemGSMSetting: ItemMenu? = null
    private var itemExportCsv: ItemMenu? = null
    private var itemExportTxt: ItemMenu? = null
    private var itemDeviceLicense: ItemMenu? = null
    internal var itemLayersSettings: ItemMenu? = null
    private var itemDeviceOem: ItemMenu? = null
    private var itemSerialPort: ItemMenu? = null
    private var itemUpdateDevice: ItemMenu? = null
    private var itemTamValidation: ItemMenu? = null
    private var itemTransPolyValidation: ItemMenu? = null
    internal var itemCadastre: ItemMenu? = null
    private var itemResetRtk: ItemMenu? = null
    private var itemNMEALog: ItemMenu? = null
    private var itemTamChecking: ItemMenu? = null

    // Starts as DATA_LIST, but the first fill in bindView overwrites it, whichever page it picks.
    // The key listener reads it to choose between dismissing the sheet and returning to the main
    // page.
    private var currentState: MenuState = MenuState.DATA_LIST
    // Holds the coroutine of the latest page fill so the next switch can cancel it. Without that,
    // a fill still waiting in its delay would add its rows after the new page cleared the adapter,
    // mixing two pages in one list.
    private var fillJob: Job? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // On the main page, any key event that reaches this listener dismisses the sheet and is
        // not consumed. On a sub-page, only the back key's up event is consumed; it turns the list
        // back to the main page and keeps the sheet open. The back key's down event and all other
        // keys return false.
        dialog.setOnKeyListener { _, i, event ->
            if (currentState == MenuState.MAIN) {
                dialog.dismiss()
            } else if (i == KeyEvent.KEYCODE_BACK) {
                // Acting only on ACTION_UP means one back press switches the page once, rather
                // than once for the down event and again for the up event.
                if (event.action == KeyEvent.ACTION_UP) {
                    setMainMenuState(MenuState.MAIN)
                    return@setOnKeyListener true
                }
            }
            false
        }
        return dialog
    }

    // Order matters here: the adapter must exist and initItems must have built the rows before a
    // fill dereferences them. With the item animator set to null, each clear-and-refill swaps the
    // rows without change animations.
    override fun bindView() {
        adapter = DataAdapter()
        binding.tvMenu.text = getString(R.string.menu)
        binding.listView.itemAnimator = null
        binding.listView.adapter = adapter
        initItems()
        // With isNeedDataList, the first page is the data list, reached through setMainMenuState
        // so that currentState becomes DATA_LIST. Otherwise setMainMenu is called directly with
        // its default isInitState of true, so the main page fills without the 100 ms delay.
        if (isNeedDataList) {
            setMainMenuState(MenuState.DATA_LIST)
        } else {
            setMainMenu()
        }
    }

    // Builds each menu row once; a row's doAction runs when it is clicked. Rows that open a page
    // call setMainMenuState and leave the sheet open, and rows for a final action call onClick
    // with their MenuType and then dismiss. getString throws if the fragment has no context, so
    // this must run while the fragment is attached, as it is during bindView.
    private fun initItems() {
        itemProject = ItemMenu(
            text = getString(R.string.project),
            imgRes = R.drawable.ic_project,
            doAction = {
                onClick(MenuType.PROJECT)
                dismiss()
            }
        )

        // Opens the data-list page. Because isNeedDataList is fixed at construction, when it is
        // true this switch also skips the delay in setDataListSubMenu.
        itemDataList = ItemMenu(
            text = getString(R.string.data_list),
            imgRes = R.drawable.ic_data_list_2,
            doAction = {
                setMainMenuState(MenuState.DATA_LIST)
            }
        )
        // The point, line, area and log-file rows are the leaf rows of the data-list page; each
        // sends its MenuType and closes the sheet.
        itemPoint = ItemMenu(
            text = getString(R.string.point),
            imgRes = R.drawable.ic_point,
            doAction = {
                onClick(MenuType.DATA_POINT)
                dismiss()
            }
        )
        itemLine = ItemMenu(
            text = getString(R.string.line),
            imgRes = R.drawable.ic_line,
            doAction = {
                onClick(MenuType.DATA_LINE)
                dismiss()
            }
        )
        itemArea = ItemMenu(
            text = getString(R.string.area),
            imgRes = R.drawable.ic_area,
            doAction = {
                onClick(MenuType.DATA_AREA)
                dismiss()
            }
        )
        itemLogFiles = ItemMenu(
            text = getString(R.string.log_files),
            imgRes = R.drawable.ic_log_file,
            doAction = {
                onClick(MenuType.DEVICE_LOG_FILES)
                dismiss()
            }
        )
        // A page row: it only switches the list to the import page and never calls onClick.
        itemImportData = ItemMenu(
            text = getString(R.string.import_data),
            imgRes = R.drawable.ic_import_data,
            doAction = {
                setMainMenuState(MenuState.IMPORT_DATA)
            }
        )
        // Each import row differs from its matching export row only in the MenuType it sends; both
        // reuse the same string and icon.
        itemCsv = ItemMenu(
            text = getString(R.string.csv),
            imgRes = R.drawable.ic_csv,
            doAction = {
                onClick(MenuType.IMPORT_CSV)
                dismiss()
            }
        )
        itemTxt = ItemMenu(
            text = getString(R.string.type_txt),
            imgRes = R.drawable.ic_txt,
            doAction = {
                onClick(MenuType.IMPORT_TXT)
                dismiss()
            }
        )
        itemDxf = ItemMenu(
            text = getString(R.string.dxf),
            imgRes = R.drawable.ic_dxf,
            doAction = {
                onClick(MenuType.IMPORT_DXF)
                dismiss()
            }

        )
        itemKml = ItemMenu(
            text = getString(R.string.kml),
            imgRes = R.drawable.ic_kml,
            doAction = {
                onClick(MenuType.IMPORT_KML)
                dismiss()
            }
        )
        itemGeojson = ItemMenu(
            text = getString(R.string.geojson),
            imgRes = R.drawable.ic_geojson,
            doAction = {
                onClick(MenuType.IMPORT_GEOJSON)
                dismiss()
            }
        )
        // isDeviceConnected is the value given at construction, so this check does not follow
        // connection changes while the sheet is open. When it is false, the device settings page
        // never opens and an error toast appears instead.
        itemDeviceSettings = ItemMenu(
            text = getString(R.string.device_settings),
            imgRes = R.drawable.ic_device_settings,
            doAction = {
                if (isDeviceConnected) {
                    setMainMenuState(MenuState.DEVICE_SETTINGS)
                } else {
                    toastLong(
                        requireContext(),
                        R.string.disconnect_ant_msg,
                        Toasty.Type.ERROR
                    )
                }
            }
        )
        // DeviceState.isActive is read at click time, so the same row can be refused with the
        // locked message and accepted later without rebuilding the menu. The radio, operation
        // mode, satellite and tilt rows use the same gate.
        itemRawData = ItemMenu(
            text = getString(R.string.raw_data_logging),
            imgRes = R.drawable.ic_data_logging,
            doAction = {
                if (DeviceState.isActive) {
                    onClick(MenuType.SETTING_RAW_DATA_LOGGING)
                    dismiss()
                } else {
                    toastLong(
                        requireContext(),
                        R.string.msg_locked,
                        Toasty.Type.ERROR
                    )
                }

            }
        )
        itemRadio = ItemMenu(
            text = getString(R.string.radio),
            imgRes = R.drawable.ic_radio,
            doAction = {
                if (DeviceState.isActive) {
                    onClick(MenuType.SETTING_RADIO)
                    dismiss()
                } else {
                    toastLong(
                        requireContext(),
                        R.string.msg_locked,
                        Toasty.Type.ERROR
                    )
                }
            }
        )
        itemOperationMode = ItemMenu(
            text = getString(R.string.operation_mode),
            imgRes = R.drawable.ic_operation_mode,
            doAction = {
                if (DeviceState.isActive) {
                    onClick(MenuType.SETTING_OPERATION_MODE)
                    dismiss()
                } else {
                    toastLong(
                        requireContext(),
                        R.string.msg_locked,
                        Toasty.Type.ERROR
                    )
                }
            }
        )
        itemSatellite = ItemMenu(
            text = getString(R.string.satellite),
            imgRes = R.drawable.ic_satellite,
            doAction = {
                if (DeviceState.isActive) {
                    onClick(MenuType.SETTING_SATELLITE)
                    dismiss()
                } else {
                    toastLong(
                        requireContext(),
                        R.string.msg_locked,
                        Toasty.Type.ERROR
                    )
                }
            }
        )
        itemTilt = ItemMenu(
            text = getString(R.string.tilt),
            imgRes = R.drawable.ic_tilt,
            doAction = {
                if (DeviceState.isActive) {
                    onClick(MenuType.SETTING_TILT)
                    dismiss()
                } else {
                    toastLong(
                        requireContext(),
                        R.string.msg_locked,
                        Toasty.Type.ERROR
                    )
                }
            }
        )
        // Unlike its neighbours on the device settings page, this row sends its MenuType without
        // checking DeviceState.isActive.
        itemRebootReset = ItemMenu(
            text = getString(R.string.reboot_reset),
            imgRes = R.drawable.ic_reset_factory,
            doAction = {
                onClick(MenuType.REBOOT_RESET_DEVICE)
                dismiss()
            }
        )
        // Two gates, checked in order: the device must be active, then operationMode must be
        // ROVER. For example, an active device whose operationMode is null or any other mode gets
        // the change-to-rover warning. An inactive device gets the locked error whatever its mode.
        itemUpdateDevice = ItemMenu(
            text = getString(R.string.update_device),
            imgRes = R.drawable.ic_update_device,
            doAction = {
                if (DeviceState.isActive) {
                    if (operationMode == OperationConfig.OperationMode.ROVER) {
                        onClick(MenuType.UPDATE_DEVICE)
                        dismiss()
                    } else {
                        toastLong(
                            requireContext(),
                            R.string.change_to_rover,
                            Toasty.Type.WARNING
                        )
                    }
                } else {
                    toastLong(
                        requireContext(),
                        R.string.msg_locked,
                        Toasty.Type.ERROR
                    )
                }
            }
        )
        itemARTK = ItemMenu(
            text = getString(R.string.artk),
            imgRes = R.drawable.ic_device_settings,
            doAction = {

                onClick(MenuType.ITEM_ARTK)
                dismiss()
            }
        )
        itemExit = ItemMenu(
            text = getString(R.string.exit),
            imgRes = R.drawable.ic_exit,
            doAction = {
                onClick(MenuType.EXIT)
                dismiss()
            }
        )
        // Shared by every sub-page as its last row. It returns to the main page the same way the
        // back key does, including the 100 ms delay.
        itemBack = ItemMenu(
            text = getString(R.string.back),
            imgRes = R.drawable.ic_back,
            doAction = {
                setMainMenuState(MenuState.MAIN)
            }
        )
        itemExportData = ItemMenu(
            text = getString(R.string.export_data),
            imgRes = R.drawable.ic_export,
            doAction = {
                setMainMenuState(MenuState.EXPORT_DATA)
            }
        )
        itemExportGeojson = ItemMenu(
            text = getString(R.string.geojson),
            imgRes = R.drawable.ic_geojson,
            doAction = {
                onClick(MenuType.EXPORT_GEOJSON)
                dismiss()
            }
        )
        itemExportKml = ItemMenu(
            text = getString(R.string.kml),
            imgRes = R.drawable.ic_kml,
            doAction = {
                onClick(MenuType.EXPORT_KML)
                dismiss()
            }
        )
        itemExportDxf = ItemMenu(
            text = getString(R.string.dxf),
            imgRes = R.drawable.ic_dxf,
            doAction = {
                onClick(MenuType.EXPORT_DXF)
                dismiss()
            }

        )
        itemToolsMenu = ItemMenu(
            text = getString(R.string.tools),
            imgRes = R.drawable.ic_tools,
            doAction = {
                setMainMenuState(MenuState.TOOLS_MENU)
            }
        )
        itemLocalization = ItemMenu(
            text = getString(R.string.localization),
            imgRes = R.drawable.ic_localization,
            doAction = {
                onClick(MenuType.LOCALIZATION)
                dismiss()
            }
        )
        itemQuickCode = ItemMenu(
            text = getString(R.string.quick_code),
            imgRes = R.drawable.ic_quick_code,
            doAction = {
                onClick(MenuType.QUICK_CODE)
                dismiss()
            }
        )
        itemAngleConverter = ItemMenu(
            text = getString(R.string.angle_converter),
            imgRes = R.drawable.ic_angle_converter,
            doAction = {
                onClick(MenuType.ANGLE_CONVERTER)
                dismiss()
            }
        )
        itemCoordinateConverter = ItemMenu(
            text = getString(R.string.coordinate_converter),
            imgRes = R.drawable.ic_coordinates_converter,
            doAction = {
                onClick(MenuType.COORDINATE_CONVERTER)
                dismiss()
            }
        )
        // Unlike the update row, this checks only operationMode and not DeviceState.isActive.
        // setDeviceSettingsSubMenu lists it only for RAY_MAX devices.
        itemGSMSetting = ItemMenu(
            text = getString(R.string.gsm_setting),
            imgRes = R.drawable.ic_gsm_4g,
            doAction = {
                if (operationMode == OperationConfig.OperationMode.ROVER) {
                    onClick(MenuType.SETTING_GSM)
                    dismiss()
                } else {
                    toastLong(
                        requireContext(),
                        R.string.change_to_rover,
                        Toasty.Type.WARNING
                    )
                }
            }
        )
        itemExportCsv = ItemMenu(
            text = getString(R.string.csv),
            imgRes = R.drawable.ic_csv,
            doAction = {
                onClick(MenuType.EXPORT_CSV)
                dismiss()
            }
        )
        itemExportTxt = ItemMenu(
            text = getString(R.string.type_txt),
            imgRes = R.drawable.ic_txt,
            doAction = {
                onClick(MenuType.EXPORT_TXT)
                dismiss()
            }
        )
        itemDeviceLicense = ItemMenu(
            text = getString(R.string.device_license),
            imgRes = R.drawable.ic_license_update,
            doAction = {
                onClick(MenuType.SETTING_LICENSE)
                dismiss()
            }
        )
        // setMainMenuState with LAYERS_SETTINGS does not refill the list; it sets currentState and
        // calls onClick(MenuType.LAYERS_SETTINGS), and then this action dismisses the sheet. The
        // host therefore gets the same callback it would get from a leaf row.
        itemLayersSettings = ItemMenu(
            text = getString(R.string.layer_settings),
            imgRes = R.drawable.ic_layer_settings,
            doAction = {
                setMainMenuState(MenuState.LAYERS_SETTINGS)
                dismiss()
            }
        )
        itemDeviceOem = ItemMenu(
            text = getString(R.string.device_oem),
            imgRes = R.drawable.ic_oem,
            doAction = {
                onClick(MenuType.DEVICE_OEM)
                dismiss()
            }
        )
        itemSerialPort = ItemMenu(
            text = getString(R.string.serial_port),
            imgRes = R.drawable.ic_serial_port,
            doAction = {
                onClick(MenuType.SERIAL_PORT)
                dismiss()
            }
        )
        itemTamValidation = ItemMenu(
            text = getString(R.string.tam_validation),
            imgRes = R.drawable.ic_tam_validation,
            doAction = {
                onClick(MenuType.TAM_VALIDATION)
                dismiss()
            }
        )
        itemTransPolyValidation = ItemMenu(
            text = getString(R.string.trans_poly_validation),
            imgRes = R.drawable.ic_cadastre_trans_poly,
            doAction = {
                onClick(MenuType.TRANS_POLY_VALIDATION)
                dismiss()
            }
        )
        itemTamChecking = ItemMenu(
            text = getString(R.string.tam_checking),
            imgRes = R.drawable.ic_cadastre_checking,
            doAction = {
                onClick(MenuType.TAM_CHECKING)
                dismiss()
            }
        )
        itemNMEALog = ItemMenu(
            text = getString(R.string.nmea_log),
            imgRes = R.drawable.ic_nmea_log,
            doAction = {
                onClick(MenuType.NMEA_LOG)
                dismiss()
            }
        )
        // Reachable only when isCadastre is true, because setMainMenu adds this row only in that
        // case.
        itemCadastre = ItemMenu(
            text = getString(R.string.cadastre),
            imgRes = R.drawable.ic_cadastre,
            doAction = {
                setMainMenuState(MenuState.CADASTRE)
            }
        )
        // Calls onClick without dismiss, so after this row the sheet stays open on the device
        // settings page.
        itemResetRtk = ItemMenu(
            text = getString(R.string.reset_rtk),
            imgRes = R.drawable.ic_reset_rtk,
            doAction = {
                onClick(MenuType.SETTING_RESET_RTK)
            }
        )
    }

    // The one entry point for page switches, and it is public. It cancels the previous fill before
    // changing currentState, so a delayed fill cannot land on the new page. MAIN passes
    // isInitState false, so returning to the main page gets the same 100 ms delay as the
    // sub-pages.
    fun setMainMenuState(state: MenuState) {
        fillJob?.cancel()
        currentState = state
        when (state) {
            MenuState.DATA_LIST -> setDataListSubMenu()
            MenuState.IMPORT_DATA -> setImportDataSubMenu()
            MenuState.DEVICE_SETTINGS -> setDeviceSettingsSubMenu()
            MenuState.MAIN -> setMainMenu(false)
            MenuState.EXPORT_DATA -> setExportDataSubMenu()
            MenuState.TOOLS_MENU -> setToolsSubMenu()
            // This state has no page of its own: the adapter is left as it is and the host is told
            // through onClick. currentState still becomes LAYERS_SETTINGS, so the key listener
            // treats the sheet as being on a sub-page.
            MenuState.LAYERS_SETTINGS -> {
                onClick(MenuType.LAYERS_SETTINGS)
            }

            MenuState.CADASTRE -> setCadastreSubMenu()
        }
    }

    // Clears the list at once and fills it inside a coroutine on the view lifecycle scope. If the
    // view is destroyed first, the fill is dropped and binding is not touched afterwards. The
    // delay is skipped when isNeedDataList is true, so the page fills without waiting when the
    // sheet opens on it.
    private fun setDataListSubMenu() {
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            if(!isNeedDataList) delay(100)
            binding.tvMenu.text = getString(R.string.data_list)
            // Rows are added in display order and shown by one updateUI call at the end. Every
            // sub-page, this one included, ends with the shared back row.
            adapter.addItem(itemPoint!!)
            adapter.addItem(itemLine!!)
            adapter.addItem(itemArea!!)
            adapter.addItem(itemLogFiles!!)
            adapter.addItem(itemBack!!)
            adapter.updateUI()
        }
    }


    // Follows the same pattern as the other sub-pages: clear, wait 100 ms, refill. While it waits,
    // the list is empty and the title still shows the previous page's text, because the title
    // changes only after the delay.
    private fun setImportDataSubMenu() {
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            binding.tvMenu.text = getString(R.string.import_data)
            adapter.addItem(itemTxt!!)
            adapter.addItem(itemCsv!!)
            adapter.addItem(itemDxf!!)
            adapter.addItem(itemKml!!)
            adapter.addItem(itemGeojson!!)
            adapter.addItem(itemBack!!)
            adapter.updateUI()
        }
    }

    // Lists the same formats as the import page, in the same order, but each row sends the
    // matching EXPORT_ MenuType.
    private fun setExportDataSubMenu() {
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            binding.tvMenu.text = getString(R.string.export_data)
            adapter.addItem(itemExportTxt!!)
            adapter.addItem(itemExportCsv!!)
            adapter.addItem(itemExportDxf!!)
            adapter.addItem(itemExportKml!!)
            adapter.addItem(itemExportGeojson!!)
            adapter.addItem(itemBack!!)
            adapter.updateUI()
        }
    }

    // Which rows appear depends on DeviceState as read after the delay, at fill time. For example,
    // a RAY_MAX with radioMode NO_EXIST and tiltMode TILT gets eleven rows: raw data, operation
    // mode, satellite, tilt, GSM, update, license, serial port, reboot, reset RTK, back. Any other
    // model with a radio and a tiltMode other than TILT or TILT_NEW gets nine: raw data, radio,
    // operation mode, satellite, update, license, reboot, reset RTK, back.
    private fun setDeviceSettingsSubMenu() {
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            binding.tvMenu.text = getString(R.string.device_settings)
            adapter.addItem(itemRawData!!)
            if (DeviceState.radioMode != DeviceState.RadioMode.NO_EXIST) {
                adapter.addItem(itemRadio!!)
            }
            adapter.addItem(itemOperationMode!!)
            adapter.addItem(itemSatellite!!)
            if (DeviceState.tiltMode == DeviceState.TiltMode.TILT || DeviceState.tiltMode == DeviceState.TiltMode.TILT_NEW) {
                adapter.addItem(itemTilt!!)
            }
            if (DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX) {
                adapter.addItem(itemGSMSetting!!)
            }
            adapter.addItem(itemUpdateDevice!!)
            adapter.addItem(itemDeviceLicense!!)
            if (DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX) {
                adapter.addItem(itemSerialPort!!)
            }
            adapter.addItem(itemRebootReset!!)
            adapter.addItem(itemResetRtk!!)
            adapter.addItem(itemBack!!)
            adapter.updateUI()
        }
    }

    // The tools page holds four leaf rows plus back; each leaf row sends its MenuType and closes
    // the sheet.
    private fun setToolsSubMenu() {
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            binding.tvMenu.text = getString(R.string.tools)
            adapter.addItem(itemLocalization!!)
            adapter.addItem(itemQuickCode!!)
            adapter.addItem(itemAngleConverter!!)
            adapter.addItem(itemCoordinateConverter!!)
            adapter.addItem(itemBack!!)
            adapter.updateUI()
        }
    }

    // Sets currentState itself because bindView calls it directly rather than through
    // setMainMenuState. With isInitState true the coroutine never suspends, and lifecycleScope
    // runs on Dispatchers.Main.immediate, so on the main thread the rows are added before launch
    // returns. The main page has eight rows, or nine with the cadastre row placed just before
    // exit.
    private fun setMainMenu(isInitState: Boolean = true) {
        currentState = MenuState.MAIN
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            if (!isInitState) delay(100)
            binding.tvMenu.text = getString(R.string.menu)
            adapter.addItem(itemProject!!)
            adapter.addItem(itemDataList!!)
            adapter.addItem(itemImportData!!)
            adapter.addItem(itemExportData!!)
            adapter.addItem(itemDeviceSettings!!)
            adapter.addItem(itemToolsMenu!!)
            adapter.addItem(itemLayersSettings!!)
            if (isCadastre) {
                adapter.addItem(itemCadastre!!)
            }
            adapter.addItem(itemExit!!)
            adapter.updateUI()
        }
    }

    // Filled only after the cadastre row was clicked, so it appears only when isCadastre is true;
    // each of its leaf rows sends its MenuType and closes the sheet.
    private fun setCadastreSubMenu() {
        adapter.clear()
        fillJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            binding.tvMenu.text = getString(R.string.cadastre)
            adapter.addItem(itemTamValidation!!)
            adapter.addItem(itemTamChecking!!)
            adapter.addItem(itemTransPolyValidation!!)
            adapter.addItem(itemNMEALog!!)
            adapter.addItem(itemBack!!)
            adapter.updateUI()
        }
    }

    // Forwards the base class's dismiss hook to the listener given at construction.
    override fun onDismiss() {
        onDismissListener()
    }

    // Names the page the sheet's list is on. Every value except LAYERS_SETTINGS has its own fill
    // method. The key listener reads it, and for MAIN a key closes the sheet.
    enum class MenuState {
        MAIN,
        DATA_LIST,
        IMPORT_DATA,
        EXPORT_DATA,
        DEVICE_SETTINGS,
        TOOLS_MENU,
        LAYERS_SETTINGS,
        CADASTRE
    }

    // Identifies the action passed to onClick; what each value does is up to the onClick lambda.
    // Page rows never send one, except LAYERS_SETTINGS, which is sent through setMainMenuState.
    enum class MenuType {
        PROJECT,
        DATA_POINT,
        DATA_LINE,
        DATA_AREA,
        DEVICE_LOG_FILES,
        IMPORT_CSV,
        IMPORT_DXF,
        IMPORT_KML,
        IMPORT_GEOJSON,
        SETTING_RAW_DATA_LOGGING,
        SETTING_RADIO,
        SETTING_OPERATION_MODE,
        SETTING_SATELLITE,
        SETTING_TILT,
        REBOOT_RESET_DEVICE,
        UPDATE_DEVICE,
        ITEM_ARTK,
        EXIT,
        EXPORT_GEOJSON,
        EXPORT_KML,
        EXPORT_DXF,
        LOCALIZATION,
        QUICK_CODE,
        COORDINATE_CONVERTER,
        ANGLE_CONVERTER,
        SETTING_GSM,
        EXPORT_CSV,
        EXPORT_TXT,
        IMPORT_TXT,
        SETTING_LICENSE,
        LAYERS_SETTINGS,
        DEVICE_OEM,
        SERIAL_PORT,
        TAM_VALIDATION,
        TAM_CHECKING,
        TRANS_POLY_VALIDATION,
        NMEA_LOG,
        SETTING_RESET_RTK
    }
}
