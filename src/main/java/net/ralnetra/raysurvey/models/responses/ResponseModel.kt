/*
 * Models the payload shapes a response can take as a sealed hierarchy, so a `when` over
 * `ResponseModel` can cover every variant without an else branch. Each variant carries a mutable
 * status. The device-info and firmware-update variants keep short-named private constructor fields
 * and expose them through read-only getters.
 */
package net.ralnetra.raysurvey.models.responses

sealed class ResponseModel {
    /**
     * Every subclass overrides this as a `var`, so callers can reassign the status after
     * construction while the other fields stay fixed.
     */
    abstract var status: ResponseBody.Status

    data class General(
        override var status: ResponseBody.Status
    ) : ResponseModel()

    data class DeviceInfoResponse(
        private val DID: String,
        private val O: OemInfo,
        private val OI: Boolean,
        private val SW: FirmwareUpdateInfo,
        private val US: Boolean,
        override var status: ResponseBody.Status
    ) : ResponseModel() {
        val deviceID: String
            get() = DID

        val oem: OemInfo
            get() = O

        val OEMInfo: Boolean
            get() = OI

        val firmwareUpdateInfo: FirmwareUpdateInfo
            get() = SW

        val updateStatus: Boolean
            get() = US
    }

    data class FirmwareUpdateResponse(
        private val SW: FirmwareUpdateInfo,
        private val US: Boolean,
        override var status: ResponseBody.Status
    ) : ResponseModel() {
        val firmwareUpdateInfo: FirmwareUpdateInfo
            get() = SW

        val updateStatus: Boolean
            get() = US
    }

    data class LicenseInfoResponse(
        val chk: String,
        val expirationDate: Long,
        val size: String,
        val url: String,
        override var status: ResponseBody.Status
    ) : ResponseModel()

    /**
     * Holds only a status, with no payload fields.
     */
    data class UnKnown(override var status: ResponseBody.Status) : ResponseModel()

}
