/*
 * Callback fired with the disconnected mount point. A null value only logs a warning and stops;
 * otherwise it plays an alert and builds a dialog whose reconnect and cancel buttons go to
 * NtripReconnectClickListener.
 */
package net.ralnetra.raysurvey.activities

import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.Callback
import net.ralnetra.raysurvey.utils.SoundUtils
import timber.log.Timber

class NtripDisconnectListener(val activity: ActivityMap) : Callback {
    override fun onCallback(obj: Any?) {
        if (obj == null) {
            Timber.w(activity.getString(R.string.null_mount_ntrip))
            return
        }
        SoundUtils.playAlert(activity, 8)
        var dialog = CustomDialog(activity, R.string.warning)
        val item: BaseHolder = ItemTextView(
            activity.getString(R.string.ntrip_disconnect_warning, obj)
        )
        dialog.addItem(item)
        val item2: BaseHolder = ItemButtons(
            activity.getString(R.string.reconnect),
            activity.getString(R.string.cancel),
            NtripReconnectClickListener(this, obj, dialog)
        )
        dialog.addItem(item2)
        // Showing a dialog for a finishing activity can fail, so the dialog is skipped then.
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

}
