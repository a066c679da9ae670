/*
 * Adapts a View click to Utils.onMultipointFirstClick. It passes along the context, dialog, text
 * item, storage, callback and multipoint captured at construction, together with the clicked view.
 * It holds no state of its own and adds no logic.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint

class MultipointFirstClickListener (private val context: Context,
                                    private val dialog: CustomDialog,
                                    private val textView: ItemTextView,
                                    private val storage: StorageManager,
                                    private val function: () -> Unit, private val multipoint: ModelMultipoint) : View.OnClickListener {
    override fun onClick(v: View) {
        Utils.onMultipointFirstClick(context, dialog, textView, storage, function, multipoint, v)
    }
}
