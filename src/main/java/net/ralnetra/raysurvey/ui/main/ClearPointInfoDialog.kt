/*
 * Drops the activity's reference to the point info dialog fragment.
 */
package net.ralnetra.raysurvey.ui.main

internal class ClearPointInfoDialog(private val activity: ActivityMap): () -> Unit {
    override fun invoke() {
        activity.pointInfoDialogFragment = null
    }
}
