/*
 * Applies a point dialog's edits to the model and stores them: the name, the antenna height with
 * the point height recomputed, and the custom field values. It then updates the project and
 * reports the outcome by toast. Ref holders let the dialog items be attached after the action is
 * built, and an empty holder skips its part. If the height step throws NumberFormatException,
 * nothing is stored, but changes already made to the model stay.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import kotlin.jvm.internal.Ref
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.toastShort

internal class PointSaveEditsAction(
        private val nameTextView: Ref.ObjectRef<ItemTextView?>,
        private val antHeightTextView: Ref.ObjectRef<ItemTextView?>,
        private val point: ModelPoint,
        private val elHeightTextView: Ref.ObjectRef<ItemTextView?>,
        private val context: Context,
        private val customFields: ArrayList<ModelCustomField>,
        private val mapCustomFieldToTextView : HashMap<String, ItemTextView>,
        private val storage: StorageManager,
        private val isMultipointPoint : Boolean,
        private val onSave: ((ModelPoint) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        var hasError = false
        nameTextView.element?.caption?.let {
            point.name = it
        }
        if (antHeightTextView.element != null) {
            try {
                // The old antenna height is used with toReceiverHeight first. Only then is the new
                // antenna height stored and toGroundHeight applied, so each conversion uses the
                // antenna height that belongs to it.
                point.height = AntHeightManager.toReceiverHeight(point.height, point.antHeight.toDouble())
                // A missing or non-numeric caption gives 0, e.g. "abc" becomes 0f.
                val antHeight = antHeightTextView.element?.caption?.toFloatOrNull() ?: 0f
                point.antHeight = antHeight
                val elHeightReceiver = AntHeightManager.toGroundHeight(point.height, point.antHeight.toDouble())
                point.height = elHeightReceiver
                // Writes the recomputed height back to its item, if attached, so the dialog shows
                // the value that will be stored.
                elHeightTextView.element?.caption = StringFormatUtils.getString(point.height, 3)
            } catch (e: NumberFormatException) {
                // Falls back to the generic message when the exception carries none.
                val message = e.message
                        ?: context.getString(R.string.number_format_incorrect)
                context.toastShort(message, Toasty.Type.INFO)
                hasError = true
            }
        }
        if (!hasError) {
            customFields.forEach { field ->
                val fieldView = mapCustomFieldToTextView[field.name]
                val value = fieldView?.caption
                // A field without a mapped view is stored as empty.
                point.customFields[field.name] = value ?: ""
            }

            // The map is written to Prefs.lastMeasureAttrs before updatePoint runs, so it is kept
            // even when the update fails.
            Prefs.lastMeasureAttrs = point.customFields

            val wasUpdated: Boolean = storage.project.updatePoint(point, isMultipointPoint)
            if (wasUpdated) {
                context.toastShort(R.string.saved, Toasty.Type.SUCCESS)
                onSave?.invoke(point)
            } else {
                context.toastShort(R.string.save_failed, Toasty.Type.ERROR)
            }
        }
    }
}
