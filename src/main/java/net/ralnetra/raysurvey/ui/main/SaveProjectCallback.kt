/*
 * Handles the result of a project save: it shows a short success toast only when saved. It then
 * always sends a local broadcast carrying the current spatial reference name.
 */
package net.ralnetra.raysurvey.ui.main

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.toastShort

internal class SaveProjectCallback(private val map: ActivityMap) : (ModelProject, Boolean) -> Unit {
    override fun invoke(project: ModelProject, saved: Boolean) {
        if (saved) {
            map.toastShort(R.string.saved, Toasty.Type.SUCCESS)
        }
        // This broadcast is sent even when the save failed, so receivers refresh either way.
        LocalBroadcastManager.getInstance(map)
            .sendBroadcast(Intent("UPDATE-SPATIAL").apply {
                putExtra("name", map.viewModel.spatialReference)
            })
    }
}
