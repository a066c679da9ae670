/*
 * Point feature holding one GeoPoint, with the given properties stored as the inherited
 * attributes.
 */
package net.ralnetra.mapping.sdk.features

import java.util.Properties

class RayPoint(id: Long, val position: GeoPoint, prop: Properties = Properties()) : RayFeature(id) {

    init {
        attributes = prop
    }
    override fun getType(): FeatureType {
        return FeatureType.POINT
    }
}
