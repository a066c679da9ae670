/*
 * Maps each point class to a numeric index and a text label. Both lookups scan every constant and
 * fall back to UNKNOWN. createByLabel matches the label, not the constant name, so
 * "MEASURE_STAKEOUT" gives UNKNOWN while "STAKEOUT" gives MEASURE_STAKEOUT.
 */
package net.ralnetra.raysurvey.manager.measuring

enum class PointClass(val index: Int, val label: String) {
    UNKNOWN(0, "UNKNOWN"),
    MANUAL(1, "MANUAL"),
    MEASURE(2, "MEASURE"),
    MEASURE_STAKEOUT(3, "STAKEOUT"),
    COGO(4, "COGO"),
    AUTO(5, "AUTO"),
    IMPORT(6, "IMPORT"),
    INVALID(7, "INVALID"),
    COGO_AUXILIARY(8, "COGO_AUX"),
    BASE_LOCATION(9, "BASE"),
    ARC(10, "ARC"),
    CIRCLE(11, "CIRCLE"),
    RECTANGLE(12, "RECTANGLE");


    companion object {
        fun createByIndex(i: Int): PointClass {
            for (pc in values()) {
                if (i == pc.index)
                    return pc
            }
            return UNKNOWN
        }

        fun createByLabel(name: String): PointClass {
            for (pc in values()) {
                if (name == pc.label)
                    return pc
            }
            return UNKNOWN
        }
    }
}
