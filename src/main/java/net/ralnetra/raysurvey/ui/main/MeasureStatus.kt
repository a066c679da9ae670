/*
 * Immutable snapshot of measuring state, tilt status, line and polygon options, auto flag, point
 * name and measure mode.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs

data class MeasureStatus(
    val inMeasuring: Boolean,
    val tiltStat: Int, val lineEnable: Boolean, val polygonEnable: Boolean, val auto: Boolean, val pointName: String,
    val measureMode: MeasuringConfigs.MeasureMode
)
