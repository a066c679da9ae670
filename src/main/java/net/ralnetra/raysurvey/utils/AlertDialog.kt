/*
 * Builds and shows dialogs that cannot be cancelled, each with a message and either one button or
 * an OK and cancel pair. Each overload that takes a text resource id resolves it with getString
 * and passes the result to the matching String overload. As a result, dialogs are actually built
 * in only three places: the plain back-button dialog, the OK dialog with a callback, and
 * showAgreement.
 */
package net.ralnetra.raysurvey.utils

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R

object AlertDialog {

    fun show(context: Context, titleId: Int, text: String, dialogMode: CustomDialog.DialogMode) {
        val dialogBox = CustomDialog(context, titleResId = titleId, dialogMode = dialogMode)
        // Cancelling is turned off, which leaves the back button item as the way to dismiss the
        // dialog.
        dialogBox.setCancelable(false)
        dialogBox.addItem(ItemTextView(text))

        dialogBox.addItem(ItemButtons(
            context.getString(R.string.back),
            listener = { dialogBox.dismiss() }
        ))

        dialogBox.show()
    }

    fun show(context: Context, titleId: Int, textResId: Int, dialogMode: CustomDialog.DialogMode) {
        val msg = context.getString(textResId)
        show(context, titleId, msg, dialogMode)
    }

    fun show(
        context: Context,
        titleId: Int,
        textId: Int,
        dialogMode: CustomDialog.DialogMode,
        callback: View.OnClickListener
    ) {
        val msg = context.getString(textId)
        show(context, titleId, msg, dialogMode, callback)
    }

    fun show(
        context: Context,
        titleId: Int,
        msg: String,
        dialogMode: CustomDialog.DialogMode,
        callback: View.OnClickListener
    ) {
        val dialogBox = CustomDialog(context, titleResId = titleId, dialogMode = dialogMode)
        dialogBox.setCancelable(false)
        dialogBox.addItem(ItemTextView(msg))

        // The dialog is dismissed first, so the caller's callback runs only after this dialog has
        // been closed.
        dialogBox.addItem(ItemButtons(
            context.getString(R.string.ok),
            listener = {
                dialogBox.dismiss()
                callback.onClick(it)
            }
        ))


        dialogBox.show()
    }

    fun showAgreement(
        context: Context,
        titleId: Int,
        msg: String,
        dialogMode: CustomDialog.DialogMode,
        okCallback: View.OnClickListener
    ) {
        val dialogBox = CustomDialog(context, titleResId = titleId, dialogMode = dialogMode)
        dialogBox.setCancelable(false)
        dialogBox.addItem(ItemTextView(msg))

        // OK and cancel sit side by side in two columns. Only OK calls okCallback; cancel just
        // dismisses, so the caller gets no notice when the user declines.
        dialogBox.addItem(
            Item2Columns(ItemButtons(
                context.getString(R.string.ok),
                listener = {
                    dialogBox.dismiss()
                    okCallback.onClick(it)
                }
            ),
                ItemButtons(
                    context.getString(R.string.cancel),
                    listener = { dialogBox.dismiss() }
                )
            )
        )

        dialogBox.show()
    }
}
