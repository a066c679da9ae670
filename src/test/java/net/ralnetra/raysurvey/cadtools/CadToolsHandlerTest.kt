package net.ralnetra.raysurvey.cadtools

import net.ralnetra.raysurvey.MapWithReceiverTest
import net.ralnetra.raysurvey.pick
import net.ralnetra.raysurvey.pointHere
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.toasts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class CadToolsHandlerTest : MapWithReceiverTest() {
    private lateinit var a: net.ralnetra.raysurvey.storage.database.models.ModelPoint
    private lateinit var b: net.ralnetra.raysurvey.storage.database.models.ModelPoint

    /** Points A, B 20 m east of A, and C 20 m north of B. */
    @Before fun points() {
        // Each point is stored where the receiver stands before the receiver moves on, so the
        // order of these calls sets the layout.
        a = map.pointHere(standIns.receiver, "A"); standIns.receiver.moveBy(0.0, 20.0)
        b = map.pointHere(standIns.receiver, "B"); standIns.receiver.moveBy(20.0, 0.0)
        map.pointHere(standIns.receiver, "C")
    }

    /**
     * Ordered by id, so rows come in creation order; column 1 is the line type.
     */
    private fun features() = d.rows("default", "select name_ray_db, line_type_ray_db from multipoint_ray_db order by id_ray_db")
    private fun tool(name: String) = d.click("mapCustomViews/0").click("text=$name")

    @Test
    fun drawsALineFromTwoPickedPoints() {
        tool("Line").pick("A").pick("B").click("cv_tools").click("text=Save")
        // A saved line has line type "0", the same type the polyline, circle, rectangle and arc
        // get below.
        assertEquals(listOf("0"), features().map { it[1] })
        assertEquals(listOf(listOf("A"), listOf("B")), d.rows("default", "select name_ray_db from multipoint_points_ray_db order by id_ray_db"))
    }

    @Test
    fun addsAPointToALineFromItsList() {
        tool("Line").pick("A").pick("B").click("cv_tools").click("text=Save")
        // The tap falls halfway between A's and B's longitudes at A's latitude, on the saved line,
        // which opens its menu.
        d.tapMap((a.lon + b.lon) / 2, a.lat).click("text=Line1").click("text=Points")
        d.click("fabAddNew").click("text=From map").pick("C").click("cv_tools")
        assertEquals(listOf(listOf("A"), listOf("B"), listOf("C")), d.rows("default", "select name_ray_db from multipoint_points_ray_db order by id_ray_db"))
    }

    @Test
    fun drawsAnAreaAndRefusesTooFewPoints() {
        // With only two points the area is refused with a toast while picking stays open, so C can
        // still be added.
        tool("Area").pick("A").pick("B").click("cv_tools")
        assertTrue("Add more points" in d.toasts())
        d.pick("C").click("cv_tools").click("text=Save")
        // A closed area is stored with line type "1".
        assertEquals(listOf("1"), features().map { it[1] })
    }

    @Test
    fun drawsAPolylineThroughThreePoints() {
        tool("Polyline").pick("A").pick("B").pick("C").click("cv_tools").click("text=Save")
        assertEquals(listOf("0"), features().map { it[1] })
        assertEquals(3, d.rows("default", "select id_ray_db from multipoint_points_ray_db").size)
    }

    @Test
    fun drawsCirclesByCentreAndRadiusNamedInTurn() {
        // The radius goes into the second edit field, at index 1.
        tool("Circle").pick("A").click("cv_tools").type("item_edit", "5", 1).click("fab_save")
        // The circle is saved after a delay, so the check waits until its row exists.
        d.until(10000) { features().isNotEmpty() }
        // The circle is stored as a run of more than eight vertices.
        assertTrue(d.rows("default", "select id_ray_db from multipoint_points_ray_db").size > 8)
        tool("Circle").pick("B").click("cv_tools").type("item_edit", "5", 1).click("fab_save")
        d.until(10000) { features().size == 2 }
        // Circle names are numbered in the order they are made.
        assertEquals(listOf(listOf("CIRCLE1", "0"), listOf("CIRCLE2", "0")), features())
    }

    @Test
    fun drawsACircleThroughThreePoints() {
        tool("Circle through 3 points").pick("A").pick("B").pick("C").click("cv_tools").click("fab_save")
        d.until(10000) { features().isNotEmpty() }
        assertEquals(listOf(listOf("CIRCLE1", "0")), features())
    }

    @Test
    fun drawsARectangle() {
        tool("Rectangle").pick("A").pick("B").pick("C").click("cv_tools").click("fab_save")
        d.until(10000) { features().isNotEmpty() }
        assertEquals(listOf(listOf("RECTANGLE1", "0")), features())
        // Closed: its four corners and the first again.
        assertEquals(5, d.rows("default", "select id_ray_db from multipoint_points_ray_db").size)
    }

    @Test
    fun drawsAnArcThroughThreePoints() {
        tool("Arc through 3 points").pick("A").pick("B").pick("C").click("cv_tools").click("fab_save")
        d.until(10000) { features().isNotEmpty() }
        assertEquals(listOf(listOf("ARC1", "0")), features())
    }
}
