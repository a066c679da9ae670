/*
 * Copies a non-empty caption from the name item, if one is attached, into the multipoint's name.
 * Nothing is written to storage here, and no toast or callback follows.
 */
package net.ralnetra.raysurvey.views

import kotlin.jvm.internal.Ref
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint

internal class TempMultipointSaveEditsAction(private val nameTextView: Ref.ObjectRef<ItemTextView?>,
                                             private val modelMultipoint: ModelMultipoint) :
        () -> Unit {
    override fun invoke() {
        if (nameTextView.element != null && !nameTextView.element?.caption.isNullOrEmpty())
            modelMultipoint.name = nameTextView.element?.caption!!
    }
}
