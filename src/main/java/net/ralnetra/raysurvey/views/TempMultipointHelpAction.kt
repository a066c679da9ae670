/*
 * Opens help that matches the multipoint's type. Type 0 opens the polyline page when there are
 * more than two points and the line page otherwise. Type 1 opens the area page, and any other type
 * opens nothing.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.utils.startHelpActivity

internal class TempMultipointHelpAction(private val modelMultipoint: ModelMultipoint,
                                        private val context: Context) :
        () -> Unit {
    override fun invoke() {
        when (modelMultipoint.type) {
            0 -> { // line or polyline
                // With exactly 2 points the line page opens; with 3 points the polyline page
                // opens.
                if (modelMultipoint.points.size > 2)
                    startHelpActivity(context, "help-add-polyline")
                else
                    startHelpActivity(context, "help-add-line")
            }
            1 -> { // area
                startHelpActivity(context, "help-add-area")
            }
        }
    }
}
