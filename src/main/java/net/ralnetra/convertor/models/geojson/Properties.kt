package net.ralnetra.convertor.models.geojson

import com.google.gson.annotations.SerializedName

/**
 * Gson reads either spelling of each key but always writes the primary name. Latitude and
 * Longitude stay strings, and quickCode is a map here, unlike the String in Point.
 */
data class Properties(
    @SerializedName("Name", alternate = ["name"])
    val Name: String?,
    @SerializedName("quickCode", alternate = ["QuickCode"])
    val quickCode: HashMap<String, String>?,
    @SerializedName("customAttributes", alternate = ["CustomAttributes"])
    val customAttributes: HashMap<String, String>?,
    @SerializedName("Latitude", alternate = ["latitude"])
    val Latitude: String?,
    @SerializedName("Longitude", alternate = ["longitude"])
    val Longitude: String?,
)
