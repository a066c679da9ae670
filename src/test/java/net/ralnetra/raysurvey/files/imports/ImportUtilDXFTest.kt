/*
 * Writes a small DXF file, imports it through the main menu and checks the rows stored in the
 * default database. The polyline helper builds each entity's text. The test waits for the saving
 * toast and for the full vertex count, then reads names, line types and converted positions back
 * with rows.
 */
package net.ralnetra.raysurvey.files.imports

import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.untilSaved
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A DXF file (UTM 39N) imported through the main menu: Spatialite reads it, the map's import callback stores it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ImportUtilDXFTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() { standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage); driver.openMap() }
    @After fun stop() = standIns.stop()

    /**
     * Emits an LWPOLYLINE with DXF group codes: 8 is the layer, 90 the vertex count and 70 the
     * closed flag, followed by a 10/20 x/y pair for each vertex. Three pairs give 90 = 3.
     */
    private fun polyline(layer: String, closed: Boolean, vararg xy: Double) =
        "0\nLWPOLYLINE\n8\n$layer\n90\n${xy.size / 2}\n70\n${if (closed) 1 else 0}\n" + xy.toList().chunked(2).joinToString("") { "10\n${it[0]}\n20\n${it[1]}\n" }

    @Test
    fun importsPointsLinesAndAreasWithTheirVertices() {
        // One POINT, an open three-vertex road and a closed four-vertex parcel, all given as
        // easting and northing.
        File(storage, "site.dxf").writeText("0\nSECTION\n2\nENTITIES\n0\nPOINT\n8\nsurvey\n10\n535000.0\n20\n3950000.0\n30\n1200.0\n" +
                polyline("roads", false, 535000.0, 3950000.0, 535010.0, 3950010.0, 535020.0, 3950020.0) +
                polyline("parcels", true, 535100.0, 3950100.0, 535150.0, 3950100.0, 535150.0, 3950150.0, 535100.0, 3950150.0) + "0\nENDSEC\n0\nEOF\n")
        driver.mainMenu(2, 2).click("text=site.dxf").select("item_spinner", 1, 2).scroll("listView")
            .click("text=Import vertices as points").click("text=OK")
        // Waiting for the toast alone is not enough: saving is only finished once all 3 + 4 = 7
        // vertices are stored.
        driver.untilSaved { "[toast] Saving imported data…" in driver.log && driver.rows("default", "select count(*) from multipoint_points_ray_db").single().single() == "7" }

        // The open polyline becomes L1 with line type 0, and the closed one becomes A1 with type
        // 1.
        assertEquals(listOf(listOf("L1", "0"), listOf("A1", "1")), driver.rows("default", "select name_ray_db, line_type_ray_db from multipoint_ray_db order by id_ray_db"))
        assertEquals(listOf("7"), driver.rows("default", "select count(*) from multipoint_points_ray_db").single())
        // The POINT at 535000/3950000 comes back as latitude 35.693293, longitude 51.386845.
        assertEquals(listOf("P1", "35.693293", "51.386845"), driver.rows("default",
            "select name_ray_db, printf('%.6f', lat_ray_db), printf('%.6f', lon_ray_db) from point_ray_db order by id_ray_db").first())
        // Vertices are stored as points named after their line. The road's second vertex,
        // 535010/3950010, is L1-P2 at 35.693383, 51.386956.
        assertEquals(listOf("L1-P2", "35.693383", "51.386956"), driver.rows("default",
            "select name_ray_db, printf('%.6f', lat_ray_db), printf('%.6f', lon_ray_db) from point_ray_db where name_ray_db = 'L1-P2'").single())
    }
}
