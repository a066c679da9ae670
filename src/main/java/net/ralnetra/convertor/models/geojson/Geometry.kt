/*
 * Holds a required geometry type and an untyped coordinate list that may be null.
 */
package net.ralnetra.convertor.models.geojson

data class Geometry(
    val type: String,
    val coordinates: List<Any>?
)
