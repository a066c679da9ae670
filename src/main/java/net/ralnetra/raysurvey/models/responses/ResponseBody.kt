/*
 * Decodes the outer envelope of a server reply. The integer C selects which payload type the JSON
 * string D holds, and S tells success or failure. getStatus and getModel turn those integers into
 * enum values by linear lookup, falling back to UNKNOWN for unlisted numbers. getModel parses D
 * with Gson only for the config, license and firmware codes.
 */
package net.ralnetra.raysurvey.models.responses

import com.google.gson.Gson

// Field names match the JSON keys read by Gson: C = code, S = status, D = data
data class ResponseBody(private val C: Int, private val S: Int, private val D: String) {
    enum class Code(val code: Int) {
        GET_CONFIG(100),
        LICENSE_UPDATE(101),
        DEVICE_UPDATE(102),
        DEVICE_LOCATION(103),
        OEM_LOG_INFO(104),
        OEM_APPLIED(105),
        UPDATE_STATUS(106),
        GENERAL(107),
        DEVICE_LOCATION_BY_SERIAL(108),
        UNKNOWN(0);

        companion object {
            /**
             * Scans every constant, e.g. 105 gives OEM_APPLIED and 999 gives UNKNOWN.
             */
            fun getCodeByValue(code: Int): Code { //static method
                for (enumVal in values()) {
                    if (code == enumVal.code) {
                        return enumVal
                    }
                }
                return UNKNOWN
            }
        }
    }

    enum class Status(val id: Int) {
        OK(100),
        AUTH_FAIL(101),
        NOT_FOUND(102),
        NOT_ACCESS(103),
        /**
         * PrepareResponse reports INVALID_DATA when decryption or parsing throws.
         */
        INVALID_DATA(-1),
        CRASH(-2),
        BAD_REQUEST(401),

        SERVER_NOT_FOUND(404),
        INTERNAL_SERVER_ERROR(500),

        UNKNOWN(0);

        companion object {
            /**
             * Same scan as for Code, e.g. 404 gives SERVER_NOT_FOUND while 200 gives UNKNOWN.
             */
            fun getStatusByValue(id: Int): Status { //static method
                for (enumVal in values()) {
                    if (id == enumVal.id) {
                        return enumVal
                    }
                }
                return UNKNOWN
            }
        }
    }

    fun getModel(gson: Gson): ResponseModel {

        // Every constant except UNKNOWN has a branch, so only an unlisted C reaches else and
        // throws NotImplementedError, which is an Error rather than an Exception.
        return when (Code.getCodeByValue(C)) {
            Code.GET_CONFIG -> {
                gson.fromJson<ResponseModel.DeviceInfoResponse>(
                    D,
                    ResponseModel.DeviceInfoResponse::class.java
                )
            }

            Code.LICENSE_UPDATE -> {
                gson.fromJson<ResponseModel.LicenseInfoResponse>(
                    D,
                    ResponseModel.LicenseInfoResponse::class.java
                )
            }

            Code.DEVICE_UPDATE -> {
                gson.fromJson<ResponseModel.FirmwareUpdateResponse>(
                    D,
                    ResponseModel.FirmwareUpdateResponse::class.java
                )
            }
            // These codes carry nothing read here, so D is ignored and a General OK result is
            // returned.
            Code.OEM_LOG_INFO -> ResponseModel.General(Status.OK)
            Code.OEM_APPLIED -> ResponseModel.General(Status.OK)
            Code.UPDATE_STATUS -> ResponseModel.General(Status.OK)
            Code.DEVICE_LOCATION -> ResponseModel.General(Status.OK)
            Code.DEVICE_LOCATION_BY_SERIAL -> ResponseModel.General(Status.OK)
            Code.GENERAL -> ResponseModel.General(Status.OK)
            else -> throw NotImplementedError()
        }

    }

    /**
     * Unlisted S values map to UNKNOWN, which PrepareResponse treats as a failure because it is
     * not OK.
     */
    fun getStatus(): Status {
        return Status.getStatusByValue(S)
    }
}
