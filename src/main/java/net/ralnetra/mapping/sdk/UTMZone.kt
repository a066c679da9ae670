/*
 * Tables the coordinate references the code knows. Each entry holds a wkid, a display title, a UTM
 * zone number and a compact id, and the companion maps between these fields. Every lookup scans
 * values() in declaration order; on no match it returns the corresponding field of WGS84 rather
 * than throwing or returning null. findIdByUTM and findWKIdByUTM compute an id from latitude and
 * longitude with the same formula, and that id is the bridge from a position to its wkid.
 */
package net.ralnetra.mapping.sdk

import kotlin.math.floor

/**
 * wkid, title and id are distinct across all entries, so lookups keyed on them match at most one
 * entry. zone repeats between the N and S entries.
 */
enum class UTMZone(val wkid: Int, val title: String, val zone: Int, val id: Int) {
    /**
     * WGS84 supplies the fallback value (4326, "WGS84", zone 0, id 0) for every companion lookup
     * that finds no match.
     */
    WGS84(4326, "WGS84", 0, 0),
    LOCAL(-1, "LOCAL", -1, -1),

    /**
     * North entries follow wkid = 32600 + zone and id = zone, so UTM39 is 32639 with id 39.
     */
    UTM01(32601, "UTM 1N", 1, 1),
    UTM02(32602, "UTM 2N", 2, 2),
    UTM03(32603, "UTM 3N", 3, 3),
    UTM04(32604, "UTM 4N", 4, 4),
    UTM05(32605, "UTM 5N", 5, 5),
    UTM06(32606, "UTM 6N", 6, 6),
    UTM07(32607, "UTM 7N", 7, 7),
    UTM08(32608, "UTM 8N", 8, 8),
    UTM09(32609, "UTM 9N", 9, 9),
    UTM10(32610, "UTM 10N", 10, 10),
    UTM11(32611, "UTM 11N", 11, 11),
    UTM12(32612, "UTM 12N", 12, 12),
    UTM13(32613, "UTM 13N", 13, 13),
    UTM14(32614, "UTM 14N", 14, 14),
    UTM15(32615, "UTM 15N", 15, 15),
    UTM16(32616, "UTM 16N", 16, 16),
    UTM17(32617, "UTM 17N", 17, 17),
    UTM18(32618, "UTM 18N", 18, 18),
    UTM19(32619, "UTM 19N", 19, 19),
    UTM20(32620, "UTM 20N", 20, 20),
    UTM21(32621, "UTM 21N", 21, 21),
    UTM22(32622, "UTM 22N", 22, 22),
    UTM23(32623, "UTM 23N", 23, 23),
    UTM24(32624, "UTM 24N", 24, 24),
    UTM25(32625, "UTM 25N", 25, 25),
    UTM26(32626, "UTM 26N", 26, 26),
    UTM27(32627, "UTM 27N", 27, 27),
    UTM28(32628, "UTM 28N", 28, 28),
    UTM29(32629, "UTM 29N", 29, 29),
    UTM30(32630, "UTM 30N", 30, 30),
    UTM31(32631, "UTM 31N", 31, 31),
    UTM32(32632, "UTM 32N", 32, 32),
    UTM33(32633, "UTM 33N", 33, 33),
    UTM34(32634, "UTM 34N", 34, 34),
    UTM35(32635, "UTM 35N", 35, 35),
    UTM36(32636, "UTM 36N", 36, 36),
    UTM37(32637, "UTM 37N", 37, 37),
    UTM38(32638, "UTM 38N", 38, 38),
    UTM39(32639, "UTM 39N", 39, 39),
    UTM40(32640, "UTM 40N", 40, 40),
    UTM41(32641, "UTM 41N", 41, 41),
    UTM42(32642, "UTM 42N", 42, 42),
    UTM43(32643, "UTM 43N", 43, 43),
    UTM44(32644, "UTM 44N", 44, 44),
    UTM45(32645, "UTM 45N", 45, 45),
    UTM46(32646, "UTM 46N", 46, 46),
    UTM47(32647, "UTM 47N", 47, 47),
    UTM48(32648, "UTM 48N", 48, 48),
    UTM49(32649, "UTM 49N", 49, 49),
    UTM50(32650, "UTM 50N", 50, 50),
    UTM51(32651, "UTM 51N", 51, 51),
    UTM52(32652, "UTM 52N", 52, 52),
    UTM53(32653, "UTM 53N", 53, 53),
    UTM54(32654, "UTM 54N", 54, 54),
    UTM55(32655, "UTM 55N", 55, 55),
    UTM56(32656, "UTM 56N", 56, 56),
    UTM57(32657, "UTM 57N", 57, 57),
    UTM58(32658, "UTM 58N", 58, 58),
    UTM59(32659, "UTM 59N", 59, 59),
    UTM60(32660, "UTM 60N", 60, 60),
    /**
     * South entries follow wkid = 32700 + zone and id = zone + 60, so UTM99 is 32739, zone 39, id
     * 99. The zone number alone does not tell the hemisphere.
     */
    UTM61(32701, "UTM 1S", 1, 61),
    UTM62(32702, "UTM 2S", 2, 62),
    UTM63(32703, "UTM 3S", 3, 63),
    UTM64(32704, "UTM 4S", 4, 64),
    UTM65(32705, "UTM 5S", 5, 65),
    UTM66(32706, "UTM 6S", 6, 66),
    UTM67(32707, "UTM 7S", 7, 67),
    UTM68(32708, "UTM 8S", 8, 68),
    UTM69(32709, "UTM 9S", 9, 69),
    UTM70(32710, "UTM 10S", 10, 70),
    UTM71(32711, "UTM 11S", 11, 71),
    UTM72(32712, "UTM 12S", 12, 72),
    UTM73(32713, "UTM 13S", 13, 73),
    UTM74(32714, "UTM 14S", 14, 74),
    UTM75(32715, "UTM 15S", 15, 75),
    UTM76(32716, "UTM 16S", 16, 76),
    UTM77(32717, "UTM 17S", 17, 77),
    UTM78(32718, "UTM 18S", 18, 78),
    UTM79(32719, "UTM 19S", 19, 79),
    UTM80(32720, "UTM 20S", 20, 80),
    UTM81(32721, "UTM 21S", 21, 81),
    UTM82(32722, "UTM 22S", 22, 82),
    UTM83(32723, "UTM 23S", 23, 83),
    UTM84(32724, "UTM 24S", 24, 84),
    UTM85(32725, "UTM 25S", 25, 85),
    UTM86(32726, "UTM 26S", 26, 86),
    UTM87(32727, "UTM 27S", 27, 87),
    UTM88(32728, "UTM 28S", 28, 88),
    UTM89(32729, "UTM 29S", 29, 89),
    UTM90(32730, "UTM 30S", 30, 90),
    UTM91(32731, "UTM 31S", 31, 91),
    UTM92(32732, "UTM 32S", 32, 92),
    UTM93(32733, "UTM 33S", 33, 93),
    UTM94(32734, "UTM 34S", 34, 94),
    UTM95(32735, "UTM 35S", 35, 95),
    UTM96(32736, "UTM 36S", 36, 96),
    UTM97(32737, "UTM 37S", 37, 97),
    UTM98(32738, "UTM 38S", 38, 98),
    UTM99(32739, "UTM 39S", 39, 99),
    UTM100(32740, "UTM 40S", 40, 100),
    UTM101(32741, "UTM 41S", 41, 101),
    UTM102(32742, "UTM 42S", 42, 102),
    UTM103(32743, "UTM 43S", 43, 103),
    UTM104(32744, "UTM 44S", 44, 104),
    UTM105(32745, "UTM 45S", 45, 105),
    UTM106(32746, "UTM 46S", 46, 106),
    UTM107(32747, "UTM 47S", 47, 107),
    UTM108(32748, "UTM 48S", 48, 108),
    UTM109(32749, "UTM 49S", 49, 109),
    UTM110(32750, "UTM 50S", 50, 110),
    UTM111(32751, "UTM 51S", 51, 111),
    UTM112(32752, "UTM 52S", 52, 112),
    UTM113(32753, "UTM 53S", 53, 113),
    UTM114(32754, "UTM 54S", 54, 114),
    UTM115(32755, "UTM 55S", 55, 115),
    UTM116(32756, "UTM 56S", 56, 116),
    UTM117(32757, "UTM 57S", 57, 117),
    UTM118(32758, "UTM 58S", 58, 118),
    UTM119(32759, "UTM 59S", 59, 119),
    UTM120(32760, "UTM 60S", 60, 120),

    /**
     * UTM and WEB_MERCATOR, like LOCAL, use negative zone and id values. These lie outside the ids
     * 1..120 that the position formula gives for longitudes from -180 to 180.
     */
    UTM(-2, "UTM", -2, -2),
    WEB_MERCATOR(3857, "Web Mercator", -3, -3),
    ;

    companion object {

        /**
         * The match is on the exact, case-sensitive title, and the result is the wkid. "UTM 39N"
         * gives 32639, while "utm 39n" or an unknown title gives 4326.
         */
        fun findIdByTitle(title: String): Int {
            return values().firstOrNull { it.title == title }?.wkid ?: WGS84.wkid
        }

        /**
         * Maps a wkid to its zone number. 32739 gives 39, LOCAL's -1 gives -1, and an unknown wkid
         * gives 0.
         */
        fun findZoneByUtmWKId(id: Int): Int {
            return values().firstOrNull { it.wkid == id }?.zone ?: WGS84.zone
        }

        /**
         * Maps a wkid to its id. 32739 gives 99, 3857 gives -3, and an unknown wkid gives 0.
         */
        fun findIdByWKId(wkid: Int): Int {
            return values().firstOrNull { it.wkid == wkid }?.id ?: WGS84.id
        }

        /**
         * Maps an id to its zone number. 99 gives 39, and an id with no entry gives 0.
         */
        fun findZoneById(id: Int): Int {
            return values().firstOrNull { it.id == id }?.zone ?: WGS84.zone
        }

        /**
         * Example: lat 35.7, lon 51.4 gives floor(8.57)+31 = 39; lat -10 gives 99. Latitude 0
         * counts as north. Longitude 180 is the meridian of -180 and gives zone 1. The result is
         * not checked against the entries.
         */
        fun findIdByUTM(lat: Double, lon: Double): Int {
            // floor rather than truncation sends negative longitudes west. lon -0.5 gives
            // floor(-0.083) = -1, then 30, while truncation would have given 31.
            var zone = floor(lon / 6).toInt() + 31
            if (zone == 61) zone = 1
            if (lat < 0) {
                zone += 60
            }
            return zone
        }

        /**
         * Computes the same id as findIdByUTM, so the two must stay in step. It then returns that
         * entry's wkid. lat 35.7, lon 51.4 gives id 39 and wkid 32639; lat -10 with the same lon
         * gives id 99 and wkid 32739.
         */
        fun findWKIdByUTM(lat: Double, lon: Double): Int {
            var zone = floor(lon / 6).toInt() + 31
            if (zone == 61) zone = 1
            if (lat < 0) {
                zone += 60
            }
            // A computed id with no entry, such as 62 from lon 186, yields 4326.
            return values().firstOrNull { it.id == zone }?.wkid ?: WGS84.wkid
        }

        /**
         * Maps a wkid to its title. 32639 gives "UTM 39N", and an unknown wkid gives "WGS84".
         */
        fun findZoneTitleByUtmWKId(id: Int): String {
            return values().firstOrNull { it.wkid == id }?.title ?: WGS84.title
        }
    }
}
