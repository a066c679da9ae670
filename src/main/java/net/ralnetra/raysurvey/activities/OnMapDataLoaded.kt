/*
 * Ignores its Boolean argument and runs OnMapDataLoadedRunnable on the UI thread.
 */
package net.ralnetra.raysurvey.activities

class OnMapDataLoaded(val activity: ActivityMap) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.runOnUiThread(OnMapDataLoadedRunnable(this))
    }

}
