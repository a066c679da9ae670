package net.ralnetra.mapping.sdk.features

import java.util.Properties

/**
 * Sealed, so RayPoint, RayPolyLine and RayPolygon each report their own FeatureType.
 */
sealed class RayFeature(
        var id: Long = -1L
) {
    var attributes: Properties? = null
    var label: String? = null
    var graphicID:Int=-1

    enum class FeatureType {
        POINT,POLYLINE,POLYGON
    }

    abstract fun getType(): FeatureType
}
