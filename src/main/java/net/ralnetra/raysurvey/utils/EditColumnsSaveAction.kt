/*
 * Writes the checked state of each column item, from index 1 onward, into one of three visibility
 * maps. It then closes the dialog and runs the optional onSave callback.
 */
package net.ralnetra.raysurvey.utils

import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.items.ItemCheckBox

internal class EditColumnsSaveAction(
    private val configDialog: ConfigDialog,
    private val customVisibility: HashMap<String, Boolean>,
    private val quickCodeVisibility: HashMap<String, Boolean>,
    private val visibility: HashMap<String, Boolean>,
    private val onSave: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        for (i in 1 until configDialog.itemCount) {
            val item = configDialog.getItem(i) as ItemCheckBox?
            val columnTag = item?.tag as String
            // The tag prefix picks the map and is cut off before storing. substring(10) removes
            // the 10-character custom prefix, so "||CuStOm||depth" stores "depth", and
            // substring(14) removes the 14-character quick-code prefix. Other tags go to
            // visibility unchanged.
            when {
                columnTag.startsWith("||CuStOm||") -> {
                    val realColumnTag = columnTag.substring(10)
                    ColumnsUtil.setColumnVisible(customVisibility, realColumnTag, item.isChecked)
                }
                columnTag.startsWith("||QUICK_CODE||") -> {
                    val realColumnTag = columnTag.substring(14)
                    ColumnsUtil.setColumnVisible(
                        quickCodeVisibility,
                        realColumnTag,
                        item.isChecked
                    )
                }
                else -> {
                    ColumnsUtil.setColumnVisible(visibility, columnTag, item.isChecked)
                }
            }
        }
        configDialog.dismiss()
        onSave?.invoke()
    }

}
