package net.ralnetra.raysurvey.activities

import android.view.View

/**
 * Hides the map progress bar; OnMapDataLoaded posts it to the UI thread.
 */
class OnMapDataLoadedRunnable(val listener: OnMapDataLoaded) : Runnable {
    override fun run() {
        listener.activity.binding.progressBar.visibility = View.GONE
    }
}
