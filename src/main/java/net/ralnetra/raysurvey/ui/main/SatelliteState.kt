/*
 * Immutable integer snapshot of satellites used and tracked, age of differential and navigation
 * mode value.
 */
package net.ralnetra.raysurvey.ui.main

data class SatelliteState(val numSatsUsed: Int, val numSatsTracked: Int, val ageOfDiff: Int, val navMode: Int)
