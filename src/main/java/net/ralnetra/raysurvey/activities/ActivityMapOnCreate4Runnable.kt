package net.ralnetra.raysurvey.activities

import android.view.View

/**
 * Hides the map progress bar; ActivityMapOnCreate4 posts it to the UI thread.
 */
class ActivityMapOnCreate4Runnable(val lambda: ActivityMapOnCreate4) : Runnable {
    override fun run() {
        lambda.activity.binding.progressBar.visibility = View.GONE
    }
}
