/*
 * Exports points, a line and an area with DXFCreator for EPSG code 32639 and checks the text
 * written: an ENTITIES section, a POINT with a point name, and a group-10 coordinate that is an
 * easting in metres. The second test builds its area over a read-only listOf and runs it through
 * both exportPolygonFile and exportProject.
 */
package net.ralnetra.convertor

import java.io.File
import net.ralnetra.convertor.dxf.DXFCreator
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.convertor.models.Point
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DxfExportTest {

    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun projectIsWrittenAsDxfInUtm() {
        val out = File(dir.root, "project.dxf")
        val points = listOf(Point(51.4, 35.7, 1200.0, "P1"), Point(51.401, 35.701, 1201.0, "P2"))
        val line = MultiPoint(points, "Road")
        val area = MultiPoint(arrayListOf(Point(51.0, 35.0, 0.0), Point(51.01, 35.0, 0.0), Point(51.01, 35.01, 0.0)), "Lot")

        // The test requires exportProject to return true, and its trailing callback is left empty.
        assertTrue(DXFCreator().exportProject(32639, true, points, listOf(line), listOf(area), out) {})

        val dxf = out.readText()
        assertTrue(dxf.contains("ENTITIES"))
        assertTrue(dxf.contains("POINT") && dxf.contains("P2"))
        // Longitude 51.4 lies in UTM zone 39: easting near 536000 m, not degrees.
        assertTrue(Regex("\\n\\s*10\\s*\\n\\s*53\\d{4}").containsMatchIn(dxf))
    }

    @Test
    fun polygonsWithReadOnlyPointListsAreExported() {
        val out = File(dir.root, "areas.dxf")
        val area = MultiPoint(listOf(Point(51.0, 35.0, 0.0), Point(51.01, 35.0, 0.0), Point(51.01, 35.01, 0.0)), "Lot")

        assertTrue(DXFCreator().exportPolygonFile(32639, true, listOf(area), out) {})
        // The same read-only area also goes through exportProject into a separate file, which is
        // not read.
        assertTrue(DXFCreator().exportProject(32639, true, listOf(), listOf(), listOf(area), File(dir.root, "project.dxf")) {})

        assertTrue(out.readText().contains("Lot"))
    }
}
