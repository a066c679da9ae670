package net.ralnetra.raysurvey.cogo

import net.ralnetra.raysurvey.MapWithReceiverTest
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.number
import net.ralnetra.raysurvey.pick
import net.ralnetra.raysurvey.points
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.text
import net.ralnetra.raysurvey.toasts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ralnetra.laser.handler.LaserManager

/**
 * The COGO jobs from the map's COGO menu, on points A, B, C, D given in UTM 39N. Expected places
 * are computed by hand in the grid: a typed (ground) distance is 0.9996162 times as long there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class CogoDialogTest : MapWithReceiverTest() {
    private val utm = MapUtils()

    @Before fun points() {
        // AB: 100 m at 36.8699°; AC: 100 m east; CD crosses AB; CE is parallel to AB.
        stored("A", 536200.0, 3950750.0); stored("B", 536260.0, 3950830.0); stored("C", 536300.0, 3950750.0)
        stored("D", 536200.0, 3950850.0); stored("E", 536360.0, 3950830.0)
    }

    @After fun laserOff() {
        System.clearProperty(LaserManager.DISTANCE_PROPERTY)
    }

    private fun stored(name: String, east: Double, north: Double) =
        utm.project(east, north, map.project.spatialReference, UTMZone.WGS84.wkid).let { p ->
            ModelPoint(PointClass.MANUAL).also {
                it.name = name; it.lon = p.x; it.lat = p.y
                map.project.storePoint(it)
                MapManager.getInstance()!!.addPoint(it)
            }
        }

    /** The n-th job of the COGO menu, its new point named [name]. */
    private fun job(n: Int, name: String? = null) = d.click("btn_cogo").click("btn_line", n).apply { if (name != null) type("item_edit", name, 0) }

    private fun chosen(button: Int, name: String) = d.until { "MaterialButton #item_btn1 \"$name\"" in d.tree() }

    /** Point [button] of the dialog chosen by name from the list. */
    private fun listed(button: Int, name: String) =
        d.click("item_btn1", button).type("item_auto_edit", name).click("text=$name").also { chosen(button, name) }

    /** Point [button] of the dialog tapped on the map. */
    private fun onMap(button: Int, name: String) =
        d.click("item_btn1", button).click("text=Select point on map").pick(name).also { chosen(button, name) }

    private fun assertStored(name: String, east: Double, north: Double) {
        d.until { d.points("name_ray_db = '$name'").isNotEmpty() }
        val (_, cls, lat, lon) = d.points("name_ray_db = '$name'").single()
        val p = utm.project(lon!!.toDouble(), lat!!.toDouble(), map.project.spatialReference)
        assertEquals(PointClass.COGO.index.toString(), cls)
        assertEquals(east, p.x, 0.002)
        assertEquals(north, p.y, 0.002)
    }

    @Test
    fun extendsALineInwardByALaserDistance() {
        System.setProperty(LaserManager.DISTANCE_PROPERTY, "25")
        job(0, "EXT")
        // The first press powers the laser on, the next measures: 25 m plus the device's 0.16 m.
        d.click("text_input_end_icon", 0).click("text_input_end_icon", 0).until { d.text("item_edit", 1) == "25.16" }
        listed(0, "A"); onMap(1, "B")
        d.select("item_spinner", 1).click("text=Calculate")
        // B back toward A: 25.16 × 0.9996162 × (0.6, 0.8).
        assertStored("EXT", 536244.910, 3950809.880)
    }

    @Test
    fun offsetsAPointFromALine() {
        job(2, "OFF").type("item_edit", "30", 1).type("item_edit", "40", 2)
        listed(0, "A"); listed(1, "B")
        d.click("text=Calculate")
        // 30 m along AB and 40 m to its right: 50 m due east of A.
        assertStored("OFF", 536200 + 50 * 0.9996162, 3950750.000)
    }

    @Test
    fun intersectsTwoLines() {
        job(1, "X")
        listed(0, "A"); listed(1, "B"); listed(2, "C"); listed(3, "D")
        d.click("text=Calculate")
        // A + t(60, 80) = C + s(-100, 100): t = 5/7.
        assertStored("X", 536242.857, 3950807.143)
    }

    @Test
    fun intersectsTwoDistances() {
        job(3, "DIST").type("item_edit", "60", 1).type("item_edit", "80", 2)
        listed(0, "A"); listed(1, "C")
        d.click("text=Calculate")
        // Law of cosines on 100 m with 60 and 80 m (grid), right of A→C: south of the line.
        assertStored("DIST", 536236.011, 3950702.037)
    }

    @Test
    fun intersectsTwoAnglesOneInDms() {
        job(7, "ANG")
        listed(0, "A"); listed(1, "C")
        d.click("btn_two", 0).type("item_edit", "30°0′0″", 1).type("item_edit", "60", 2).click("btn_two", 2).click("text=Calculate")
        // 30° at A and 60° at C, left of A→C: 86.603 m from A at 60°.
        assertStored("ANG", 536275.000, 3950793.301)
    }

    @Test
    fun showsTheAngleBetweenTwoLines() {
        job(4)
        listed(0, "A"); listed(1, "B"); listed(2, "C")
        d.click("text=Calculate")
        // 90° − 36.8699° clockwise from A→B to A→C; nothing is stored.
        assertTrue("\"53.13010235\"" in d.tree())
        assertTrue("\"53°7'48.3685\"\"" in d.tree())
        assertEquals(0, d.points("class_ray_db = ${PointClass.COGO.index}").size)
    }

    @Test
    fun aCancelledMeasureLeavesThePointUnselected() {
        job(4)
        d.click("item_btn1", 0).click("text=Measure point").click("btn_close_single_measure")
        listed(1, "B"); listed(2, "C")
        d.toasts()
        d.click("text=Calculate")
        assertEquals(listOf("Please select point O"), d.toasts())
        assertTrue("\"Angle clockwise\"" !in d.tree())
    }

    @Test
    fun invertsToAPointMeasuredWithTheReceiver() {
        standIns.receiver.moveBy(30.0, 40.0)
        job(5)
        listed(0, "A")
        d.click("item_btn1", 1).click("text=Measure point").click("tv_single_measure").until { "\"COGO_AUX1\"" in d.tree() }
        d.click("text=Calculate")
        // To the point measured there (the receiver's fixes wander by millimetres).
        val (_, _, lat, lon) = d.points("class_ray_db = ${PointClass.COGO_AUXILIARY.index}").single()
        val r = utm.project(lon!!.toDouble(), lat!!.toDouble(), map.project.spatialReference)
        val there = utm.project(standIns.receiver.lon, standIns.receiver.lat, map.project.spatialReference)
        assertEquals(0.0, Math.hypot(r.x - there.x, r.y - there.y), 0.05)
        assertEquals(Math.hypot(r.x - 536200, r.y - 3950750), d.number("item_caption", 0), 1e-3)
        assertEquals(Math.toDegrees(Math.atan2(r.x - 536200, r.y - 3950750)), d.number("item_caption", 1), 1e-6)
    }

    @Test
    fun placesAPointByAngleFromAReferencePointAndLength() {
        job(6, "POS").type("item_edit", "100", 1)
        listed(0, "A"); listed(1, "B")
        d.click("btn_two", 1).type("item_edit", "-269°30′0″", 2).click("text=Calculate")
        // -269.5° clockwise from A→B (its sign on the whole angle): azimuth 127.3699°, 100 × 0.9996162 m.
        assertStored("POS", 536279.443, 3950689.327)
    }

    @Test
    fun inputsThatCannotMeetAreReportedAndNothingIsStored() {
        d.toasts()
        job(1, "X")
        listed(0, "A"); listed(1, "B"); listed(2, "C"); listed(3, "E")
        d.click("text=Calculate").click("text=Cancel")
        job(3, "X").type("item_edit", "10", 1).type("item_edit", "20", 2)
        listed(0, "A"); listed(1, "C")
        d.click("text=Calculate").click("text=Cancel")
        job(7, "X").type("item_edit", "100", 1).type("item_edit", "80", 2)
        listed(0, "A"); listed(1, "C")
        d.click("text=Calculate").click("text=Cancel")
        assertEquals(listOf("The lines are parallel", "The two distances do not meet. Check them.", "Angles sum must not be more than 180"),
            d.toasts().filter { it != "Saved" })
        assertEquals(0, d.points("class_ray_db = ${PointClass.COGO.index}").size)
    }
}
