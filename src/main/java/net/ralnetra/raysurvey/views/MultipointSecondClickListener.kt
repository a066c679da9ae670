/*
 * Turns a View click into a call to Utils.onMultipointSecondClick. The call takes the clicked view
 * along with the context, dialog, text item, storage, callback and multipoint fixed when the
 * listener was built. The listener keeps no state and decides nothing itself.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint

class MultipointSecondClickListener (private val context: Context,
                                     private val dialog: CustomDialog,
                                     private val textView: ItemTextView,
                                     private val storage: StorageManager,
                                     private val function: () -> Unit, private val multipoint: ModelMultipoint) : View.OnClickListener {
    override fun onClick(v: View) {
        Utils.onMultipointSecondClick(context, dialog, textView, storage, function, multipoint, v)
    }
}
