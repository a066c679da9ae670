/*
 * Gives the point-info dialog its data by passing each call through to the project in
 * StorageManager, to MeasureManager or to Prefs, and it keeps no state of its own. Reading the
 * last measurement's attributes goes through Prefs, while clearing them goes through
 * measureManager.config.
 */
package net.ralnetra.raysurvey.ui.dialogs.point

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.HashMap
import javax.inject.Inject
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.Prefs

@HiltViewModel
class PointInfoViewModel @Inject constructor(
    private val measureManager: MeasureManager,
    private val storageManager: StorageManager
) : ViewModel() {
    /**
     * The dialog only checks this list for "code" and "description" to decide which extra rows to
     * show.
     */
    fun customFields(): List<String> {
        return storageManager.project.customFields()
    }

    fun checkPointNameIsExist(pointName: String): Boolean {
        return storageManager.project.checkPointNameIsExist(pointName)
    }

    /**
     * Returns the Prefs map as it is, and the dialog looks up the "code" and "description" keys in
     * it.
     */
    fun getLastMeasureAttrs(): HashMap<String, String> {
        return Prefs.lastMeasureAttrs
    }

    /**
     * @return next point name
     */
    fun getNextPointName(pointClass: PointClass): String {
        return measureManager.getNextPointName(pointClass)
    }

    fun clearLastMeasureAttrs() {
        measureManager.config.clearLastMeasureAttrs()
    }
}
