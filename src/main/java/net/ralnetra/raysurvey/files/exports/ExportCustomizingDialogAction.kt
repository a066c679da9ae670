/*
 * Handles the confirm tap of an export dialog that offers a radio choice among points, lines and
 * areas. On invoke it reads the group's current selection and shows an error toast if the chosen
 * kind has no items. Otherwise it hands the file name, format, delimiter and header flag to the
 * matching ExportUtil method and closes the dialog. The delimiter comes through a shared
 * reference, so the value the delimiter selector wrote last is the one used.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.CustomRadioGroup
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemRadioButton
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.fixFileName
import net.ralnetra.raysurvey.utils.toastShort

/**
 * The three counts are fixed when the action is built, so they describe the project as it was when
 * the dialog was created, not at tap time.
 */
internal class ExportCustomizingDialogAction(val group: CustomRadioGroup,
                                             val itemPoint: ItemRadioButton,
                                             val pointsCount: Int,
                                             val exportUtil: ExportUtil,
                                             val fileName: String,
                                             val format: String,
                                             val delimiter: Ref.ObjectRef<String>,
                                             val itemHeader: ItemCheckBox,
                                             val dialog: ConfigDialog,
                                             val itemLine: ItemRadioButton,
                                             val linesCount: Int,
                                             val itemArea: ItemRadioButton,
                                             val areasCount: Int): () -> Unit{

    override fun invoke() {
        // The selection is compared against the three radio items in turn; if it matches none of
        // them, invoke does nothing and the dialog stays open.
        val checked = group.selectedItem
        if (checked == itemPoint) {
            // A zero count leaves the dialog open so the user can pick another kind.
            if (pointsCount == 0) {
                toastShort(
                    exportUtil.mContext,
                    exportUtil.mContext.getString(R.string.selected_item_is_zero),
                    Toasty.Type.ERROR
                )
            } else {
                // Only the point branch passes the name through fixFileName; delimiter.element is
                // read at this moment, not when the action was built.
                exportUtil.showExportPointCustomizingDialog(
                    fixFileName(fileName),
                    format,
                    delimiter.element,
                    itemHeader.isChecked
                )
                // Dismissal happens only after the export call returns and only on a non-empty
                // branch.
                dialog.dismiss()
            }
        } else if (checked == itemLine) {
            if (linesCount == 0) {
                toastShort(
                    exportUtil.mContext,
                    exportUtil.mContext.getString(R.string.selected_item_is_zero),
                    Toasty.Type.ERROR
                )
            } else {
                // Lines and areas pass the same four values to their own ExportUtil method.
                exportUtil.createPolyLineFile(fileName,
                    format,
                    delimiter.element,
                    itemHeader.isChecked)
                dialog.dismiss()
            }
        } else if (checked == itemArea) {
            if (areasCount == 0) {
                toastShort(
                    exportUtil.mContext,
                    exportUtil.mContext.getString(R.string.selected_item_is_zero),
                    Toasty.Type.ERROR
                )
            } else {
                exportUtil.createPolygonFile(fileName,
                    format,
                    delimiter.element,
                    itemHeader.isChecked)
                dialog.dismiss()
            }
        }
    }
}
