/*
 * Listener for measuring state changes that receives the whole status in one call, plus a separate
 * signal when auto-stop averaging ends; tiltStat takes the two companion constants.
 */
package net.ralnetra.raysurvey.manager.measuring

interface OnMeasureStatusChanged {
    /**
     * @param measureMode  topographic, average or tilt measuring
     */
    fun onMeasureStatusChanged(
        inMeasuring: Boolean, tiltStat: Int, lineEnable: Boolean, polygonEnable: Boolean, auto: Boolean,
        pName: String, measureMode: MeasuringConfigs.MeasureMode, antHeight: Float
    )

    fun onAutoAverageStop()

    companion object {
        const val TILT_STAT_ACTIVATED = 1
        const val TILT_STAT_DEACTIVATED = 2
    }

}
