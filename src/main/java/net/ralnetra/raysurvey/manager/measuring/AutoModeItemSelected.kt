/*
 * A click handler that puts the title chosen by item id into the edit item and refreshes the
 * dialog's list.
 */
package net.ralnetra.raysurvey.manager.measuring

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemTrimmedEditText

class AutoModeItemSelected(
    private val itemAutoValue: ItemTrimmedEditText,
    private val autoValueTitles: Array<String>,
    private val dialog: CustomDialog
) : (Int, Long) -> Unit {

    override fun invoke(position: Int, id: Long) {
        // The id, not the position, indexes autoValueTitles; an id outside the array throws.
        itemAutoValue.title = autoValueTitles[id.toInt()]
        dialog.adapter.notifyDataSetChanged()
    }
}
