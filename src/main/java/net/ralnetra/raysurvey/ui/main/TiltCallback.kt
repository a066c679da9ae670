/*
 * Function object that forwards each tilt value unchanged to onTilt.
 */
package net.ralnetra.raysurvey.ui.main

internal class TiltCallback(private val onTilt: (Double) -> Unit) : (Double) -> Unit {
    override fun invoke(d: Double) {
        onTilt(d)
    }
}
