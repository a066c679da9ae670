/*
 * Holds the top-level type string and its non-null list of features.
 */
package net.ralnetra.convertor.models.geojson

data class ModelGeojson(
    val features: List<Feature>,
    val type: String
)
