/*
 * Exports one project in each main-menu format and checks the written files, partly by reading
 * them back with Spatialite, KMLParser and Gson. start creates and reopens North_Yard and stores
 * two imported points. It also builds a three-corner polyline, road, and a polygon, lot, from
 * stored multipoint points. Every test drives a menu entry and waits for the share button before
 * opening the file through exported. Point CSV and TXT names come out lowercased, while the DXF,
 * KML and GeoJSON names keep the project's capitals.
 */
package net.ralnetra.raysurvey.files.exports

import android.content.Intent
import android.net.Uri
import java.io.File
import net.ralnetra.convertor.kml.KMLParser
import net.ralnetra.convertor.models.MultiPoint
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.showing
import net.ralnetra.raysurvey.spatialite.Spatialite
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A whole project (UTM 39N) whose name has capitals, exported from the main menu: two points, a line and an area. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ExportUtilTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() {
        standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage)
        StorageManager.createNewProject(driver.app, "North_Yard", "", "--NONE--", 32639, false, false)
        val map = driver.openMap()
        map.viewModel.storageManager.reopen("North_Yard")
        val project = map.project
        // Every stored point has height 1200.0, which is why each exported height reads 1200.000.
        fun point(name: String, lat: Double, lon: Double) = ModelPoint(PointClass.IMPORT).apply { this.name = name; this.lat = lat; this.lon = lon; height = 1200.0 }
        project.storePoint(point("P1", 35.693293251, 51.386844913))
        project.storePoint(point("P2", 35.693383058, 51.386955874))
        for ((type, name) in listOf(ModelMultipoint.polyline to "road", ModelMultipoint.polygon to "lot")) {
            // Both shapes use the same three corner coordinates and differ only in their names:
            // road-1 to road-3 and lot-1 to lot-3.
            val corners = listOf(point("$name-1", 35.70, 51.40), point("$name-2", 35.70, 51.41), point("$name-3", 35.71, 51.41))
            // The corners are stored first so that each has an id when the multipoint below
            // collects them with map { it.id }.
            corners.forEach { project.storeMultipointPoint(it) }
            project.storeMultipoint(ModelMultipoint().apply { this.name = name; this.type = type; pointIDs = ArrayList(corners.map { it.id }) })
        }
    }

    @After fun stop() = standIns.stop()

    private fun exported(name: String) = File(storage, "RaySurvey/Export/North_Yard/$name")

    @Test
    fun exportsPointsToCsvWithAHeaderAndSharesTheFile() {
        // Entry (3, 1) leads to the CSV point export here. The share button is clicked too, so the
        // sent intent can be checked below.
        driver.mainMenu(3, 1).click("fab_save").click("text=Export").until { driver.showing("btn_share") }.click("btn_share")

        val file = exported("north_yard-points.csv")
        // P1's coordinates give 535000.000 and 3950000.000. P2, about 0.0001 degrees further in
        // latitude and longitude, lands 10 m further east and 10 m further north.
        assertEquals(listOf("Name,Easting,Northing,Ellipsoidal height,Latitude,Longitude",
            "P1,535000.000,3950000.000,1200.000,35.693293251,51.386844913", "P2,535010.000,3950010.000,1200.000,35.693383058,51.386955874"), file.readLines())
        // The last intent sent wraps the send intent in EXTRA_INTENT, as a chooser does, and that
        // intent carries the file's URI in EXTRA_STREAM. Reading that URI through the content
        // resolver must give the same text as the file.
        val stream = driver.sent.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(file.readText(), driver.app.contentResolver.openInputStream(stream)!!.use { String(it.readBytes()) })
    }

    @Test
    fun exportsPointsToTxtWithTheChosenDelimiterColumnsAndNoHeader() {
        // Unchecking Include header row drops the header. Clicking Easting and Latitude in the
        // column editor leaves name, northing, height and longitude, and the semicolons come from
        // the delimiter chosen with btn_two.
        driver.mainMenu(3, 0).click("btn_two").click("text=Include header row").click("fab_save")
            .click("text=Edit").click("text=Easting").click("text=Latitude").click("fab_save").click("button_back")
            .click("text=Export").until { driver.showing("btn_share") }

        assertEquals(listOf("P1;3950000.000;1200.000;51.386844913", "P2;3950010.000;1200.000;51.386955874"), exported("north_yard-points.txt").readLines())
    }

    @Test
    fun exportsLinesToTxtWithAPointsFileForEachLine() {
        driver.mainMenu(3, 0).click("text=Line").click("fab_save").until { driver.showing("btn_share") }

        // Only road is a polyline. The points file below also starts with one line, which is
        // dropped before the names are read.
        assertEquals(2, exported("north_yard-polylines.txt").readLines().size)
        assertEquals(listOf("road-1", "road-2", "road-3"), exported("north_yard-road-points.txt").readLines().drop(1).map { it.substringBefore(',') })
    }

    @Test
    fun exportsTheProjectToDxfThatSpatialiteReadsBack() {
        driver.mainMenu(3, 2).click("fab_save").until { driver.showing("btn_share") }

        // ImportDXF with SRID 32639 loads the file into Spatialite's point, line and polygon 3D
        // layer tables. moveToNext runs that query, and each table is then counted.
        val counts = Spatialite(true).use { db ->
            db.query("SELECT ImportDXF('${exported("North_Yard.dxf").path}', 32639, 0, '3D', 'MIXED', 'NONE', NULL, NULL)").use { it.moveToNext() }
            listOf("point_layer_3d", "line_layer_3d", "polyg_layer_3d").map { t -> db.query("SELECT count(*) FROM $t").use { it.moveToNext(); it.getInt(0) } }
        }
        // The counts are the two points, the road and the lot.
        assertEquals(listOf(2, 1, 1), counts)
    }

    @Test
    fun exportsTheProjectToDxfWithGroundCoordinatesWhenChecked() {
        // With Ground coordinates checked, the Start step runs and the output goes to a separate
        // -modified-points file; only its points are counted.
        driver.mainMenu(3, 2).click("text=Ground coordinates").click("fab_save").click("text=Start").until { driver.showing("btn_share") }

        val count = Spatialite(true).use { db ->
            db.query("SELECT ImportDXF('${exported("North_Yard-modified-points.dxf").path}', 32639, 0, '3D', 'MIXED', 'NONE', NULL, NULL)").use { it.moveToNext() }
            db.query("SELECT count(*) FROM point_layer_3d").use { it.moveToNext(); it.getInt(0) }
        }
        assertEquals(2, count)
    }

    @Test
    fun exportsTheProjectToKmlThatReadsBack() {
        driver.mainMenu(3, 3).click("fab_save").until { driver.showing("btn_share") }

        var read: Triple<List<String?>, List<MultiPoint>, List<MultiPoint>>? = null
        // The callback must run before the constructor returns, or read would still be null at the
        // assertions below.
        KMLParser(exported("North_Yard.kml").path, true, true, true, { p, l, a, _ -> read = Triple(p.map { it.name }, l, a) }, {})
        assertEquals(listOf("P1", "P2"), read!!.first)
        // road keeps all three of its corners.
        assertEquals(listOf("road" to 3), read!!.second.map { it.name to it.points.size })
        assertEquals(listOf("lot"), read!!.third.map { it.name })
    }

    @Test
    fun exportsTheProjectToGeoJsonThatReadsBack() {
        driver.mainMenu(3, 4).click("fab_save").until { driver.showing("btn_share") }

        val features = com.google.gson.JsonParser.parseString(exported("North_Yard.geojson").readText()).asJsonObject["features"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("Point", "Point", "LineString", "Polygon"), features.map { it["geometry"].asJsonObject["type"].asString })
        // GeoJSON orders a position as longitude, latitude, height, so P1 reads back as
        // 51.386844913, 35.693293251, 1200.0.
        assertEquals("[51.386844913,35.693293251,1200.0]", features[0]["geometry"].asJsonObject["coordinates"].toString())
    }
}
