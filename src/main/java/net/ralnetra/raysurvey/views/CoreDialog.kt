/*
 * Dialog base that applies the keep-screen-on preference when it is created and lets several
 * dismiss listeners coexist. Each setOnDismissListener call makes the dialog itself the single
 * platform listener and appends the given listener to a list. onDismiss then calls that list in
 * registration order.
 */
package net.ralnetra.raysurvey.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.Prefs

open class CoreDialog : Dialog, DialogInterface.OnDismissListener {
    constructor(context: Context) : this(context, R.style.ResponsiveDialogTheme) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

    }

    /**
     * Passing null adds nothing, so a null call does not clear listeners added earlier.
     */
    private val dismissListeners = mutableListOf<DialogInterface.OnDismissListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preference is read only in onCreate. A change made while the dialog is showing has
        // no effect until onCreate runs again.
        if (Prefs.getBoolean("KEY_DISPLAY_ALWAYS_ON")) {
            this.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(this)
        if (listener != null) {
            dismissListeners.add(listener)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        dismissListeners.forEach {
            it.onDismiss(dialog)
        }
    }
}
