/*
 * Wraps a single-point file export as a function object: the picked point is stored in the shared
 * ref, then exportUtil.createPointFile runs with the template, format, delimiter and header choice
 * captured at construction.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref

import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.fixFileName

internal class PointCustomizingAction(private val modifyPoint: Ref.ObjectRef<ModelPoint>, private val itemModify: ItemCheckBox, private val itemFileName: ItemEditText, private val exportUtil: ExportUtil, private val itemTemplateSpinner: ItemSpinner, private val format: String, private val delimiter: String, private val includesHeader: Boolean) :
        (ModelPoint) -> Unit {
    override fun invoke(point: ModelPoint) {
        modifyPoint.element = point
        // The modify checkbox and file name are read at call time, and the name is passed through
        // fixFileName first.
        exportUtil.createPointFile(itemTemplateSpinner, itemModify.isChecked, fixFileName(itemFileName.text), modifyPoint.element, format, delimiter, includesHeader)
    }

}
