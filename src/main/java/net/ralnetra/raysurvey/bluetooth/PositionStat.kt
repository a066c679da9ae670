/*
 * Mutable per-fix quality figures. reset zeroes every field in place, and clone returns an
 * independent copy.
 */
package net.ralnetra.raysurvey.bluetooth

data class PositionStat(
    var age: Int,
    var satelliteUsed: Int,
    var epoch: Int,
    var hrms: Float,
    var vrms: Float
) {
    fun reset() {
        age = 0
        satelliteUsed = 0
        epoch = 0
        hrms = 0f
        vrms = 0f
    }

    fun clone(): PositionStat = copy()
}
