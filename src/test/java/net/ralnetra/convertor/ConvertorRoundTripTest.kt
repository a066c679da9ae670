/*
 * Writes fixed points, one line and one area with the KML and GeoJSON creators, reads each file
 * back with the matching parser, and checks that names, a height, line coordinates and the area's
 * corner count come back unchanged. Read holds what a parser's success callback hands over, and
 * both tests pass it to the same check. Robolectric runs the tests so that Android's Uri is
 * available to the GeoJSON parser.
 */
package net.ralnetra.convertor

import android.net.Uri
import java.io.File
import net.ralnetra.convertor.geojson.GEOJSONCreator
import net.ralnetra.convertor.geojson.GEOJSONParser
import net.ralnetra.convertor.kml.KMLCreator
import net.ralnetra.convertor.kml.KMLParser
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConvertorRoundTripTest {

    @get:Rule
    val dir = TemporaryFolder()

    private val points = listOf(Point(51.4, 35.7, 1200.0, "P1"), Point(51.5, 35.8, 1210.5, "P2"))
    private val line = MultiPoint(points, "Road")
    /**
     * The area's corners have no names, so only the area's name and point count are checked.
     */
    private val area = MultiPoint(arrayListOf(Point(51.0, 35.0, 0.0), Point(51.1, 35.0, 0.0), Point(51.1, 35.1, 0.0)), "Lot")

    private class Read {
        var points: List<Point> = emptyList()
        var lines: List<MultiPoint> = emptyList()
        var areas: List<MultiPoint> = emptyList()
    }

    private fun check(read: Read) {
        assertEquals(listOf("P1", "P2"), read.points.map { it.name })
        assertEquals(1210.5, read.points[1].height, 0.0)
        assertEquals("Road", read.lines.single().name)
        assertEquals(listOf(51.4 to 35.7, 51.5 to 35.8), read.lines.single().points.map { it.x to it.y })
        assertEquals("Lot", read.areas.single().name)
        assertEquals(3, read.areas.single().points.size)
    }

    @Test
    fun kmlWrittenIsReadBack() {
        val file = File(dir.root, "data.kml").path
        var written = false
        KMLCreator(points, listOf(line), listOf(area), file) { written = it }
        assertTrue(written)
        val read = Read()
        // The fourth value given to the success callback is not used here.
        KMLParser(file, true, true, true, { p, l, a, _ -> read.points = p; read.lines = l; read.areas = a }, {})
        check(read)
    }

    @Test
    fun geojsonWrittenIsReadBack() {
        val file = File(dir.root, "data.geojson")
        var written = false
        // Rather than the shared area, a new MultiPoint is built over an ArrayList copy of its
        // points.
        GEOJSONCreator(points, listOf(line), listOf(MultiPoint(ArrayList(area.points), area.name)), file.path) { written = it }
        assertTrue(written)
        val read = Read()
        var failed = false
        // A call to the failure callback sets failed, which the next assertion rejects before the
        // data read is checked.
        GEOJSONParser(Uri.fromFile(file), true, true, true, { p, l, a, _ -> read.points = p; read.lines = l; read.areas = a }, { failed = true })
        assertTrue(!failed)
        check(read)
    }
}
