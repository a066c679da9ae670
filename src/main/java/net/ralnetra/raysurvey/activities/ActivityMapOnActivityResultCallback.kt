/*
 * Hides the map's progress bar on the UI thread when a result arrives, whatever the Boolean value.
 */
package net.ralnetra.raysurvey.activities

import android.view.View

internal class ActivityMapOnActivityResultCallback(private val map: ActivityMap) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        map.runOnUiThread {
            map.binding.progressBar.visibility = View.GONE
        }
    }
}
