/*
 * Builds navigation directions for BlankFragment. Its single action, action_nav_data_pop, takes no
 * arguments.
 */
package net.ralnetra.raysurvey.ui.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.ralnetra.raysurvey.R

/**
 * The private constructor means callers go only through the companion factory.
 */
class BlankFragmentDirections private constructor() {
    companion object {
        fun actionNavDataPop(): NavDirections = ActionOnlyNavDirections(
            R.id.action_nav_data_pop
        )
    }
}
