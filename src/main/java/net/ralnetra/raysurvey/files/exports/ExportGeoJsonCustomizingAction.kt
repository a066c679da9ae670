/*
 * Validates and runs the confirm step of the GeoJSON export dialog. When all three counts are
 * zero, a warning is shown and the dialog closes. When no checkbox is ticked, an error toast
 * appears and the dialog stays open. Otherwise the three tick states and the fixFileName result go
 * to exportProjectToGEOJSON, and the dialog closes.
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

internal class ExportGeoJsonCustomizingAction(val pointsCount: Int,
                                              val linesCount: Int,
                                              val areasCount: Int,
                                              val exportUtil: ExportUtil,
                                              val dialog: ConfigDialog,
                                              val itemPoint: ItemCheckBox,
                                              val itemLine: ItemCheckBox,
                                              val itemArea: ItemCheckBox,
                                              val itemFileName: ItemEditText): () -> Unit {

    override fun invoke() {
        // The empty-project test runs first, so with all counts at zero the warning appears even
        // when nothing is ticked.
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
                // Tick states are read at tap time; the counts serve only the empty-project test.
                exportUtil.exportProjectToGEOJSON(
                    exportPoint = itemPoint.isChecked,
                    exportLine = itemLine.isChecked,
                    exportArea = itemArea.isChecked,
                    fileName = fixFileName(
                        itemFileName.text
                    )
                )
                // Dismissal follows the export call, so the dialog closes only on the export path.
                dialog.dismiss()
            }
        }
    }
}
