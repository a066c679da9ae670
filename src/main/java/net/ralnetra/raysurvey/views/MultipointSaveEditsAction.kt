/*
 * Saves a multipoint edited in a dialog. A non-empty caption from the name item, if one is
 * attached, replaces the model's name. The project store is then asked to update the model, and a
 * success or error toast follows.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import kotlin.jvm.internal.Ref
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.toastShort

internal class MultipointSaveEditsAction(private val nameTextView: Ref.ObjectRef<ItemTextView?>,
                                         private val modelMultipoint: ModelMultipoint,
                                         private val storage: StorageManager,
                                         private val context: Context,
                                         private val onSave: ((ModelMultipoint) -> Unit)?) :
        () -> Unit {
    override fun invoke() {
        // An empty or absent caption keeps the current name, so a cleared field cannot blank it.
        if (nameTextView.element != null && !nameTextView.element?.caption.isNullOrEmpty())
            modelMultipoint.name = nameTextView.element?.caption!!
        val wasUpdated = storage.project.updateMultipoint(modelMultipoint)
        if (wasUpdated) {
            context.toastShort(R.string.saved, Toasty.Type.SUCCESS)
            // onSave runs only after a successful update and receives this same, already renamed
            // model instance.
            onSave?.invoke(modelMultipoint)
        } else {
            context.toastShort(R.string.save_failed, Toasty.Type.ERROR)
        }

    }
}
