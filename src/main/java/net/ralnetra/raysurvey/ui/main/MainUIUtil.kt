/*
 * Builds and shows the modal dialogs, file pickers and share sheet that a main screen needs, all
 * bound to one AppCompatActivity. Each show method builds a fresh CustomDialog, adds text,
 * checkbox, toggle, radio or button items, and wires the button click to caller-supplied lambdas,
 * so results flow back only through those callbacks. Buttons are told apart by view id: the first
 * label maps to R.id.item_btn1, the second to item_btn2. Three fields keep state between calls:
 * the distance and NTRIP dialog references block duplicate dialogs, and the share fragment
 * reference is cleared when it closes. Every file picker uses request code 1, so the activity
 * cannot tell which import was requested from the request code alone.
 */
package net.ralnetra.raysurvey.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemRadioButton
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.filepicker.MaterialFilePicker
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.ui.dialogs.share.ShareDialogFragment
import net.ralnetra.raysurvey.ui.license.LicenseActivity
import net.ralnetra.raysurvey.ui.update.UpdateDeviceActivity
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.startHelpActivity
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

/**
 * Holds only the activity reference and three dialog fields; every other dialog is a local that is
 * dropped after show().
 */
class MainUIUtil(private val activity: AppCompatActivity) {
    /**
     * Non-null only while a base-distance dialog is open; the OK button and the dismiss listener
     * both set it back to null.
     */
    private var distanceDialog: CustomDialog? = null
    /**
     * Non-null from creation in showNtripWarning until a button click or dismissal clears it;
     * while set, further NTRIP warnings are refused.
     */
    private var ntripDialog: CustomDialog? = null
    /**
     * The last share fragment shown, replaced on each shareFile call and nulled by the fragment's
     * dismiss callback.
     */
    private var dialogFragment: ShareDialogFragment? = null


    /**
     * The days value is supplied for both format arguments of the reminder string. The first
     * button opens the license screen; either button dismisses the dialog. Because it is
     * cancelable, back or an outside tap also closes it.
     */
    fun showLicenseWarning(days: Int) {
        val dialog = CustomDialog(
            activity, R.string.warning, mode = CustomDialog.DialogMode.ALERT
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.license_reminder,
                    days,
                    days
                )
            )
        )
        dialog.addItem(
            ItemButtons(activity.getString(R.string.device_license),
                activity.getString(R.string.cancel),
                onClickListener = {
                    if (it.id == R.id.item_btn1) {
                        activity.startActivity(Intent(activity, LicenseActivity::class.java))
                    }
                    dialog.dismiss()
                })
        )
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Made non-cancelable so the user can leave only through a button, which guarantees onBack
     * runs before dismissal: false after opening the license screen, true for Back.
     */
    fun showLicenseLockedAlert(onBack: (Boolean) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialog.setCancelable(false)
        dialog.addItem(ItemTextView(activity.getString(R.string.msg_locked)))
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.device_license),
                activity.getString(R.string.back),
                onClickListener = {
                    if (it.id == R.id.item_btn1) {
                        activity.startActivity(Intent(activity, LicenseActivity::class.java))
                        onBack(false)
                    } else onBack(true)
                    dialog.dismiss()
                })
        )
        dialog.show()
    }

    /**
     * The space value is inserted as-is into the free-space string, so its unit is whatever the
     * caller and the string resource agree on.
     */
    fun showLowSpaceWarning(space: Long, showAgain: (Boolean) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.low_storage,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(R.string.free_sapce, space)
            )
        )
        val itemCheck = ItemCheckBox(activity.getString(R.string.dont_show_again))
        dialog.addItem(itemCheck)
        // showAgain receives the raw checkbox state, true when "don't show again" is ticked. The
        // dialog is dismissed before the callback runs.
        dialog.addItem(ItemButtons(activity.getString(R.string.ok),
            onClickListener = {
                dialog.dismiss()
                showAgain(itemCheck.isChecked)
            })
        )
        dialog.show()
    }


    /**
     * reconnect runs only for the first button; Back just dismisses without any callback.
     */
    fun showReconnectDialog(reconnect: () -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.blt_disconnect,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(ItemTextView(activity.getString(R.string.you_are_disconnected_waht_todo)))
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.reconnect),
                activity.getString(R.string.back),
                onClickListener = {
                    if (it.id == R.id.item_btn1) reconnect()
                    dialog.dismiss()
                })
        )
        dialog.show()
    }

    fun showBatteryWarning(showAgain: (Boolean) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.low_storage_battery,
            mode = CustomDialog.DialogMode.WARNING
        )
        // The percentage shown is the fixed literal 3.0 formatted with precision argument 1, not a
        // value read from the device.
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.battery_remaining,
                    StringFormatUtils.getString(3.0, 1)
                )
            )
        )
        val itemCheck = ItemCheckBox(activity.getString(R.string.dont_show_again))
        dialog.addItem(itemCheck)
        // As in the low-space dialog, the callback receives the raw checkbox state, but here it
        // runs before dismissal.
        dialog.addItem(ItemButtons(activity.getString(R.string.ok), onClickListener = {
            showAgain(itemCheck.isChecked)
            dialog.dismiss()
        }))
        dialog.show()
    }

    /**
     * Only an exact "CSV" selects the .csv filter and CSV title; any other value, including
     * lowercase "csv", falls back to .txt.
     */
    fun showCSVImport(format: String) {
        // An empty stored value means no remembered folder, and the picker is started without
        // withPath.
        val lastPath = Prefs.getString("last_csv_files_path")
        val filterPattern: String
        val filterData: String
        // Inside apply, this is the stored path string, so withPath(this) reopens the last CSV
        // folder.
        lastPath.apply {
            // Pattern.compile gets no flags, so matching is case-sensitive: "points.csv" is listed
            // but "POINTS.CSV" is not.
            filterPattern = if (format == "CSV") ".*\\.csv" else ".*\\.txt"
            filterData = activity.getString(
                if (format == "CSV") R.string.select_csv_file else R.string.select_txt_file,
            )
            if (isEmpty()) MaterialFilePicker()
                .withActivity(activity)
                .withCloseMenu(true)
                .withFilter(Pattern.compile(filterPattern))
                .withFilterDirectories(false)
                .withTitle(filterData)
                .withRequestCode(1)
                .start()
            else MaterialFilePicker()
                .withActivity(activity)
                .withCloseMenu(true)
                .withFilter(
                    Pattern.compile(
                        filterPattern
                    )
                )
                .withFilterDirectories(false)
                .withPath(this)
                .withTitle(filterData)
                .withRequestCode(1)
                .start()
        }
    }

    /**
     * Same structure as the CSV import, keyed on the remembered DXF folder; the result returns to
     * the activity under request code 1.
     */
    fun showDXFImport() {
        val defaultPath = Prefs.getString("last_dxf_files_path")
        // Lowercase only, and the $ anchors on the extension, so "site.DXF" or "site.dxf.bak" do
        // not match.
        val filterPattern = ".*\\.(dxf)$"
        if (defaultPath.isEmpty()) MaterialFilePicker()
            .withActivity(activity)
            .withCloseMenu(true)
            .withFilter(Pattern.compile(filterPattern))
            .withFilterDirectories(false)
            .withTitle(activity.getString(R.string.select_dxf_file))
            .withRequestCode(1)
            .start()
        else MaterialFilePicker()
            .withActivity(activity)
            .withCloseMenu(true)
            .withFilter(
                Pattern.compile(
                    filterPattern
                )
            )
            .withFilterDirectories(false)
            .withPath(defaultPath)
            .withTitle(activity.getString(R.string.select_dxf_file))
            .withRequestCode(1)
            .start()
    }

    /**
     * Same two-branch picker launch as the DXF import, keyed on the last KML folder, with a
     * lowercase-only .kml filter.
     */
    fun showKMLImport() {
        val defaultPath = Prefs.getString("last_kml_files_path")
        val filterPattern = ".*\\.(kml)$"
        if (defaultPath.isEmpty()) MaterialFilePicker()
            .withActivity(activity)
            .withCloseMenu(true)
            .withFilter(Pattern.compile(filterPattern))
            .withFilterDirectories(false)
            .withTitle(activity.getString(R.string.select_kml_file))
            .withRequestCode(1)
            .start()
        else MaterialFilePicker()
            .withActivity(activity)
            .withCloseMenu(true)
            .withFilter(
                Pattern.compile(
                    filterPattern
                )
            )
            .withFilterDirectories(false)
            .withPath(defaultPath)
            .withTitle(activity.getString(R.string.select_kml_file))
            .withRequestCode(1)
            .start()
    }

    /**
     * Same two-branch picker launch as the DXF import, keyed on the last GeoJSON folder, with a
     * lowercase-only .geojson filter.
     */
    fun showGEOJSONImport() {
        val defaultPath = Prefs.getString("last_geojson_files_path")
        val filterPattern = ".*\\.(geojson)$"
        if (defaultPath.isEmpty()) MaterialFilePicker()
            .withActivity(activity)
            .withCloseMenu(true)
            .withFilter(Pattern.compile(filterPattern))
            .withFilterDirectories(false)
            .withTitle(activity.getString(R.string.select_geojson_file))
            .withRequestCode(1)
            .start()
        else MaterialFilePicker()
            .withActivity(activity)
            .withCloseMenu(true)
            .withFilter(
                Pattern.compile(
                    filterPattern
                )
            )
            .withFilterDirectories(false)
            .withPath(defaultPath)
            .withTitle(activity.getString(R.string.select_geojson_file))
            .withRequestCode(1)
            .start()
    }


    /**
     * stop is invoked only for the first (Stop) button; Cancel only closes the dialog.
     */
    fun showAutoMeasuringEnabledWarning(stop: () -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.auto_measuring_is_enabled,
            mode = CustomDialog.DialogMode.WARNING,
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.auto_measuring_is_enabled_do_you_want_to_stop
                )
            )
        )
        dialog.addItem(
            ItemButtons(
                activity.getString(
                    R.string.stop
                ),
                activity.getString(R.string.cancel),
                onClickListener = {
                    if (it.id == R.id.item_btn1)
                        stop()
                    dialog.dismiss()
                }
            )
        )
        dialog.show()
    }

    fun showBaseDistance(isFirstConnect: Boolean, distanceToBase: Double) {
        // Repeated calls are ignored while a distance dialog is open. The field is cleared when the
        // dialog is dismissed.
        if (distanceDialog != null) return
        // A first connection gets the informational NORMAL style and base_line_info text; a later
        // call is treated as a base change and uses WARNING style.
        val dialogMode = if (isFirstConnect) CustomDialog.DialogMode.NORMAL else CustomDialog.DialogMode.WARNING
        distanceDialog = CustomDialog(
            activity,
            R.string.warning,
            mode = dialogMode,
        )
        if (isFirstConnect)
            distanceDialog?.addItem(ItemTextView(activity.getString(R.string.base_line_info)))
        else
            distanceDialog?.addItem(
                ItemTextView(
                    activity.getString(
                        R.string.base_line_changed,
                    )
                )
            )

        // The distance is divided by 1000 before formatting with 2 as the precision argument and
        // "Km" is appended, so a caller passing 12345.0 gets 12.345 formatted, followed by Km.
        distanceDialog?.addItem(
            ItemTextView(
                activity.getString(
                    R.string.distance_to_base_line,
                    StringFormatUtils.getString(distanceToBase / 1000, 2) + "Km"
                )
            )
        )
        // Clearing the field here and in the dismiss listener means both the OK button and any
        // other dismissal reopen the path for the next call.
        distanceDialog?.addItem(ItemButtons(activity.getString(R.string.ok),
            onClickListener = {
                distanceDialog?.dismiss()
                distanceDialog = null
            }))
        distanceDialog?.setOnDismissListener {
            distanceDialog = null
        }
        distanceDialog?.show()
    }

    /**
     * Here the first button is OK and the second launches UpdateDeviceActivity; both report the
     * checkbox state and then dismiss.
     */
    fun showUpdateFirmwareWarning(version: String, showAgain: (Boolean) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING,
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.update_device_software,
                )
            )
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.current_iro_software_version,
                    version
                )
            )
        )
        val item =
            ItemCheckBox(activity.getString(R.string.dont_show_again))
        dialog.addItem(
            item
        )
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.ok),
                activity.getString(R.string.update_device),
                onClickListener = {
                    if (it.id == R.id.item_btn2) {
                        activity.startActivity(
                            Intent(
                                activity,
                                UpdateDeviceActivity::class.java
                            )
                        )
                    }
                    showAgain(item.isChecked.not())
                    dialog.dismiss()
                })
        )
        dialog.show()
    }

    fun showCheckZoneAlert(currentZoneId: Int, lat: Double, showAgain: (Long, Boolean) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.fix_zone,
            mode = CustomDialog.DialogMode.WARNING,
        )
        dialog.addItem(ItemTextView(activity.getString(R.string.fix_zone_alert)))
        // The zone label comes from String.format with the default locale, then a hemisphere
        // letter is appended: lat -33.9 gives "S", while 0.0 or any positive latitude gives "N".
        val zoneName =
            String.format(activity.getString(R.string.current_zone), UTMZone.findZoneById(currentZoneId))
                .plus(if (lat < 0) "S" else "N")
        dialog.addItem(ItemTextView(zoneName))
        val item =
            ItemCheckBox(
                activity.getString(R.string.dont_show_again),
            )
        dialog.addItem(
            item
        )
        // The callback receives the click time in epoch milliseconds and true when the box was
        // left unticked. The dialog is non-cancelable, so OK is the only way out and the callback
        // always runs.
        dialog.addItem(
            ItemButtons(activity.getString(R.string.ok), onClickListener = {
                showAgain(System.currentTimeMillis(), !item.isChecked)
                dialog.dismiss()
            })
        )
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shows the calibration text and illustration with a single OK that just dismisses; no
     * callback is involved.
     */
    fun showCompassAlert() {
        val dialog = CustomDialog(
            activity,
            R.string.compass_calibration,
            mode = CustomDialog.DialogMode.NORMAL
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.your_device_need_calibrate
                )
            )
        )
        dialog.addItem(
            ItemImage(R.drawable.calibrate_phone)
        )
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.ok),
                onClickListener = {
                    dialog.dismiss()
                })
        )
        dialog.show()
    }

    fun showChangeToRoverDialog(config: OperationConfig?, accept: (ItemToggle.ToggleButtons) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.switch_to_rover,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(ItemTextView(activity.getString(R.string.do_you_want_rover)))
        val toggle = ItemToggle(
            title = activity.getString(R.string.rtk_link_type),
            titleOne = activity.getString(R.string.ntrip),
            titleTwo = activity.getString(R.string.radio),
            selectedItem = when (config?.linkType) {
                OperationConfig.RoverLinkType.NTRIP, null -> ItemToggle.ToggleButtons.ONE
                OperationConfig.RoverLinkType.RADIO -> ItemToggle.ToggleButtons.TWO
            }
        )
        dialog.addItem(toggle)
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.yes),
                activity.getString(R.string.cancel),
                onClickListener = {
                    if (it.id == R.id.item_btn1) {
                        // If the toggle reports no selection, ONE (NTRIP) is passed instead, so
                        // accept never receives null.
                        accept.invoke(toggle.selectedItem ?: ItemToggle.ToggleButtons.ONE)
                    }
                    dialog.dismiss()
                })

        )
        dialog.show()
    }

    /**
     * Buttons are Discard, Store and Cancel in that order. The dialog is dismissed before any
     * callback runs.
     */
    fun showExitFromMeasureMode(
        store:
        () -> Unit,
        discard:
        () -> Unit,
        cancel: () -> Unit
    ) {
        val dialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING,
        )
        dialog.addItem(ItemTextView(activity.getString(R.string.datameasuring_enable_warnning)))
        dialog.addItem(ItemButtons(activity.getString(R.string.discard),
            activity.getString(R.string.store),
            activity.getString(R.string.cancel),
            onClickListener = {
                dialog.dismiss()
                when (it.id) {
                    // After discard or store the trailing cancel() also runs; the third button
                    // returns from the lambda early, so it neither stores, discards nor calls
                    // cancel().
                    R.id.item_btn1 -> discard()
                    R.id.item_btn2 -> store()
                    else -> return@ItemButtons
                }
                cancel()
            }))
        dialog.show()
    }

    /**
     * Returns false without showing anything when an NTRIP warning is already pending, otherwise
     * true.
     */
    fun showNtripWarning(mountPoint: String, reconnect: () -> Unit, ntrip: () -> Unit): Boolean {
        if (ntripDialog != null) return false
        ntripDialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING,
        )
        ntripDialog?.addItem(
            ItemTextView(
                activity.getString(
                    R.string.ntrip_disconnect_warning,
                    mountPoint
                )
            )
        )
        ntripDialog?.addItem(
            ItemButtons(
                activity.getString(R.string.reconnect),
                activity.getString(R.string.ntrip),
                onClickListener = {
                    if (it.id == R.id.item_btn1) {
                        reconnect()
                    } else {
                        ntrip()
                    }
                    ntripDialog?.dismiss()
                    ntripDialog = null
                },
            )
        )
        // When the activity is finishing, the dialog is built but not shown, yet the method still
        // returns true and the field stays set, so later calls on this instance return false.
        if (!activity.isFinishing)
            ntripDialog?.show()
        // The dismiss listener is attached after show(), and it covers dismissals that do not go
        // through the buttons.
        ntripDialog?.setOnDismissListener {
            ntripDialog = null
        }
        return true
    }


    /**
     * The backup toggle starts at ONE. The same listener serves the Exit/Cancel row and, when
     * connected, the extra power-off button.
     */
    fun showExitDialog(connected: Boolean, exit: (restore: Boolean?) -> Unit, powerOffAndExit: () -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.exit_question,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(R.string.do_you_really_want_to_exit),
            )
        )
        val backUpItem = ItemToggle(
            title = activity.getString(R.string.backup_projects_title),
            titleOne = activity.getString(R.string.backup_current_project),
            titleTwo = activity.getString(R.string.backup_projects),
            titleThree = activity.getString(R.string.none_backup),
            selectedItem = ItemToggle.ToggleButtons.ONE
        )
        dialog.addItem(backUpItem)
        val listener = View.OnClickListener {
            if (it.id == R.id.item_btn1) {
                // Maps the backup choice to exit's argument: ONE (current project) gives false,
                // TWO (all projects) gives true, and THREE or no selection gives null.
                exit(
                    when (backUpItem.selectedItem) {
                        ItemToggle.ToggleButtons.ONE -> false
                        ItemToggle.ToggleButtons.TWO -> true
                        else -> null
                    }
                )
            }
            // Every click, including Cancel, dismisses; only item_btn1 calls exit.
            dialog.dismiss()
        }
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.exit),
                activity.getString(R.string.cancel),
                onClickListener = listener
            )
        )
        // The power-off button is added only when a device is connected. It calls powerOffAndExit
        // first, then builds a throwaway View with id item_btn1 and feeds it to the shared
        // listener, so exit still receives the chosen backup option and the dialog closes.
        if (connected) {
            dialog.addItem(
                ItemButtons(
                    activity.getString(R.string.poweroff_exit),
                    onClickListener = {
                        powerOffAndExit()
                        val view = View(activity)
                        view.id = R.id.item_btn1
                        listener.onClick(view)
                    }
                ))
        }
        dialog.show()
    }

    /**
     * exit runs only for the first button; Cancel just closes the dialog.
     */
    fun showOperationModeWarning(exit: () -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING,
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.exit_from_operation_before_access_menu
                )
            )
        )
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.exit), activity.getString(R.string.cancel), onClickListener = {
                    if (it.id == R.id.item_btn1) {
                        exit()
                    }
                    dialog.dismiss()
                }
            )
        )
        dialog.show()
    }

    /**
     * Behaves like showExitFromMeasureMode with stakeout wording: discard or store is followed by
     * cancel(), and the third button returns early without any callback.
     */
    fun showExitFromStakeoutMode(
        store:
        () -> Unit,
        discard:
        () -> Unit,
        cancel: () -> Unit
    ) {
        val dialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING,
        )
        dialog.addItem(ItemTextView(activity.getString(R.string.stakeout_datameasuring_enable_warnning)))
        dialog.addItem(ItemButtons(activity.getString(R.string.discard),
            activity.getString(R.string.store),
            activity.getString(R.string.cancel),
            onClickListener = {
                dialog.dismiss()
                when (it.id) {
                    R.id.item_btn1 -> discard()
                    R.id.item_btn2 -> store()
                    else -> return@ItemButtons
                }
                cancel()
            }))
        dialog.show()
    }

    /**
     * stop runs only for the Stop stakeout button; both buttons dismiss.
     */
    fun showExitFromStakeoutWarning(stop: () -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(
            ItemTextView(
                activity.getString(
                    R.string.stakeout_enable_warnning,
                )
            )
        )
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.stop_stakeout),
                activity.getString(R.string.cancel),
                onClickListener = {
                    if (it.id == R.id.item_btn1) stop()
                    dialog.dismiss()
                },
            )
        )
        dialog.show()
    }

    /**
     * The help icon opens the help page keyed "setting-3".
     */
    fun showRebootResetDialog(apply: (group: CustomRadioGroup) -> Unit) {
        val dialog = CustomDialog(
            activity,
            R.string.reboot_reset,
            mode = CustomDialog.DialogMode.WARNING,
            onHelpRequest = { activity.startHelpActivity("setting-3") }
        )
        // The radio group is built over the dialog's adapter, so checking one item unchecks the
        // others in the same list.
        val group = CustomRadioGroup(dialog.adapter)

        val item = ItemRadioButton(activity.getString(R.string.reboot), group = group)
        // Tags 0, 1 and 2 identify reboot, soft reset and hard reset, so the caller can tell the
        // choice from the checked item's tag.
        item.bindTag(0)
        val item2 = ItemRadioButton(activity.getString(R.string.soft_reset), group = group)
        item2.bindTag(1)
        val item3 = ItemRadioButton(activity.getString(R.string.hard_reset), group = group)
        item3.bindTag(2)
        dialog.addItem(item)
        dialog.addItem(item2)
        dialog.addItem(item3)
        // Reboot is pre-selected, so apply always receives a group with one item checked unless
        // the user changes it.
        group.setRadioChecked(item)
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.apply), activity.getString(R.string.back), onClickListener = { view ->
                    if (view.id == R.id.item_btn1) apply(group)
                    dialog.dismiss()
                }
            ))
        dialog.show()
    }


    /**
     * The share fragment gets the project data and modify results; sharing happens only when its
     * share callback fires.
     */
    fun shareFile(
        projectName: String, fileType: String, path: String, modifyResults: ArrayList<Pair<String, Double>>? = null
    ) {
        dialogFragment =
            ShareDialogFragment(
                projectName, fileType, path, modifyResults,
                onShareClickListener = {
                    val uri = FileProvider.getUriForFile(
                        activity,
                        activity.getString(R.string.file_provider),
                        File(path)
                    )
                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()))
                    sharingIntent.type =
                        "text/" + fileType.lowercase(Locale.ROOT)
                    activity.startActivity(
                        Intent.createChooser(
                            sharingIntent,
                            activity.resources.getText(R.string.share)
                        )
                    )
                },
                onDismissListener = { dialogFragment = null }
            )
        dialogFragment?.show(activity.supportFragmentManager, null)
    }

    /**
     * onReset runs only for the Reset button; Cancel closes the dialog without any callback.
     */
    fun showResetRtkDialog(onReset: () -> Unit) {
        val dialog = CustomDialog(
            activity, R.string.reset_rtk, mode = CustomDialog.DialogMode.WARNING
        )
        dialog.addItem(ItemTextView(activity.getString(R.string.do_you_really_want_to_reset_rtk)))
        dialog.addItem(
            ItemButtons(
                activity.getString(R.string.reset),
                activity.getString(R.string.cancel),
                onClickListener = {
                    if (it.id == R.id.item_btn1) onReset()
                    dialog.dismiss()
                }
            )
        )
        dialog.show()
    }
}
