/*
 * Pairs one required geometry with optional properties and a nullable type string.
 */
package net.ralnetra.convertor.models.geojson

data class Feature(
    val type: String?,
    val geometry: Geometry,
    val properties: Properties?
)
