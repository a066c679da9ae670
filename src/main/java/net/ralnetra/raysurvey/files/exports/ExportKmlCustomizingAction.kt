/*
 * Validates and runs the confirm step of the KML export dialog. A project with no points, lines or
 * areas gets a warning and the dialog closes. If no kind is ticked, an error toast keeps the
 * dialog open. Otherwise exportProjectToKML receives each tick state and the file name after
 * fixFileName, and the dialog closes.
 */
package net.ralnetra.raysurvey.files.exports

import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.fixFileName
import net.ralnetra.raysurvey.utils.toastShort

internal class ExportKmlCustomizingAction(val pointsCount: Int,
                                          val linesCount: Int,
                                          val areasCount: Int,
                                          val exportUtil: ExportUtil,
                                          val dialog: ConfigDialog,
                                          val itemPoint: ItemCheckBox,
                                          val itemLine: ItemCheckBox,
                                          val itemArea: ItemCheckBox,
                                          val itemFileName: ItemEditText): () -> Unit {

    override fun invoke() {
        // Order matters here: a fully empty project is reported before any check on the
        // checkboxes.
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
            !itemPoint.isChecked && !itemLine.isChecked && !itemArea.isChecked -> {
                toastShort(
                    exportUtil.mContext,
                    exportUtil.mContext.getString(R.string.no_items_selected),
                    Toasty.Type.ERROR
                )
            }
            else -> {
                // Tick states are sampled now; the item counts are consulted only by the first
                // branch.
                exportUtil.exportProjectToKML(
                    exportPoint = itemPoint.isChecked,
                    exportLine = itemLine.isChecked,
                    exportArea = itemArea.isChecked,
                    fileName = fixFileName(
                        itemFileName.text
                    )
                )
                // The dialog stays open on the toast branch and closes only here or after the
                // warning.
                dialog.dismiss()
            }
        }
    }
}
