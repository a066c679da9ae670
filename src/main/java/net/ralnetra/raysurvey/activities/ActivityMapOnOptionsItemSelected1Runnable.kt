package net.ralnetra.raysurvey.activities

import android.view.View

class ActivityMapOnOptionsItemSelected1Runnable(val lambda: ActivityMapOnOptionsItemSelected1) :
    Runnable {
    /**
     * Views must be touched on the UI thread, so this runs via runOnUiThread.
     */
    override fun run() {
        lambda.activity.binding.progressBar.visibility = View.GONE
    }
}
