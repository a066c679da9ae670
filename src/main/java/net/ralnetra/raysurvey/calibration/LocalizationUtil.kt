/*
 * Fits a least-squares similarity transform from control points' easting/northing to local x/y,
 * with scale-rotation terms a and b and shifts c and d, and fits a constant height offset from
 * vertical control points. calculate builds two equations per horizontal point, solves the normal
 * equations and derives a rotation angle, a scale, the worst point misfit and vertical error
 * statistics. The conversion helpers reuse stored a, b, c, d: grid to local multiplies by them,
 * and local to grid inverts the 2x2 rotation-scale block. The height helpers add or subtract the
 * stored average height difference.
 */
package net.ralnetra.raysurvey.calibration

import net.ralnetra.raysurvey.storage.database.models.ModelProject
import org.jscience.mathematics.vector.Float64Matrix
import org.jscience.mathematics.vector.Float64Vector
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class LocalizationUtil {

    companion object {
        /**
         * Needs at least two points flagged for horizontal control; with fewer it returns only the
         * NEED_HORIZONTAL_ITEMS status and all numbers left at zero.
         */
        fun calculate(localizationData: Localization.LocalizationData): CalibrationData {
            @Suppress("SpellCheckingInspection")
            val pointsToCalc = localizationData.points.filter { it.useHorizontalControl }
            // Two points give four equations for the four unknowns; a single point would leave CᵀC
            // singular.
            if (pointsToCalc.size > 1) {
                val cVector = mutableListOf<Float64Vector>()
                val tVector = mutableListOf<Float64Vector>()
                val xLocalZero = pointsToCalc.map { it.x }.minOrNull() ?: 0.0
                val yLocalZero = pointsToCalc.map { it.y }.minOrNull() ?: 0.0
                // Each point adds two rows: x = a·E − b·N + c and y = b·E + a·N + d.
                pointsToCalc.forEach {
                    cVector.add(
                        Float64Vector.valueOf(
                            it.easting, -it.northing,
                            1.0, 0.0
                        )
                    )
                    cVector.add(
                        Float64Vector.valueOf(
                            it.northing, it.easting,
                            0.0, 1.0
                        )
                    )
                    tVector.add(Float64Vector.valueOf(it.x - xLocalZero))
                    tVector.add(Float64Vector.valueOf(it.y - yLocalZero))
                }
                val cMatrix = Float64Matrix.valueOf(cVector)

                val tMatrix = Float64Matrix.valueOf(tVector)

                // solution
                val rMatrix = (cMatrix.transpose().times(cMatrix)).pow(-1).times(
                    // times C_transpose Local
                    cMatrix.transpose().times(tMatrix)
                )

                // rMatrix holds (CᵀC)⁻¹Cᵀt, the least-squares solution, with rows 0..3 in the
                // order a, b, c, d.
                val resultA = rMatrix.get(0, 0).toDouble()
                val resultB = rMatrix.get(1, 0).toDouble()
                val resultC = rMatrix.get(2, 0).toDouble() + xLocalZero
                val resultD = rMatrix.get(3, 0).toDouble() + yLocalZero

                // atan of |b/a| gives 0..90 degrees, and the sign tests then place it in the right
                // quadrant. For example, a = −1 and b = 1 give 45, then 180 − 45 = 135. With a = 0
                // and b > 0, b/a is infinite, so atan gives 90 and the first branch also yields
                // 90.
                val alpha = Math.atan(abs(resultB / resultA))
                val calcAlphaDegree = Math.toDegrees(alpha)
                @Suppress("SpellCheckingInspection")
                val alphaDegree = when {
                    (resultA <= 0 && resultB > 0) -> 180 - calcAlphaDegree
                    (resultA < 0 && resultB <= 0) -> 180 + calcAlphaDegree
                    (resultA >= 0 && resultB < 0) -> 360 - calcAlphaDegree
                    else -> calcAlphaDegree
                }

                // Because a = γ·cos α and b = γ·sin α, gamma is the scale factor.
                val gamma = sqrt(resultA.pow(2) + resultB.pow(2))

                // Residuals are taken against the shifted t, which matches because rMatrix was
                // solved against that same shifted t.
                val cr = cMatrix.times(rMatrix)
                val diff = cr.minus(tMatrix)

                val rmsArray = mutableListOf<Double>()
                // Rows come in pairs per point, so rows i and i+1 are one point's x and y
                // residuals. rms1 is that point's planar misfit, and maxRMSE is the largest such
                // misfit.
                for (i in 0 until diff.numberOfRows step 2) {
                    val rms1 = sqrt(diff.get(i, 0).toDouble().pow(2) + diff.get(i + 1, 0).toDouble().pow(2))
                    rmsArray.add(rms1)
                }
                val maxRMSE = rmsArray.maxOrNull() ?: 0.0

                // The vertical set is filtered on its own flag and may be empty; the offset and
                // both vertical statistics then stay 0.0.
                val pointsToCalcVertical = localizationData.points.filter { it.useVerticalControl }

                // The mean of height − z is the offset later stored as averageCmHeight and used by
                // the height helpers.
                val heightDiff = pointsToCalcVertical.map { it.height - it.z }
                val averageHeightDiff = if (heightDiff.isNotEmpty()) heightDiff.average() else 0.0

                // Each entry is the offset minus that point's own difference, so the entries sum
                // to zero.
                val errInCalVertical = pointsToCalcVertical
                    .map { averageHeightDiff - it.height + it.z }
                val maxVertical = errInCalVertical.map { abs(it) }.maxOrNull() ?: 0.0
                val sdVertical = calculateStandardDeviation(errInCalVertical.toDoubleArray())
                return CalibrationData(
                    CalibrationStatus.CALCULATED, resultA, resultB, resultC, resultD, alphaDegree, gamma,
                    maxRMSE, maxVertical, sdVertical, averageHeightDiff
                )
            } else {
                return CalibrationData(CalibrationStatus.NEED_HORIZONTAL_ITEMS)
            }
        }

        /**
         * Population standard deviation, dividing by n rather than n − 1. It returns 0.0 for an
         * empty array.
         */
        private fun calculateStandardDeviation(numArray: DoubleArray): Double {
            var sum = 0.0
            var sd = 0.0

            if (numArray.isNotEmpty()) {
                val mean = numArray.average()
                for (num in numArray.indices) {
                    sum += (numArray[num] - mean).pow(2.0)
                }
                sd = sqrt(sum / numArray.size)
            }
            return sd
        }

        /**
         * Applies the stored transform: a 2x4 coefficient matrix times the 4x1 parameter column.
         * For example, a = 1, b = 0, c = 10 and d = 20 with E = 5, N = 3 give (15, 23).
         */
        fun getLocalEastingAndNorthing(
            easting: Double,
            northing: Double,
            localizationResult: Localization.LocalizationResult
        ): Pair<Double, Double> {
            val ab = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    easting, -northing,
                    1.0, 0.0
                ),
                Float64Vector.valueOf(
                    northing, easting,
                    0.0, 1.0
                )
            )

            val cd = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    localizationResult.resultA
                ),
                Float64Vector.valueOf(
                    localizationResult.resultB
                ),
                Float64Vector.valueOf(
                    localizationResult.resultC
                ),
                Float64Vector.valueOf(
                    localizationResult.resultD
                )
            )

            val other = ab.times(cd)

            return Pair(other.get(0, 0).toDouble(), other.get(1, 0).toDouble())
        }

        /**
         * Builds the same product as getLocalEastingAndNorthing but keeps only row 0, the local x.
         */
        fun getLocalEasting(
            easting: Double,
            northing: Double,
            localizationResult: Localization.LocalizationResult
        ): Double {
            val ab = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    easting, -northing,
                    1.0, 0.0
                ),
                Float64Vector.valueOf(
                    northing, easting,
                    0.0, 1.0
                )
            )

            val cd = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    localizationResult.resultA
                ),
                Float64Vector.valueOf(
                    localizationResult.resultB
                ),
                Float64Vector.valueOf(
                    localizationResult.resultC
                ),
                Float64Vector.valueOf(
                    localizationResult.resultD
                )
            )

            val other = ab.times(cd)

            return other.get(0, 0).toDouble()
        }

        /**
         * Builds the same product but keeps row 1, the local y.
         */
        fun getLocalNorthing(
            easting: Double, northing: Double,
            localizationResult: Localization.LocalizationResult
        ): Double {
            val ab = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    easting, -northing,
                    1.0, 0.0
                ),
                Float64Vector.valueOf(
                    northing, easting,
                    0.0, 1.0
                )
            )

            val cd = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    localizationResult.resultA
                ),
                Float64Vector.valueOf(
                    localizationResult.resultB
                ),
                Float64Vector.valueOf(
                    localizationResult.resultC
                ),
                Float64Vector.valueOf(
                    localizationResult.resultD
                )
            )

            val other = ab.times(cd)

            return other.get(1, 0).toDouble()
        }

        /**
         * Subtracts the stored offset. When the project has no localization result, it returns 0.0
         * rather than the input height.
         */
        fun getLocalHeight(height: Double, modelProjectHeight: ModelProject): Double {
            val localizationResult = modelProjectHeight.localizationResult
            return if (localizationResult != null) {
                height - localizationResult.averageCmHeight
            } else {
                0.0
            }
        }

        /**
         * Adds the stored offset, so it undoes getLocalHeight. It returns 0.0 when no localization
         * result is present.
         */
        fun getUTMHeightFromLocalHeight(height: Double, modelProjectHeight: ModelProject): Double {
            val localizationResult = modelProjectHeight.localizationResult
            return if (localizationResult != null) {
                localizationResult.averageCmHeight + height
            } else {
                0.0
            }
        }

        /**
         * Here the parameters named easting and northing carry local x/y. The function solves [a
         * −b; b a]·(E, N) = (x − c, y − d), whose determinant is a² + b². With a = 1, b = 0, c =
         * 10 and d = 20, the input (15, 23) maps back to (5, 3).
         */
        fun getUTMFromLocalPosition(
            easting: Double,
            northing: Double,
            localizationResult: Localization.LocalizationResult
        ): Pair<Double, Double> {
            val ab = Float64Matrix.valueOf(
                Float64Vector.valueOf(localizationResult.resultA, -localizationResult.resultB),
                Float64Vector.valueOf(localizationResult.resultB, localizationResult.resultA)
            )

            val cd = Float64Matrix.valueOf(
                Float64Vector.valueOf(
                    easting - localizationResult.resultC
                ),
                Float64Vector.valueOf(
                    northing - localizationResult.resultD
                )
            )
            val invertedAB = ab.pow(-1)

            val resultMatrix = invertedAB.times(cd)

            return Pair(resultMatrix.get(0, 0).toDouble(), resultMatrix.get(1, 0).toDouble())
        }
    }

    /**
     * Everything except status defaults to 0.0, which is what the NEED_HORIZONTAL_ITEMS result
     * carries. alpha is in degrees within [0, 360).
     */
    data class CalibrationData(
        val status: CalibrationStatus, val a: Double = 0.0, val b: Double = 0.0, val c: Double = 0.0,
        val d: Double = 0.0, val alpha: Double = 0.0, val gamma: Double = 0.0, val maxRMSE: Double = 0.0,
        val verticalMax: Double = 0.0, val standardDeviation: Double = 0.0, val averageCmHeight: Double = 0.0
    )

    /**
     * CALCULATED is returned only when at least two horizontal control points were available.
     */
    enum class CalibrationStatus {
        NEED_HORIZONTAL_ITEMS, CALCULATED
    }
}
