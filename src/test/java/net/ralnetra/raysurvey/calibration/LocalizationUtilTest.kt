/*
 * Checks LocalizationUtil.calculate against pairs built from a known rotation, scale and shift,
 * together with the forward and inverse mappings and the average height offset. pairs() applies x
 * = a·e − b·n + c and y = b·e + a·n + d with a = s·cos θ and b = s·sin θ, so calculate should
 * recover θ as alpha and s as gamma.
 */
package net.ralnetra.raysurvey.calibration

import kotlin.math.cos
import kotlin.math.sin
import net.ralnetra.raysurvey.calibration.Localization.HeightMethod
import net.ralnetra.raysurvey.calibration.Localization.LocalizationData
import net.ralnetra.raysurvey.calibration.Localization.LocalizationResult
import net.ralnetra.raysurvey.calibration.Localization.PointItem
import net.ralnetra.raysurvey.calibration.LocalizationUtil.CalibrationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The site calibration fit: local = scale·rotation·grid + shift, and the heights' mean offset. */
class LocalizationUtilTest {
    private val grid = listOf(535196.782 to 3949546.789, 535286.910 to 3949635.875, 535377.743 to 3949547.507)

    /** Grid points with their local coordinates under a known similarity transform. */
    private fun pairs(degrees: Double, scale: Double = 1.0002, c: Double = 1000.0, d: Double = 2000.0) = grid.mapIndexed { i, (e, n) ->
        val a = scale * cos(Math.toRadians(degrees))
        val b = scale * sin(Math.toRadians(degrees))
        PointItem("P$i", n, e, 1200.0 + i, a * e - b * n + c, b * e + a * n + d, 1190.0 + i, true, true, -1)
    }

    @Test
    fun fitsKnownPairsAndMapsBothWays() {
        // Both control flags are off, so this point must not pull the fit away from the exact
        // pairs.
        val wrong = PointItem("X", 3949600.0, 535300.0, 0.0, 0.0, 0.0, 0.0, false, false, -1)
        val r = LocalizationUtil.calculate(LocalizationData(pairs(30.0) + wrong))
        assertEquals(CalibrationStatus.CALCULATED, r.status)
        assertEquals(30.0, r.alpha, 1e-4)
        assertEquals(1.0002, r.gamma, 1e-6)
        // The pairs fit exactly, so the largest residual must stay under a millimetre.
        assertTrue("residual ${r.maxRMSE}", r.maxRMSE < 1e-3)
        // Only a, b, c and d are needed to map grid to local and back.
        val result = LocalizationResult(null, null, r.a, r.b, r.c, r.d)
        for (p in pairs(30.0)) {
            val (x, y) = LocalizationUtil.getLocalEastingAndNorthing(p.easting, p.northing, result)
            assertEquals(p.x, x, 1e-3)
            assertEquals(p.y, y, 1e-3)
            val (e, n) = LocalizationUtil.getUTMFromLocalPosition(x, y, result)
            assertEquals(p.easting, e, 1e-3)
            assertEquals(p.northing, n, 1e-3)
        }
    }

    @Test
    fun rotationIsReportedInItsQuadrant() {
        // Each of these angles has a negative sine, a negative cosine or both, so alpha must take
        // the signs of both into account.
        for (degrees in listOf(150.0, 210.0, 330.0))
            assertEquals(degrees, LocalizationUtil.calculate(LocalizationData(pairs(degrees))).alpha, 1e-4)
    }

    @Test
    fun oneHorizontalPointIsNotEnough() {
        // Only the first pair is flagged for horizontal control, so the fit reports that more
        // horizontal points are needed.
        val points = pairs(30.0).mapIndexed { i, p -> p.copy(useHorizontalControl = i == 0) }
        assertEquals(CalibrationStatus.NEED_HORIZONTAL_ITEMS, LocalizationUtil.calculate(LocalizationData(points)).status)
    }

    @Test
    fun heightOffsetIsTheMeanOfTheVerticalPoints() {
        // height - z: 10.0, 10.2, 9.8 and, left out of the vertical fit, 50.
        val points = pairs(30.0).zip(listOf(0.0, 0.2, -0.2)) { p, dz -> p.copy(height = p.z + 10.0 + dz) } +
                pairs(30.0)[0].copy(name = "V", height = 1240.0, useHorizontalControl = false, useVerticalControl = false)
        val r = LocalizationUtil.calculate(LocalizationData(points, heightMethod = HeightMethod.AVERAGE))
        assertEquals(10.0, r.averageCmHeight, 1e-9)
        assertEquals(0.2, r.verticalMax, 1e-9)
        // Worked numbers: the offsets 10.0, 10.2 and 9.8 have mean 10 and largest deviation 0.2;
        // the squared deviations sum to 0.04 + 0 + 0.04 = 0.08, divided by 3, giving about 0.163.
        // V is not counted because its vertical flag is off.
        assertEquals(Math.sqrt(0.08 / 3), r.standardDeviation, 1e-9)
    }
}
