/*
 * Polyline feature over an ordered GeoPoint list, storing the given properties, empty by default,
 * as its attributes.
 */
package net.ralnetra.mapping.sdk.features

import java.util.ArrayList
import java.util.Properties

class RayPolyLine(id: Long, val positionList: ArrayList<GeoPoint>,
                  prop: Properties = Properties()) : RayFeature(id) {
    init {
        attributes = prop
    }
    override fun getType(): FeatureType {
        return FeatureType.POLYLINE
    }
}
