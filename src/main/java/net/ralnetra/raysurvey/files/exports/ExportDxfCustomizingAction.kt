/*
 * Validates and runs the confirm step of the DXF export dialog, where the point, line and area
 * checkboxes can each be ticked. If the project is empty, a warning is shown and the dialog
 * closes. If no box is ticked, or the ticked kinds together hold no items, an error toast is shown
 * and the dialog stays open. Otherwise the action either opens a modified-settings dialog for one
 * geometry kind or exports every ticked kind at once, and then it dismisses the dialog.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.fixFileName
import net.ralnetra.raysurvey.utils.toastShort

/**
 * The line and area checkboxes arrive through shared references, so each invoke reads the current
 * element.
 */
internal class ExportDxfCustomizingAction(val pointsCount: Int,
                                          val linesCount: Int,
                                          val areasCount: Int,
                                          val exportUtil: ExportUtil,
                                          val dialog: ConfigDialog,
                                          val itemPoint: ItemCheckBox,
                                          val itemLine: Ref.ObjectRef<ItemCheckBox>,
                                          val itemArea: Ref.ObjectRef<ItemCheckBox>,
                                          val itemModify: ItemCheckBox,
                                          val itemDxfDimension: ItemSpinner,
                                          val itemFileName: ItemEditText): () -> Unit {

    override fun invoke() {
        // The branches are tested top to bottom and the first true one wins, so the empty-project
        // warning takes precedence over the selection errors.
        when {
            (pointsCount == 0) && (linesCount == 0) && (areasCount == 0) -> {
                AlertDialog.show(
                    context = exportUtil.mContext,
                    titleId = R.string.warning,
                    textId = R.string.selected_project_is_empty,
                    dialogMode = CustomDialog.DialogMode.WARNING
                ) {}
                dialog.dismiss()
            }
            !itemPoint.isChecked && !itemLine.element.isChecked && !itemArea.element.isChecked -> {
                toastShort(
                    exportUtil.mContext,
                    exportUtil.mContext.getString(R.string.no_items_selected),
                    Toasty.Type.ERROR
                )
            }
            // total count of the checked geometry kinds is zero
            (if (itemPoint.isChecked) pointsCount + 0 else 0).let {
                (if (itemLine.element.isChecked) it + linesCount else it).let {
                    (if (itemArea.element.isChecked) it + areasCount else it).let {
                        // For example, with points ticked and 0 points, and lines ticked with 4
                        // lines, the sum goes 0 then 4, so this branch is skipped; if lines are
                        // unticked, the sum stays 0 and the toast shows.
                        it == 0
                    }
                }
            } -> {
                toastShort(
                    exportUtil.mContext,
                    exportUtil.mContext.getString(R.string.selected_item_is_zero),
                    Toasty.Type.ERROR
                )
            }
            else -> {
                // With modify ticked, only one kind is handed on: the first ticked one in the
                // order point, line, polygon. For example, if lines and areas are ticked, the kind
                // is POLYLINE.
                if (itemModify.isChecked) {
                    val type = when {
                        itemPoint.isChecked -> ExportUtil.GeometryType.POINT
                        itemLine.element.isChecked -> ExportUtil.GeometryType.POLYLINE
                        else -> ExportUtil.GeometryType.POLYGON
                    }
                    // The spinner and the file-name field are passed as widgets, so their contents
                    // are read only when the modified action runs.
                    exportUtil.showModifiedSettingDialog(
                        ExportDxfModifiedAction(
                            exportUtil = exportUtil,
                            geoType = type,
                            itemDxfDimension = itemDxfDimension,
                            itemFileName = itemFileName
                        )
                    )
                } else {
                    // This path exports every ticked kind in one file. Spinner index 0 selects 3D.
                    exportUtil.exportProjectToDXF(
                        is3D = itemDxfDimension.selectedIndex == 0,
                        exportPoint = itemPoint.isChecked,
                        exportLine = itemLine.element.isChecked,
                        exportArea = itemArea.element.isChecked,
                        fileName = fixFileName(
                            itemFileName.text
                        )
                    )
                }
                // The dialog closes on both branches, right after the export or the settings
                // dialog is requested.
                dialog.dismiss()
            }
        }
    }
}
