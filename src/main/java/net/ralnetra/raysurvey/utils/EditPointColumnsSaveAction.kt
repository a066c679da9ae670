/*
 * Stores the given columns template through ColumnsUtil.storeTemplate, then calls the optional
 * onSaved callback, in that order.
 */
package net.ralnetra.raysurvey.utils

import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate

internal class EditPointColumnsSaveAction(
    private val template: ModelColumnsTemplate,
    private val onSaved: (() -> Unit)?
): () -> Unit {

    override fun invoke() {
        ColumnsUtil.storeTemplate(template)
        onSaved?.invoke()
    }
}
