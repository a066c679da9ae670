/*
 * Envelope for each request: numeric code C, JSON payload D and timestamp S in milliseconds; the
 * enum gives names to the codes.
 */
package net.ralnetra.raysurvey.models.requests

data class RequestBody
constructor(
    val C: Int,
    val D: String,
    val S: Long
) {
    enum class Code
    constructor(val code: Int) {
        GET_CONFIG(100),
        LICENSE_UPDATE(101),
        DEVICE_UPDATE(102),
        DEVICE_LOCATION(103),
        OEM_LOG_INFO(104),
        OEM_APPLIED(105),
        UPDATE_STATUS(106),
        DEVICE_LOCATION_SERIAL(108),

        UNKNOWN(0);

        companion object {
            /**
             * Linear scan of values; a number with no match, such as 107, gives UNKNOWN.
             */
            fun getCodeByValue(code: Int): Code {
                values().forEach {
                    if (it.code == code) return it
                }
                return UNKNOWN
            }
        }
    }
}
