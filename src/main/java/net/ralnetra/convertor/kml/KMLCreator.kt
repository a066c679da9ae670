/*
 * Builds a KML document from lists of points, lines and areas and writes it to a file as soon as
 * the object is constructed. Each input item becomes one placemark: points first, then lines, then
 * areas, all in a single folder inside a single document. The model is serialized with Simple XML
 * after a hand-written XML declaration. The callback reports true after a successful write and
 * false if any exception occurs.
 */
package net.ralnetra.convertor.kml

import java.io.FileWriter
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import net.ralnetra.convertor.models.kml.KMLModel
import org.simpleframework.xml.core.Persister
import timber.log.Timber

/**
 * All work happens during construction, so the callback fires before the constructor returns, and
 * path is read only then.
 */
class KMLCreator(
    val points: List<Point>,
    val lines: List<MultiPoint>,
    val areas: List<MultiPoint>,
    var path: String,
    val result: (Boolean) -> Unit,
) {

    init {
        createKMLFile()
    }

    private fun createKMLFile() {
        val serializer = Persister()
        val result = KMLModel.Kml()

        val folder = KMLModel.Folder()
        val allPlacemarks = arrayListOf<KMLModel.Placemark>()
        allPlacemarks.addAll(getPointPlaceMarks())
        allPlacemarks.addAll(getLinePlaceMarks())
        allPlacemarks.addAll(getAreaPlaceMarks())
        folder.placemarks = allPlacemarks

        val document = KMLModel.Document()
        document.folders = arrayListOf(folder)
        result.document = document
        result.xmlns = "http://www.opengis.net/kml/2.2"

        try {
            FileWriter(path).use { fileWriter ->
                fileWriter.append("""<?xml version="1.0" encoding="UTF-8"?>""")
                // The declaration is appended first so it comes before the serialized root element
                // in the file.
                serializer.write(result, fileWriter)
            }
            // Reported only after the writer is flushed and closed. The local val result shadows
            // the callback property, so this. is required here.
            this.result(true)
        } catch (exception: Exception) {
            // Any exception from opening, serializing or closing the file ends up here.
            Timber.d("FAILED: Export Failed")
            this.result(false)
        }
    }

    private fun getPointPlaceMarks(): List<KMLModel.Placemark> {
        return points.map {
            KMLModel.Placemark().apply {
                name = it.name
                point = KMLModel.Point().apply {
                    // Each tuple is x,y,height in that order; for example, x=10.5, y=20.1 and
                    // height=3 give 10.5,20.1,3.
                    coordinates = "${it.x},${it.y},${it.height}"
                }
            }
        }
    }

    private fun getLinePlaceMarks(): List<KMLModel.Placemark> {
        return lines.map {
            KMLModel.Placemark().apply {
                name = it.name
                lineString = KMLModel.LineString().apply {
                    // Tuples are separated by newlines, so a line with points A and B gives two
                    // rows, and a line with no points gives an empty string.
                    coordinates = it.points.joinToString(
                        separator = "\n",
                        transform = { "${it.x},${it.y},${it.height}" }
                    )
                }
            }
        }
    }

    private fun getAreaPlaceMarks(): List<KMLModel.Placemark> {
        // An area with no points gets no closing tuple, so its ring coordinates are empty.
        return areas.map {
            KMLModel.Placemark().apply {
                name = it.name
                polygon = KMLModel.Polygon().apply {
                    outerBoundaryIs = KMLModel.OuterBoundaryIs().apply {
                        // For points A, B and C, the ring is written as A, B, C, A on four rows.
                        linearRing = KMLModel.LinearRing().apply {
                            // The first point is repeated at the end to close the ring
                            coordinates = it.points.joinToString(
                                separator = "\n",
                                postfix = it.points.firstOrNull()?.let { first -> "\n${first.x},${first.y},${first.height}" } ?: "",
                                transform = { "${it.x},${it.y},${it.height}" }
                            )
                        }
                    }
                }
            }
        }
    }
}
