/*
 * Reads a KML file from a path, deserializes it with Simple XML into the KMLModel tree, and
 * reports its geometry through callbacks. All work starts in the constructor. The text is read,
 * given an xsi namespace declaration when none is found, and then parsed. A read or parse failure,
 * or a null model, calls onFailure and stops. Otherwise placemarks are gathered from the root, the
 * document and nested folders, each enabled kind (points, lines, areas) is extracted into its own
 * list, and onSuccess receives the three lists plus the file name.
 */
package net.ralnetra.convertor.kml

import java.io.File

import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.convertor.models.kml.KMLModel

import org.simpleframework.xml.core.Persister

import timber.log.Timber

/**
 * Parsing runs from init, so a callback fires while the object is still being constructed; callers
 * must have both callbacks ready to run before creating the parser.
 */
class KMLParser(
    private val path: String,
    private val importPoint: Boolean,
    private val importLine: Boolean,
    private val importArea: Boolean,
    val onSuccess: (List<Point>, List<MultiPoint>, List<MultiPoint>,String) -> Unit,
    val onFailure: () -> Unit
) {
    init {
        parseKML()
    }

    private fun parseKML() {
        val file = File(path)
        val filename = file.name
        val parser: Persister = Persister()

        // Each list stays empty unless its import flag is set, so a disabled kind reaches
        // onSuccess as an empty list rather than being omitted.
        var setPoint = mutableListOf<Point>()
        var setMultiPoint = mutableListOf<MultiPoint>()
        var setPolygon = mutableListOf<MultiPoint>()

        var correctedContent = try {
            file.readText()
        } catch (e: Exception) {
            onFailure()
            Timber.d("Read Exception: $e")
            return
        }

        // Add an xsi namespace declaration to the root element when it is missing
        if (!correctedContent.contains("<kml.+?(?=xmlns:xsi)".toRegex())) {
            val kmlPrefix = "<kml "
            // Every occurrence of "<kml " is rewritten; a root written as "<kml>" with no space is
            // left unchanged.
            correctedContent = correctedContent.replace(kmlPrefix, "${kmlPrefix}xmlns:xsi=\"sss\" ")
        }

        val model = try {
            parser.read(KMLModel.Kml::class.java, correctedContent)
        } catch (e: Exception) {
            onFailure()
            Timber.d("Parser Exception: $e")
            return
        }

        if (model == null) {
            onFailure()
            Timber.d("KML is null")
            return
        }

        // The same placemark list feeds all three extractors, so one placemark can contribute a
        // point, a line and an area.
        val pms = getPlacemarks(model)

        if (importPoint) {
            setPoint.addAll(pms.flatMap { extractPoints(it) })
        }
        if (importLine) {
            setMultiPoint.addAll(pms.flatMap { extractLines(it) })
        }
        if (importArea) {
            setPolygon.addAll(pms.flatMap { extractAreas(it) })
        }

        onSuccess(setPoint,setMultiPoint,setPolygon,filename)
        Timber.d("success :${setPoint.size},${setMultiPoint.size}, ${setPolygon.size}")

    }

    private fun getPlacemarks(kml: KMLModel.Kml): List<KMLModel.Placemark> {
        // Root-level placemarks come first, then the document's own, then those of each document
        // folder, walked depth-first.
        val orphanPlacemarks = kml.placemarks ?: mutableListOf()
        val documentPlacemarks = kml.document?.placemarks ?: mutableListOf()
        orphanPlacemarks.addAll(documentPlacemarks)
        kml.document?.folders?.let {
            val fromFolder = it.flatMap { folder -> getPlacemarks(folder) }
            orphanPlacemarks.addAll(fromFolder)
        }
        return orphanPlacemarks
    }


    /**
     * A folder's own placemarks precede those of its subfolders, at any nesting depth.
     */
    private fun getPlacemarks(folder: KMLModel.Folder): List<KMLModel.Placemark> {
        val placemarks = folder.placemarks ?: mutableListOf()
        folder.folders?.let {
            val fromInnerFolders = it.flatMap { folder -> getPlacemarks(folder) }
            placemarks.addAll(fromInnerFolders)
        }
        return placemarks
    }


    private
    fun extractPoints(placemark: KMLModel.Placemark): MutableList<Point> {
        val result = mutableListOf<Point>()
        val point = placemark.point
        if (point != null) {
            val name = placemark.name
            val coordinates = point.coordinates
            // Tuples are separated by whitespace and empty tokens are dropped, so "1,2,3\n  4,5,6"
            // gives two tuples; a Point holding several tuples yields several points that all
            // carry the placemark name.
            val commaSeparatedPointList = coordinates?.split("\n", "\t", " ", ignoreCase = true)?.filter { it.isNotEmpty() }
            result.addAll(commaSeparatedPointList?.let { getPointsFromCoordinate(it, GeometryType.POINT, name) } ?: emptyList<Point>())

        }

        val points = placemark.multiGeometry?.points
        if (points != null) {
            points.forEachIndexed { index, point1 ->
                val name = "m_${placemark.name}${index + 1}"
                val coordinates = point1.coordinates
                val commaSeparatedPointList = coordinates?.split("\n", "\t", " ", ignoreCase = true)?.filter { it.isNotEmpty() }
                result.addAll(commaSeparatedPointList?.let { getPointsFromCoordinate(it, GeometryType.POINT, name) } ?: emptyList<Point>())
            }
        }
        return result
    }


    private
    fun extractLines(placemark: KMLModel.Placemark): MutableList<MultiPoint> {
        val result = mutableListOf<MultiPoint>()
        val lineString = placemark.lineString
        if (lineString != null) {
            val name = placemark.name
            val coordinates = lineString.coordinates
            val commaSeparatedPointList = coordinates?.split("\n", "\t", " ", ignoreCase = true)?.filter { it.isNotEmpty() }
            // A line whose coordinates are null still produces a MultiPoint with an empty point
            // list.
            val points = commaSeparatedPointList?.let { getPointsFromCoordinate(it, GeometryType.MULTIPOINT, name) } ?: emptyList<Point>()
            val multiP = points.let {
                MultiPoint(it, name)
            }
            result.add(multiP)
        }

        val lineStrings = placemark.multiGeometry?.lineStrings
        if (lineStrings != null) {
            lineStrings.forEachIndexed { index, lineString ->
                val name = "m_${placemark.name}${index + 1}"
                val coordinates = lineString.coordinates
                val commaSeparatedPointList = coordinates?.split("\n", "\t", " ", ignoreCase = true)?.filter { it.isNotEmpty() }
                val points = commaSeparatedPointList?.let { getPointsFromCoordinate(it, GeometryType.MULTIPOINT, name) } ?: emptyList<Point>()
                val multiP = points.let {
                    MultiPoint(it, name)
                }
                result.add(multiP)
            }
        }
        return result
    }


    private
    fun extractAreas(placemark: KMLModel.Placemark): MutableList<MultiPoint> {
        val result = mutableListOf<MultiPoint>()
        val polygon = placemark.polygon
        if (polygon != null) {
            val name = placemark.name
            // Only the outer boundary is read; any inner boundaries of the polygon play no part in
            // the result.
            val coordinates = polygon.outerBoundaryIs.linearRing.coordinates
            val commaSeparatedPointList = coordinates?.split("\n", "\t", " ", ignoreCase = true)?.filter { it.isNotEmpty() }
            val points = commaSeparatedPointList?.let { getPointsFromCoordinate(it, GeometryType.MULTIPOINT, name) } ?: emptyList<Point>()
            // A closed ring repeats its first point at the end; drop the duplicate
            val isCircular = points.isNotEmpty() && hasSameCoordinate(points[0], points[points.lastIndex])
            // Five tuples whose first and last match give four points. A ring of one tuple
            // compares that point with itself, so it counts as closed and ends up empty.
            val multiP = points.let {
                MultiPoint(if (isCircular) it.subList(0, it.lastIndex) else it,
                    name)
            }
            result.add(multiP)
        }

        val polygons = placemark.multiGeometry?.polygon
        if (polygons != null) {
            polygons.forEachIndexed { index, polygon ->
                val name = "m_${placemark.name}${index + 1}"
                val coordinates = polygon.outerBoundaryIs.linearRing.coordinates
                val commaSeparatedPointList = coordinates?.split("\n", "\t", " ", ignoreCase = true)?.filter { it.isNotEmpty() }
                var points = commaSeparatedPointList?.let { getPointsFromCoordinate(it, GeometryType.MULTIPOINT, name) } ?: emptyList<Point>()
                // Same closing-point rule as the single polygon above, applied to each member
                // polygon named "m_<name><n>".
                val isCircular = points.isNotEmpty() && hasSameCoordinate(points[0], points[points.lastIndex])
                if (isCircular) {
                    points = points!!.subList(0, points.lastIndex)
                }
                val multiP = points.let {
                    MultiPoint(it, name)
                }
                result.add(multiP)
            }
        }
        return result
    }


    /**
     * Turns each "a,b,c" tuple into a Point. POINT keeps the given name, while MULTIPOINT appends
     * a 1-based suffix, so the third tuple of "m_A2" becomes "m_A2-P3".
     */
    private fun getPointsFromCoordinate(commaSeparatedPointList: List<String>, type: GeometryType, name: String): List<Point> {

        val result = mutableListOf<Point>()
        commaSeparatedPointList.forEachIndexed { index, s ->
            val coordinates = s.split(",")
            val name = when (type) {
                GeometryType.POINT -> name
                GeometryType.MULTIPOINT -> "${name}-P${index + 1}"
            }
            // A field that is missing or not a number becomes 0.0: "7,8" gives a third value of
            // 0.0, and "abc,8" gives a first value of 0.0.
            val x = coordinates.getOrNull(0)?.toDoubleOrNull() ?: 0.0
            val y = coordinates.getOrNull(1)?.toDoubleOrNull() ?: 0.0
            var h = coordinates.getOrNull(2)?.toDoubleOrNull() ?: 0.0
            result.add(Point(x, y, h, name))
        }
        return result
    }


    /**
     * Compares all three values with exact double equality, so rounding differences between the
     * first and last tuple keep the ring open.
     */
    private fun hasSameCoordinate(point1: Point, point2: Point): Boolean {
        return (point1.x == point2.x && point1.y == point2.y && point1.height == point2.height)
    }


    /**
     * Chooses the naming in getPointsFromCoordinate: standalone points keep the name they were
     * given, while points belonging to a line or area get indexed names.
     */
    enum class GeometryType {
        POINT, MULTIPOINT
    }

}
