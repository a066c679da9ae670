/*
 * Adapts the app's features and coordinates to the ArcGIS geometry engine. It builds renderers and
 * symbols, and turns the vertex lists of RayPoint, RayPolyLine and RayPolygon into geometries,
 * with each vertex brought to UTMZone.WGS84.wkid. Area, perimeter, length and grid length reuse
 * those geometries and project them into the requested reference before measuring. Slope length
 * instead measures in earth-centred cartesian coordinates from the companion function. Point
 * projection, zone lookups and degree-minute-second strings wrap GeometryEngine, UTMZone and
 * CoordinateConversion, and initShape copies a bundled shapefile from assets into the cache
 * directory.
 */
package net.ralnetra.mapping.sdk.arc10

import android.content.Context
import android.graphics.Color

import androidx.core.content.res.ResourcesCompat

import com.esri.android.map.GraphicsLayer
import com.esri.core.geometry.CoordinateConversion
import com.esri.core.geometry.Geometry
import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.geometry.Polygon
import com.esri.core.geometry.Polyline
import com.esri.core.geometry.SpatialReference
import com.esri.core.map.Graphic
import com.esri.core.renderer.Renderer
import com.esri.core.renderer.SimpleRenderer
import com.esri.core.symbol.PictureMarkerSymbol
import com.esri.core.symbol.SimpleFillSymbol
import com.esri.core.symbol.SimpleLineSymbol
import com.esri.core.symbol.SimpleMarkerSymbol
import com.esri.core.symbol.Symbol
import com.esri.core.symbol.TextSymbol

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import net.ralnetra.mapping.R
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.GeoUtils
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.mapping.sdk.features.RayPoint
import net.ralnetra.mapping.sdk.features.RayPolyLine
import net.ralnetra.mapping.sdk.features.RayPolygon

import timber.log.Timber

/**
 * Has no fields, so every method depends only on its arguments and the static references it reads.
 */
class MapUtils : GeoUtils {

    fun getSimpleRender(geometryType: Geometry.Type?, color: Int): Renderer {
        // A null type, or any type other than point, polyline or polygon, falls to the last
        // branch. That branch ignores color and uses a green fill with a solid red outline of
        // width 4 and alpha 25.
        val symbol = when (geometryType) {
            Geometry.Type.POINT -> createSimplePointSymbol(color)
            Geometry.Type.POLYLINE -> createSimpleLineSymbol(color)
            Geometry.Type.POLYGON -> createSimplePolygonSymbol(color)
            else -> {
                val s = SimpleFillSymbol(Color.GREEN)
                s.outline = SimpleLineSymbol(Color.RED, 4f, SimpleLineSymbol.STYLE.SOLID)
                s.alpha = 25
                s
            }
        }
        return SimpleRenderer(symbol)
    }


    fun createGraphicLayer(): GraphicsLayer {
        return GraphicsLayer()
    }

    fun createGeometry(feature: RayFeature): Geometry? {
        // Other feature types give null. Each cast below assumes that getType matches the concrete
        // class, otherwise it throws ClassCastException.
        return when (feature.getType()) {
            RayFeature.FeatureType.POINT -> {
                val geoPoint = (feature as RayPoint).position
                // project builds its GeoPoint from x, y and WKID only, so a point that had to be
                // projected does not carry its own height into the Point. A failed projection also
                // lands at (0.0, 0.0).
                val newPoint = if (geoPoint.WKID == UTMZone.WGS84.wkid) geoPoint
                else project(geoPoint.x, geoPoint.y, geoPoint.WKID, UTMZone.WGS84.wkid)
                Point(newPoint.x, newPoint.y, newPoint.height)
            }
            RayFeature.FeatureType.POLYLINE -> {
                val list = (feature as RayPolyLine).positionList
                // An empty list gives an empty Polyline, not null.
                if (list.size == 0) return Polyline()
                val polyline = Polyline()
                // every vertex not already in WGS84 is projected to WGS84
                val first =
                    if (list[0].WKID == UTMZone.WGS84.wkid) list[0]
                    else project(list[0].x, list[0].y, list[0].WKID, UTMZone.WGS84.wkid)
                // Only x and y reach the path, so vertex heights are dropped.
                polyline.startPath(first.x, first.y)
                for (i in 1 until list.size) {
                    val newPoint =
                        if (list[i].WKID == UTMZone.WGS84.wkid) list[i]
                        else project(list[i].x, list[i].y, list[i].WKID, UTMZone.WGS84.wkid)
                    polyline.lineTo(newPoint.x, newPoint.y)
                }
                polyline
            }
            RayFeature.FeatureType.POLYGON -> {
                val list = (feature as RayPolygon).positionList
                // Empty input gives an empty Polygon. The first vertex is not repeated at the end
                // here.
                if (list.size == 0) return Polygon()
                val polygon = Polygon()
                // As with the polyline, every vertex not in WGS84 is projected.
                val first =
                    if (list[0].WKID == UTMZone.WGS84.wkid) list[0]
                    else project(list[0].x, list[0].y, list[0].WKID, UTMZone.WGS84.wkid)
                polygon.startPath(first.x, first.y)
                for (i in 1 until list.size) {
                    val newPoint =
                        if (list[i].WKID == UTMZone.WGS84.wkid) list[i]
                        else project(list[i].x, list[i].y, list[i].WKID, UTMZone.WGS84.wkid)
                    polygon.lineTo(newPoint.x, newPoint.y)
                }
                polygon
            }
            else -> {
                null
            }
        }
    }

    fun createSimplePointSymbol(color: Int): Symbol {
        return SimpleMarkerSymbol(color, 10, SimpleMarkerSymbol.STYLE.CIRCLE)
    }

    fun createPointSymbol(color: Int): Symbol {
        return SimpleMarkerSymbol(color, 10, SimpleMarkerSymbol.STYLE.CIRCLE)
    }

    fun createSimpleLineSymbol(color: Int): SimpleLineSymbol {
        return SimpleLineSymbol(color, 3f, SimpleLineSymbol.STYLE.SOLID)
    }

    fun createSimpleTextSymbol(name: String?): TextSymbol {
        return TextSymbol(20, name, Color.BLACK)
    }

    fun createSimplePolygonSymbol(color: Int): Symbol {
        val lineSymbol = SimpleLineSymbol(color, 3f, SimpleLineSymbol.STYLE.SOLID)
        // The fill is always a semi-transparent green with alpha 150. The color argument only sets
        // the outline, which is 3 wide.
        val fillSymbol = SimpleFillSymbol(Color.argb(150, 50, 255, 50), SimpleFillSymbol.STYLE.SOLID)
        fillSymbol.outline = lineSymbol
        return fillSymbol
    }

    override fun area(points: ArrayList<GeoPoint>, refId: Int): Double {
        // Fewer than two points gives 0.0 before any geometry is built. A RayPolygon with id -1
        // wraps the points only so that createGeometry can be reused.
        if (points.size < 2) return 0.0
        val polygon: Polygon = createGeometry(RayPolygon(-1, points)) as Polygon? ?: run {
            Timber.w("Could not create Polygon geometry for area!")
            return 0.0
        }
        // A refId of 0 or the WGS84 wkid keeps the polygon in its geographic reference. Any other
        // id, such as 32633, projects it from MainMapView.WGS84 first, and calculateArea2D then
        // works in the units of that reference.
        val geometry = if (refId != UTMZone.WGS84.wkid && refId != 0)
            GeometryEngine.project(polygon, MainMapView.WGS84, SpatialReference.create(refId))
        else polygon

        return (geometry as Polygon).calculateArea2D()
    }

    override fun perimeter(points: ArrayList<GeoPoint>, refId: Int): Double {
        if (points.size < 2) return 0.0
        val polygon: Polygon = createGeometry(RayPolygon(-1, points)) as Polygon? ?: run {
            Timber.w("Could not create Polygon geometry for perimeter!")
            return 0.0
        }
        // Uses the same projection rule as area. calculateLength2D on a polygon measures its
        // boundary, including the side from the last vertex back to the first.
        val geometry = if (refId != UTMZone.WGS84.wkid && refId != 0)
            GeometryEngine.project(polygon, MainMapView.WGS84, SpatialReference.create(refId))
        else polygon

        return (geometry as Polygon).calculateLength2D()
    }

    override fun length(points: ArrayList<GeoPoint>, refId: Int): Double {
        if (points.size < 2) return 0.0
        val polyLine: Polyline = createGeometry(RayPolyLine(-1, points)) as Polyline? ?: run {
            Timber.w("Could not create polyline geometry for length!")
            return 0.0
        }
        // The result is the polyline's 2D length in the units of refId's reference. The line is
        // projected first unless refId is the WGS84 wkid.
        val geometry = if (refId != UTMZone.WGS84.wkid)
            GeometryEngine.project(polyLine, MainMapView.WGS84, SpatialReference.create(refId))
        else polyLine

        return (geometry as Polyline).calculateLength2D()
    }

    override fun slopeLength(points: ArrayList<GeoPoint>): Double {
        if (points.size < 2)
            return 0.0
        var length = 0.0
        for (i in 0 until points.size - 1) {
            var point = points[i]
            val frXYZ =
                getXYZfromLatLon(point.y, point.x, point.height)
            point = points[i + 1]
            val toXYZ =
                getXYZfromLatLon(point.y, point.x, point.height)
            length += cartesianDistance(frXYZ, toXYZ)
        }
        return length
    }

    override fun gridLength(points: ArrayList<GeoPoint>, refId: Int): Double {
        if (points.size < 2) return 0.0
        // average combined scale factor over all points, each in its own UTM zone
        val avgSF = points.fold(0.0) { acc, pt ->
            val zone = floor(pt.x / 6 + 31).toInt()
            // The zone comes from the longitude: x = 13.4 gives floor(2.23 + 31) = 33, and x = -3
            // gives floor(30.5) = 30. The factors are summed, then divided by the number of
            // points.
            acc + Corrections.combinedScaleFactor(pt, zone)
        } / points.size

        val polyLine: Polyline = createGeometry(RayPolyLine(-1, points)) as Polyline?
            ?: run {
                Timber.w("Could not create polyline geometry for length!")
                return 0.0
            }
        val geometry = if (refId != UTMZone.WGS84.wkid)
            GeometryEngine.project(polyLine, MainMapView.WGS84, SpatialReference.create(refId))
        else polyLine

        // The projected 2D length is divided by the average factor, so 1000.0 with an avgSF of
        // 0.9996 gives about 1000.4.
        return (geometry as Polyline).calculateLength2D() / avgSF
    }

    fun getDistance(mp1: Point, mp2: Point?): Double {
        // UTM north zone of the first point
        val refId =
            floor(mp1.x / 6 + 31).toInt() + 32600
        // For mp1.x = 13.4 the refId is 32600 + 33 = 32633. Both points use the first point's zone
        // even if the second lies elsewhere, and the distance is measured in that reference.
        val p1 = GeometryEngine.project(mp1, MainMapView.WGS84, SpatialReference.create(refId))
        val p2 = GeometryEngine.project(mp2, MainMapView.WGS84, SpatialReference.create(refId))
        return GeometryEngine.distance(p1, p2, SpatialReference.create(refId))
    }


    override fun project(x: Double, y: Double, inRef: Int, outRef: Int): GeoPoint {
        val geometry = GeometryEngine.project(
            Point(x, y),
            SpatialReference.create(inRef),
            SpatialReference.create(outRef)
        )


        return (geometry as Point).let {
            // An empty or invalid result gives GeoPoint(0.0, 0.0), built without outRef as its
            // WKID.
            if (!it.isEmpty && it.isValid) GeoPoint(it.x, it.y, WKID = outRef)
            else GeoPoint(0.0, 0.0)
        }
    }

    override fun project(lon: Double, lat: Double, outRef: Int): GeoPoint {
        // Treats input as already in UTMZone.WGS84.wkid, with lon as x and lat as y.
        return project(lon, lat, UTMZone.WGS84.wkid, outRef)
    }

    override fun getUtmZoneNumberById(utmWKID: Int): Int = UTMZone.findZoneByUtmWKId(utmWKID)

    override fun getRefIdByName(coordinate: String): Int {
        return UTMZone.findIdByTitle(coordinate)
    }

    override fun latLonToDms(latLon: GeoPoint): String {
        // x is passed as longitude and y as latitude, against MainMapView.WGS84.
        return CoordinateConversion.pointToDegreesMinutesSeconds(
            Point(latLon.x, latLon.y), MainMapView.WGS84, 7
        )
    }

    override fun dmsToLatLon(dms: String): GeoPoint {
        val point = CoordinateConversion.degreesMinutesSecondsToPoint(dms, MainMapView.WGS84)
        return GeoPoint(point.x, point.y)
    }

    fun getDefaultLocationGraphic(context: Context): Graphic {
        val symbol = PictureMarkerSymbol(
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_ray_iro, null)
        )
        return Graphic(Point(), symbol, 10)
    }

    fun initShape(c: Context): String? {
        // base.shp is copied last, so if it exists an earlier call finished the whole set and
        // nothing is copied.
        val path = "${c.cacheDir}${File.separator}base.shp"
        if (File(path).exists()) return path
        val dstPath = "${c.cacheDir}" + File.separator + "base."
        val extensions = arrayOf("cpg", "dbf", "prj", "sbn", "sbx", "shx", "shp")
        try {
            for (i in extensions) {
                // Each of the seven files streams from assets/shp to base.<ext> in the cache
                // directory in 1024-byte chunks, overwriting any earlier copy. The loop stops once
                // read returns 0 or less.
                val inS = c.assets.open("shp/base.$i")
                val out = FileOutputStream(dstPath + i)
                var read: Int
                val buffer = ByteArray(1024)
                do {
                    read = inS.read(buffer)
                    if (read > 0)
                        out.write(buffer, 0, read)
                } while (read > 0)
                inS.close()
                out.close()
            }
        } catch (e: IOException) {
            Timber.w(e)
            // Any read or write failure returns null. Files copied before the failure stay in the
            // cache directory, except base.shp, which is removed.
            File(path).delete()
            return null
        }
        return path
    }


    fun stripExtension(str: String?): String? {
        if (str == null) return null
        // Cuts at the last dot anywhere in the string, so "a.b.shp" gives "a.b". A string with no
        // dot comes back unchanged.
        var pos = str.lastIndexOf(".")
        if (pos == -1) return str
        return str.substring(0, pos)
    }

    private fun cartesianDistance(xyz: DoubleArray, xyz2: DoubleArray): Double {
        // Any pair other than two 3-element arrays gives 0.0 rather than an error.
        if (xyz.size != xyz2.size || xyz.size != 3) return 0.0
        var sum = 0.0
        for (i in 0 until 3) {
            sum += (xyz[i] - xyz2[i]).pow(2.0)
        }
        return sqrt(sum)
    }

    /**
     * Placing the function in the companion lets it be called without a MapUtils instance.
     * slopeLength calls it once for each end of every segment.
     */
    companion object {
        // geodetic (WGS84) to earth-centred cartesian coordinates
        fun getXYZfromLatLon(lat: Double, lon: Double, height: Double): DoubleArray {
            // After converting to radians, x and y come from the longitude and the distance r from
            // the axis, and z comes from the latitude.
            val latRad = lat * Math.PI / 180
            val lonRad = Math.PI * lon / 180
            val cosLat = cos(latRad)
            val sinLat = sin(latRad)
            // prime vertical radius of curvature: a^2 / sqrt(a^2 cos^2 + b^2 sin^2)
            val n = 4.0680631590769E13 /
                    sqrt(cosLat * cosLat * 4.0680631590769E13 + 4.0408299984087055E13 * (sinLat * sinLat))
            val r = (n + height) * cosLat
            // z scales n by a constant below 1 before adding the height, while x and y use n plus
            // the height directly.
            return doubleArrayOf(cos(lonRad) * r, r * sin(lonRad), (0.9933056199957392 * n + height) * sinLat)
        }
    }
}
