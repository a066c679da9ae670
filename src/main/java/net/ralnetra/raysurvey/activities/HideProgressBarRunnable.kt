/*
 * UI-thread step, posted by HideProgressBarCallback, that removes the progress bar from layout.
 */
package net.ralnetra.raysurvey.activities

import android.view.View

class HideProgressBarRunnable(val callback: HideProgressBarCallback) :
    Runnable {
    override fun run() {
        callback.activity.binding.progressBar.visibility = View.GONE
    }
}
