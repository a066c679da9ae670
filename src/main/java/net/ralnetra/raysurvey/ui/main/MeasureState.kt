/*
 * Process-wide holder for the next point's name, code and description; reset clears only these,
 * leaving lastPointName, which is read from Prefs when the object is initialised, untouched.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.utils.Prefs

object MeasureState {
    var newPointName: String? = null
    var newCode: String? = null
    var newDescription: String? = null

    var lastPointName: String? = Prefs.getString("LAST_POINT_NAME")

    fun reset(){
        newPointName = null
        newCode = null
        newDescription = null
    }
}
