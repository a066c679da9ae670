/*
 * Watches the reference line stakeout value. A non-null multipoint opens the start dialog when no
 * toolbox mode is active, or shows a toast asking to close the current operation. In both cases
 * the value is then reset to null.
 */
package net.ralnetra.raysurvey.activities

import androidx.lifecycle.Observer
import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.GeneralMessages

/**
 * Reference Line Stakeout operation
 */
class RefLineStakeoutObserver(val activity: ActivityMap) : Observer<ModelMultipoint?> {
    override fun onChanged(modelMultipoint: ModelMultipoint?) {
        modelMultipoint?.let { multipoint ->
            if (activity.toolboxMode == ActivityMap.ToolboxMode.NONE) {
                activity.mStakeoutManager.showStartRefLineDialog(
                    multipoint,
                    RefLineStakeoutStartCallback(this)
                )
            } else {
                GeneralMessages.toastShort(
                    activity,
                    R.string.close_operation_first,
                    Toasty.Type.INFO
                )
            }
            // Resetting consumes the request so it does not fire again; the resulting null
            // notification is ignored by the let block.
            activity.mAppManager.refLineStakeout.value = null
        }
    }

}
