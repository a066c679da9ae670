package net.ralnetra.raysurvey.files.exports

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemAutoComplete

//when the modification setting changes we should also update the autoComplete
internal class ModifiedSettingAction(private val whichPoint: ItemAutoComplete, private val dialog: CustomDialog) :
        (Int, Long) -> Unit {

    override operator fun invoke(position: Int, id: Long) {
        // Position 0 disables choosing a point, and the text is cleared so no earlier point stays
        // chosen.
        whichPoint.setEnabled(position != 0)
        whichPoint.setText("")
        dialog.notifyDataSetChanged()
    }
}
