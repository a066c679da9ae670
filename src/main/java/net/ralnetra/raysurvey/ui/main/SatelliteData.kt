/*
 * Immutable integer counts for gps, gal, glo and bds, with total supplied separately rather than
 * computed.
 */
package net.ralnetra.raysurvey.ui.main

data class SatelliteData(
    val gps: Int,
    val gal: Int,
    val glo: Int,
    val bds: Int,
    val total: Int
)
