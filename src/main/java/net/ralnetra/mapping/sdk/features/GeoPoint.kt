/*
 * Holds a coordinate with height, name and spatial reference ID, and can turn itself into a point
 * in another reference through MapUtils.
 */
package net.ralnetra.mapping.sdk.features

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils

data class GeoPoint(
        var x: Double, // may be lon or easting
        var y: Double, // may be lat or northing
        var height: Double = 0.0,
        var name: String = "",
        var WKID: Int = UTMZone.WGS84.wkid
) {


    fun projectToSRID(wkid: Int, block: ((x: Double, y: Double, h: Double) -> Unit)? = null): GeoPoint {
        val point = MapUtils().project(
            x, y,
            WKID, wkid
        )
        // Height and name are set on the projected point, and the callback then gets its new x and
        // y with the source height.
        point.height = height
        point.name = name
        block?.invoke(point.x, point.y, height)
        return point
    }
}
