/*
 * A callback that takes an optional point and runs a DXF export for a single geometry kind. It
 * reads the dimension spinner and the file-name field when it is called.
 */
package net.ralnetra.raysurvey.files.exports

import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.fixFileName

internal class ExportDxfModifiedAction(val exportUtil: ExportUtil,
                                       val geoType: ExportUtil.GeometryType,
                                       val itemDxfDimension: ItemSpinner,
                                       val itemFileName: ItemEditText): (ModelPoint?) -> Unit {

    override fun invoke(point: ModelPoint?) {
        // The point may be null and is forwarded unchanged; the second argument is true only when
        // the spinner's first entry is selected.
        exportUtil.exportProjectGeometryToDXF(
            geoType,
            itemDxfDimension.selectedIndex == 0,
            modelPoint = point,
            fileName = fixFileName(
                itemFileName.text
            )
        )
    }
}
