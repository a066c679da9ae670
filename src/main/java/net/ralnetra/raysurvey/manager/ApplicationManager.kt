/*
 * Holds app-wide state shared across screens: a menu flag, observable stakeout targets, and a
 * process stop helper.
 */
package net.ralnetra.raysurvey.manager

import androidx.lifecycle.MutableLiveData
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import kotlin.system.exitProcess

object ApplicationManager {

    var showDataListMenu: Boolean = false

    var refLineStakeout = MutableLiveData<ModelMultipoint?>()

    var refPointStakeout = MutableLiveData<ModelPoint?>()

    fun stop(isFinishedApp: Boolean) {
        // Kills the process with status −1 unless isFinishedApp is true.
        System.gc()
        if (!isFinishedApp) {
            exitProcess(-1)
        }
    }
}
