/*
 * A single shared no-argument action whose invoke does nothing.
 */
package net.ralnetra.raysurvey.manager.measuring

object StopMeasuringEmpty: () -> Unit {

    override fun invoke() {
    }
}
