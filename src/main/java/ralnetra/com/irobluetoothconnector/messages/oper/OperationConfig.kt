/*
 * Holds either a command status (isStatus true with isSuccess) or a full base or rover
 * configuration (isStatus false). Each constructor builds one of these two forms. The nested enums
 * give the typed values that MsgOperation converts to and from wire codes.
 */
package ralnetra.com.irobluetoothconnector.messages.oper

class OperationConfig {

    //success or error if it doesn't create status.
    var isStatus: Boolean
    /**
     * Only meaningful when isStatus is true; the full-configuration constructor leaves it false.
     */
    var isSuccess:Boolean = false

    var operationMode: OperationMode? = null
    var baseName: String? = null
    var baseID: Int = 0
    var baseLat: Double = 0.0
    var baseLon: Double = 0.0
    var baseH: Double = 0.0
    var antH: Double = 0.0
    var rtcmType: RTCMType? = null
    var linkType: RoverLinkType? = null
    var baseLinkType: BaseLinkType? = null

    /**
     * The configuration fields keep their null or zero defaults in this form.
     */
    constructor(isSuccess: Boolean) {
        isStatus = true
        this.isSuccess = isSuccess
    }

    constructor(operationMode: OperationMode?,
                linkType: RoverLinkType?,
                baseName: String?,
                baseID: Int,
                baseLat: Double,
                baseLon: Double,
                baseH: Double,
                rtcmType: RTCMType?,
                baseLinkType: BaseLinkType?) {
        isStatus = false
        this.operationMode = operationMode
        this.baseName = baseName
        this.baseID = baseID
        this.baseLat = baseLat
        this.baseLon = baseLon
        this.baseH = baseH
        this.rtcmType = rtcmType
        this.linkType = linkType
        this.baseLinkType = baseLinkType
    }

    enum class OperationMode {
        BASE, ROVER
    }

    enum class RoverLinkType {
        NTRIP, RADIO
    }

    enum class BaseLinkType {
        INTERNAL, EXTERNAL
    }

    enum class RTCMType {
        RTCM3_GPS, RTCM3_GPS_GLO, RTCM3_FULL_GNSS, RTCM2, OFF;

        /**
         * For example, RTCM3_GPS_GLO becomes "RTCM3-GPS-GLO".
         */
        val valueName: String
            get() = name.replace("_", "-")
    }

    enum class BaseLogRate constructor(val rate: Int) {
        OFF(0), _1(1), _2(2), _5(5), _10(10), _15(15), _30(30), MAX(3);

        val valueName: String
            get() = if (this == OFF || this == MAX) name else name.substring(1)

        companion object {

            fun createFrom(baseLogRate: Int): BaseLogRate {
                // Maps by rate value, so 3 gives MAX; any unlisted value, such as 4, falls back to
                // OFF.
                when (baseLogRate) {
                    0 -> return OFF
                    1 -> return _1
                    2 -> return _2
                    5 -> return _5
                    10 -> return _10
                    15 -> return _15
                    30 -> return _30
                    3 -> return MAX
                    else -> return OFF
                }
            }
        }
    }
}
