/*
 * Two view helpers: one walks a view's context chain to find the Activity that hosts it, and the
 * other hides the soft keyboard through the input method service.
 */
package net.obnevik.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * View helpers shared by the dialog and list-row widgets.
 */
object UiUtils {

    fun getActivity(view: View): Activity? {
        var context: Context? = view.context
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping, and the walk
        // ends at the first context that is not a wrapper.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}

fun hideKeyboard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
