/*
 * An empty Fragment with no layout or behaviour of its own.
 */
package net.ralnetra.raysurvey.ui.home

import androidx.fragment.app.Fragment

class BlankFragment : Fragment() {

}
