/*
 * Immutable latitude, longitude and height triple, where data class equality compares all three
 * doubles.
 */
package net.ralnetra.raysurvey.ui.main

data class Position(val lat: Double, val lon: Double, val height: Double)
