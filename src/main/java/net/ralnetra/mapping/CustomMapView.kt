/*
 * Lets a wrapper class hand its underlying Android view to layouts.
 */
package net.ralnetra.mapping

import android.view.View

interface CustomMapView {

    val view: View
}
