package net.ralnetra.raysurvey.views

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

/**
 * Forwards each click, with the clicked view, to Utils.onPointClick using the point, dialog,
 * callback and storage fixed at construction.
 */
class PointClickListener(private val point : ModelPoint,
                         private val context : Context, private val dialog : CustomDialog,
                         private val textView: ItemTextView, private val function: () -> Unit,
                         private val storage: StorageManager) : View.OnClickListener {
    override fun onClick(v: View) {
        Utils.onPointClick(point, context, dialog, textView, function, v, storage)
    }
}
