/*
 * Immutable pair of Float hrms and vrms values, where data class equality compares both.
 */
package net.ralnetra.raysurvey.ui.main

data class SigmaData(
    val hrms: Float,
    val vrms: Float
)
