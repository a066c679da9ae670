/*
 * Wraps a received baseline so the map screen's baseline-change alert can be shown later as a
 * no-argument action.
 */
package net.ralnetra.raysurvey.ui.main

import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

internal class BaselineChangeAlertAction(private val activity: ActivityMap, private val baseline: MsgBaseline) : () -> Unit {
    override fun invoke() {
        activity.showBaseLineChangeAlert(baseline)
    }
}
