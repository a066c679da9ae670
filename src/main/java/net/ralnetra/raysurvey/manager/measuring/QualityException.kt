/*
 * Exception thrown when a measured point breaks a quality limit, carrying each limit next to the
 * measured value.
 */
package net.ralnetra.raysurvey.manager.measuring

data class QualityException(
    val minNumberPoints: Int,
    val numberPoints: Int,
    val maxHdop: Float,
    val hdop: Float,
    val maxVdop: Float,
    val vdop: Float,
    val maxPdop: Float,
    val pdop: Float,
    val maxHrms: Float,
    val hrms: Float,
    val maxVrms: Float,
    val vrms: Float,
    val maxAge: Int,
    val age: Int
) : RuntimeException()
