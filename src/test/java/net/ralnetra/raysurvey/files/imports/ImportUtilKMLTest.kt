/*
 * Imports a KML document with one Placemark each for a point, a line and a polygon, then checks
 * the stored rows. The file goes into storage and main-menu entry (2, 3) imports it. The test
 * waits for six stored vertices before it reads the point and multipoint tables.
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ImportUtilKMLTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() { standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage); driver.openMap() }
    @After fun stop() = standIns.stop()

    @Test
    fun importsAPointALineAndAnArea() {
        // trimIndent strips the raw string's indentation so the XML declaration starts the file.
        // KML coordinates are longitude,latitude[,height] tuples separated by spaces.
        File(storage, "site.kml").writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <kml xmlns="http://www.opengis.net/kml/2.2"><Document>
            <Placemark><name>K1</name><Point><coordinates>51.4001,35.7001,1200</coordinates></Point></Placemark>
            <Placemark><name>road</name><LineString><coordinates>51.4,35.7,1200 51.401,35.701,1201 51.402,35.7015,1202</coordinates></LineString></Placemark>
            <Placemark><name>lot</name><Polygon><outerBoundaryIs><LinearRing><coordinates>51.41,35.71 51.411,35.71 51.411,35.711 51.41,35.71</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>
            </Document></kml>""".trimIndent())
        driver.mainMenu(2, 3).click("text=site.kml").click("text=Import")
        // The 6 is 3 road vertices and 3 lot vertices; the ring's repeated closing coordinate does
        // not add a seventh.
        driver.untilSaved { driver.rows("default", "select count(*) from multipoint_points_ray_db").single().single() == "6" }

        // K1's latitude 35.7001, longitude 51.4001 and height 1200 land in their own columns,
        // although the file lists longitude first.
        assertEquals(listOf(listOf("K1", "35.7001", "51.4001", "1200.0")), driver.rows("default",
            "select name_ray_db, printf('%.4f', lat_ray_db), printf('%.4f', lon_ray_db), printf('%.1f', height_ray_db) from point_ray_db"))
        // The line is stored with type 0 and the polygon with type 1, as in the GeoJSON import.
        assertEquals(listOf(listOf("road", "0"), listOf("lot", "1")), driver.rows("default", "select name_ray_db, line_type_ray_db from multipoint_ray_db order by id_ray_db"))
        assertEquals(listOf("6"), driver.rows("default", "select count(*) from multipoint_points_ray_db").single())
    }
}
