/*
 * Start callback that switches the map activity into stakeout mode, ignoring its argument.
 */
package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.utils.Callback

class RefLineStakeoutStartCallback(val observer: RefLineStakeoutObserver) : Callback {
    override fun onCallback(obj: Any?) {
        observer.activity.enterStakeoutMode()
    }
}
