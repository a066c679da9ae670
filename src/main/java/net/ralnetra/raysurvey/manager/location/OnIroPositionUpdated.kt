/*
 * Callback run on each Iro position change, including going stale.
 */
package net.ralnetra.raysurvey.manager.location

interface OnIroPositionUpdated {
    fun onIroPositionUpdated()
}
