/*
 * Maps the dialog's three-way toggle to a delimiter string taken from resources and stores it in a
 * shared reference, which the export confirm action reads when tapped.
 */
package net.ralnetra.raysurvey.files.exports

import kotlin.jvm.internal.Ref
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.raysurvey.R

internal class ExportDelimiterSelector(val delimiter: Ref.ObjectRef<String>,
                                       val exportUtil: ExportUtil): (ItemToggle.ToggleButtons) -> Unit {

    override fun invoke(toggle: ItemToggle.ToggleButtons) {
        // Any toggle value beyond the first three falls back to the comma string, so the reference
        // is always overwritten.
        delimiter.element = when (toggle) {
            ItemToggle.ToggleButtons.ONE -> exportUtil.mContext.getString(R.string.comma)
            ItemToggle.ToggleButtons.TWO -> exportUtil.mContext.getString(R.string.semicolon)
            ItemToggle.ToggleButtons.THREE -> exportUtil.mContext.getString(R.string.hashtag)
            else -> exportUtil.mContext.getString(R.string.comma)
        }
    }
}
