/*
 * Holds a device's user name, serial number, license and latitude/longitude, which Gson maps to
 * snake_case JSON keys.
 */
package net.ralnetra.raysurvey.models

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("user_name") val username: String,
    @SerializedName("device_serial_number") val serialNumber: String,
    @SerializedName("device_license") val license: String,
    @SerializedName("device_lat") val lat: Double,
    @SerializedName("device_lon") val lon: Double
)
