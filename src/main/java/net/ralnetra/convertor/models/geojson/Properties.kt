/*
 * Carries a feature's named, coded and custom values plus position strings, each nullable and
 * defaulting to null.
 */
package net.ralnetra.convertor.models.geojson

import com.google.gson.annotations.SerializedName

data class Properties(
    @SerializedName("Name", alternate = ["name"])
    val name: String? = null,
    @SerializedName("quickCode", alternate = ["QuickCode"])
    val quickCodes: HashMap<String, String?>? = null,
    @SerializedName("customAttributes", alternate = ["CustomAttributes"])
    val customAttribute: HashMap<String, String>? = null,
    @SerializedName("Latitude", alternate = ["latitude"])
    val Latitude: String? = null,
    @SerializedName("Longitude", alternate = ["longitude"])
    val Longitude: String? = null,
)
