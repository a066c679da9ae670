package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.utils.Callback

/**
 * Invoked by the start-reference-line dialog; it switches the map into stakeout mode.
 */
class ActivityMapOnCreate5Callback(val lambda: ActivityMapOnCreate5) : Callback {
    override fun onCallback(obj: Any?) {
        lambda.activity.enterStakeoutMode()
    }
}
