/*
 * Wraps one point-export request as a function object: when a point is picked, it is stored in the
 * shared ref and the export starts with the template, filter, sort, selection and file settings
 * captured at construction.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref

import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

internal class ExportLayerAction(private val modelPoint: Ref.ObjectRef<ModelPoint>, private val exportUtil: ExportUtil, private val templateSpinner: ItemSpinner, private val geoType: ExportUtil.GeometryType, private val filterByName: String, private val filterByClass: PointClass?, private val filterByQuickCode: Boolean, private val sortBy: Int, private val selectedItems: List<Long>, private val modifyItem: ItemCheckBox, private val fileNameItem: ItemEditText, private val dxfFormatItem: ItemSpinner, private val itemHeader: ItemCheckBox) : (ModelPoint) -> Unit {

    /**
     * Anyone holding the same modelPoint ref sees the picked point afterwards. The header checkbox
     * is read at this moment, so a change made after construction still takes effect.
     */
    override operator fun invoke(point: ModelPoint) {
        modelPoint.element = point
        exportUtil.startExport(templateSpinner, geoType, filterByName, filterByClass, filterByQuickCode, sortBy, selectedItems, modifyItem, fileNameItem, dxfFormatItem, modelPoint.element, itemHeader.isChecked)

    }
}
