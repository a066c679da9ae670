/*
 * Holds positioning quality limits, rounds some of them when they are assigned, checks a measured
 * point against them and saves them to SharedPreferences. fromSharedPref builds an instance, using
 * defaults for missing keys, and storeToSharedPref writes it back under the same keys. assertValid
 * throws QualityException when checking is on and any enabled limit is broken. A limit of zero
 * turns its own check off.
 */
package net.ralnetra.raysurvey.manager.measuring

import android.content.SharedPreferences
import kotlin.math.roundToInt
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

class QualityValues(
    maxHrms: Float, maxVrms: Float, maxHdop: Float, maxVdop: Float,
    maxPdop: Float, minPointsCount: Int, check: Boolean, maxAge: Int
) {

    /**
     * Kept to three decimals: 0.0504 becomes 50.4, rounds to 50, and is stored as 0.05.
     */
    var maxHrms: Float = 0f
        set(value) {
            field = (value * 1000).roundToInt() / 1000f
        }
    var maxVrms: Float = 0f
        set(value) {
            field = (value * 1000).roundToInt() / 1000f
        }
    /**
     * Kept to one decimal: 6.04 becomes 60.4, rounds to 60, and is stored as 6.0; maxPdop below is
     * stored unrounded.
     */
    var maxHdop: Float = 0f
        set(value) {
            field = (value * 10).roundToInt() / 10f
        }
    var maxVdop: Float = 0f
        set(value) {
            field = (value * 10).roundToInt() / 10f
        }
    var maxPdop: Float = 0f
    var minPointsCount = 0
    var maxAge = 0
    var check = false
        set(value) {
            field = value
        }

    /**
     * These assignments go through the setters after the field initializers have run, which is
     * what applies the rounding to constructor arguments.
     */
    init {
        this.maxHrms = maxHrms
        this.maxVrms = maxVrms
        this.maxHdop = maxHdop
        this.maxVdop = maxVdop
        this.maxPdop = maxPdop
        this.minPointsCount = minPointsCount
        this.maxAge = maxAge
        this.check = check
    }

    fun shouldCheck() = check

    /**
     * Does nothing while check is false, and a count of -1 skips the point-count test. Tests run
     * in order and the first failure throws, so later limits are not evaluated.
     */
    fun assertValid(point: ModelPoint, count: Int) {
        if (shouldCheck()) {
            if (minPointsCount != 0 && count != -1 && count < minPointsCount)
                throwQualityException(this, point, count)
            if (maxHdop != 0f && point.hdop > maxHdop)
                throwQualityException(this, point, count)
            if (maxVdop != 0f && (point.vdop > maxVdop))
                throwQualityException(this, point, count)
            if (maxPdop != 0f && point.pdop > maxPdop)
                throwQualityException(this, point, count)
            if (maxHrms != 0f && point.hrms > maxHrms)
                throwQualityException(this, point, count)
            if (maxVrms != 0f && point.vrms > maxVrms)
                throwQualityException(this, point, count)
            // An age of 0 fails even when maxAge is 0, so a point with age 0 never passes while
            // checking is on.
            if ((maxAge != 0 && point.age > maxAge) || point.age == 0)
                throwQualityException(this, point, count)
        }
    }

    /**
     * The exception holds every limit and measured value, not only the one that failed, so callers
     * must compare the fields to find the cause.
     */
    private fun throwQualityException(
        qualityValues: QualityValues, avgPoint: ModelPoint, count: Int
    ): Nothing {
        throw QualityException(
            qualityValues.minPointsCount, count, qualityValues.maxHdop, avgPoint.hdop,
            qualityValues.maxVdop, avgPoint.vdop, qualityValues.maxPdop, avgPoint.pdop,
            qualityValues.maxHrms, avgPoint.hrms, qualityValues.maxVrms, avgPoint.vrms,
            qualityValues.maxAge, avgPoint.age
        )
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously; the
     * keys match the ones read by fromSharedPref.
     */
    fun storeToSharedPref(pref: SharedPreferences) {
        val edit = pref.edit()
        edit.putFloat(MAX_HRMS, maxHrms)
        edit.putFloat(MAX_VRMS, maxVrms)
        edit.putFloat(MAX_HDOP, maxHdop)
        edit.putFloat(MAX_VDOP, maxVdop)
        edit.putFloat(MAX_PDOP, maxPdop)
        edit.putInt(MIN_POINTS_COUNT, minPointsCount)
        edit.putBoolean(CHECK, check)
        edit.putInt(MAX_AGE, maxAge)
        edit.apply()
    }

    companion object {
        private const val MAX_HRMS = "MAX_HRMS"
        private const val MAX_VRMS = "MAX_VRMS"
        private const val MAX_HDOP = "MAX_HDOP"
        private const val MAX_VDOP = "MAX_VDOP"
        private const val MAX_PDOP = "MAX_PDOP"
        private const val MIN_POINTS_COUNT = "MIN_POINTS_COUNT"
        private const val CHECK = "CHECK"
        private const val MAX_AGE = "MAX_AGE"

        /**
         * With no stored keys, maxHrms is 0.05 and at least 10 points are required, but check
         * defaults to false, so assertValid lets every point through.
         */
        fun fromSharedPref(pref: SharedPreferences): QualityValues {
            return QualityValues(
                pref.getFloat(MAX_HRMS, 0.05f), pref.getFloat(MAX_VRMS, 0.1f),
                pref.getFloat(MAX_HDOP, 6f), pref.getFloat(MAX_VDOP, 10f),
                pref.getFloat(MAX_PDOP, 4f), pref.getInt(MIN_POINTS_COUNT, 10),
                pref.getBoolean(CHECK, false), pref.getInt(MAX_AGE, 3)
            )
        }
    }
}
