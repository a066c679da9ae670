/*
 * Defines immutable request payloads as data classes under one sealed parent, so a `when` over
 * RequestModel can cover every subtype exhaustively; each subtype gets value equality and `copy`
 * from being a data class.
 */
package net.ralnetra.raysurvey.models.requests

sealed class RequestModel{

    data class GeneralRequest(val serialNumber:String, val partNumber:String): RequestModel()

    /**
     * Every field is a String, dates and sizes included, so no format or range is checked here.
     */
    data class GetConfigRequest(
        val serialNumber: String,
        val partNumber: String,
        val firebaseId: String,
        val appVersion: String,
        val androidVersion: String,
        val displaySize: String,
        val networkType: String,
        val manufacture: String,
        val macAddress: String,
        val licenseEndDate: String,
        val productionDate: String,
        val oc: String,
        val ov: String,
        val os: String
    ): RequestModel()

    data class OEMAppliedRequest(val deviceId: String): RequestModel()

    data class UpdateDeviceRequest(val partNumber:String, val version: String): RequestModel()

    data class OEMInfoRequest(val deviceId: String, val info : String): RequestModel()

    /**
     * Latitude and longitude are Doubles with no range check; this variant keys on deviceId.
     */
    data class DeviceLocation(val deviceId:String, val ntripUser:String, val latitude:Double, val longitude:Double):RequestModel()

    /**
     * Same location data as DeviceLocation but keyed on partNumber and serialNumber instead of
     * deviceId.
     */
    data class DeviceLocationSerial(val partNumber: String, val serialNumber:String, val ntripUser:String, val latitude:Double, val longitude:Double):RequestModel()

    data class LicenseRequest(val serialNumber: String, val partNumber: String, val endDate:String): RequestModel()

}
