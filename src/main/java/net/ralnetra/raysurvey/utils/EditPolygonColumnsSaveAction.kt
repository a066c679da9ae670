/*
 * Saves the template with ColumnsUtil.storeTemplate, and only after that runs the optional onSaved
 * callback.
 */
package net.ralnetra.raysurvey.utils

import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate

internal class EditPolygonColumnsSaveAction(
    private val template: ModelColumnsTemplate,
    private val onSaved: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        ColumnsUtil.storeTemplate(template)
        onSaved?.invoke()
    }

}
