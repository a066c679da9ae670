/*
 * Ignores its Boolean argument and hides the progress bar on the UI thread.
 */
package net.ralnetra.raysurvey.activities

class HideProgressBarCallback(val activity: ActivityMap) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.runOnUiThread(HideProgressBarRunnable(this))
    }
}
