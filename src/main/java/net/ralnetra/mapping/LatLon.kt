/*
 * Coordinate pair stored y first; fromXY takes x first and leaves alt at 0.0.
 */
package net.ralnetra.mapping

data class LatLon(val y: Double,
                  val x: Double,
                  val alt: Double = 0.0) {
    companion object {
        fun fromXY(x: Double, y: Double) = LatLon(y, x)
    }
}
