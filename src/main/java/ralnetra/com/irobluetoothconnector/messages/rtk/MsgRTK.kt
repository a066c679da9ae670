/*
 * Parses a UTF-8 status text line received over Bluetooth into navigation mode, correction type,
 * distance, accuracy status and satellite system fields. The constructor only decodes the bytes.
 * parse must run before the properties are filled, and getNavModeID reads navModeName and, for
 * "fix", accStat.
 */
package ralnetra.com.irobluetoothconnector.messages.rtk

class MsgRTK(bytes: ByteArray) {

    /// Bluetooth input
    private val rtkStat = String(bytes, Charsets.UTF_8)
    var navModeName: String? = null
        private set
    var correctionType: String? = null
        private set
    var distance: Double = 0.0
        private set
    var accStat: String? = null
        private set
    var systemsUsed: String? = null
        private set
    var systemsNum: String? = null
        private set
    var systemsSNR: String? = null
        private set

    /// Getter
    fun getNavModeID(): Int {
        return when {
            navModeName.equals("no", true) ->
                0
            navModeName.equals("aut", true) ->
                1
            navModeName.equals("dif", true) ->
                2
            navModeName.equals("flt", true) ->
                4
            navModeName.equals("fix", true) -> {
                if (!isActualFix()) {
                    5
                } else {
                    6
                }
            }
            else -> {
                0
            }
        }
    }

    private fun isActualFix(): Boolean {
        // Treats the last character of accStat as a digit and tests bit 4. A final "0" gives 0, so
        // the result is true (ID 6); a final "4" gives 4, so false (ID 5).
        return 0 == ((accStat!![accStat!!.length - 1] - '0') and 0b100)
    }

    /**
     * The text is split at each run of "(," or ",)". Pieces 1 to 3 fill the systems fields, and
     * piece 0 is split on commas for fields 2, 3 and 6. A missing piece or a non-numeric distance
     * is caught and returns null, keeping any fields already set.
     */
    fun parse(): MsgRTK? {
        try {
            //(,"RTK","LB","none",19,0,0.000,"0.11","11.16",30,22,14,,,24,61),"548k",97440,2.1966,96,30.0,SM,1,0,0,3,816,25155,0,13.37%,0.1006,64,64,0<>
            val systemsStatus = rtkStat.split("(\\(,|,\\))+".toRegex())
            systemsUsed = systemsStatus[1]
            systemsNum = systemsStatus[2]
            systemsSNR = systemsStatus[3]
            val dataStatus = systemsStatus[0].split(",".toRegex())
            navModeName = dataStatus[2]
            correctionType = dataStatus[3]
            distance = dataStatus[6].toDouble()
            val accStatus = rtkStat.split(",".toRegex())
            // accStat is the second-to-last comma-separated field of the whole text.
            accStat = accStatus[accStatus.size - 2]
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return this
    }
}
