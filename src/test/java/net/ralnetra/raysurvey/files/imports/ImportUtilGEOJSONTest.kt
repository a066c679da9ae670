/*
 * Imports a GeoJSON collection of a point, a line and a polygon through the main menu and checks
 * what lands in the default database. The file is written to storage and the import is started.
 * The test then waits until the vertex table is full before reading the point and multipoint rows.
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
class ImportUtilGEOJSONTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() { standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage); driver.openMap() }
    @After fun stop() = standIns.stop()

    @Test
    fun importsAPointALineAndAnArea() {
        // Positions are longitude, latitude, then an optional height. The polygon ring repeats its
        // first position to close itself.
        File(storage, "site.geojson").writeText("""{"type":"FeatureCollection","features":[
            {"type":"Feature","properties":{"name":"K1"},"geometry":{"type":"Point","coordinates":[51.4001,35.7001,1200]}},
            {"type":"Feature","properties":{"name":"road"},"geometry":{"type":"LineString","coordinates":[[51.4,35.7,1200],[51.401,35.701,1201],[51.402,35.7015,1202]]}},
            {"type":"Feature","properties":{"name":"lot"},"geometry":{"type":"Polygon","coordinates":[[[51.41,35.71],[51.411,35.71],[51.411,35.711],[51.41,35.71]]]}}]}""")
        driver.mainMenu(2, 4).click("text=site.geojson").click("text=Import")
        // The 6 is 3 road vertices plus 3 for lot. The ring's closing repeat is not stored, so its
        // 4 listed positions count as 3.
        driver.untilSaved { driver.rows("default", "select count(*) from multipoint_points_ray_db").single().single() == "6" }

        // Only K1 is a standalone point, and its latitude and longitude come back swapped from the
        // file's order.
        assertEquals(listOf(listOf("K1", "35.7001", "51.4001", "1200.0")), driver.rows("default",
            "select name_ray_db, printf('%.4f', lat_ray_db), printf('%.4f', lon_ray_db), printf('%.1f', height_ray_db) from point_ray_db"))
        // The LineString becomes line type 0 and the Polygon type 1.
        assertEquals(listOf(listOf("road", "0"), listOf("lot", "1")), driver.rows("default", "select name_ray_db, line_type_ray_db from multipoint_ray_db order by id_ray_db"))
        assertEquals(listOf("6"), driver.rows("default", "select count(*) from multipoint_points_ray_db").single())
    }
}
