/*
 * Exercises the report screens for points and lines, reached by main menu entry 1 and its
 * sub-entries 0 and 1, on the default project that start() seeds with three points. Tests check
 * what the list shows through the view tree, what the database holds through SQL on "default", and
 * the files written by CSV export and by photo saving. Sharing is checked by reading the chooser
 * intent's stream back through the content resolver.
 */
package net.ralnetra.raysurvey.ui.reports

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.assertToasts
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.showing
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.main.ActivityMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActivityReportTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver
    private lateinit var map: ActivityMap

    @Before fun start() {
        standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage)
        map = driver.openMap()
        for ((i, name) in listOf("A1", "B2", "A3").withIndex())
            // A1, B2 and A3 get latitudes 35.700, 35.701 and 35.702 and heights 1200, 1201 and
            // 1202; their storing order sets the unsorted list order checked below.
            map.project.storePoint(ModelPoint(PointClass.MANUAL).apply { this.name = name; lat = 35.7 + i * 0.001; lon = 51.4; height = 1200.0 + i })
    }

    @After fun stop() = standIns.stop()

    /** Names shown in the list's rows, top to bottom. */
    private fun listed(vararg names: String) = driver.tree().lines().map { it.trim() }.filter { it.startsWith("TextView \"") }
        .map { it.substringAfter('"').substringBefore('"') }.filter { it in names }

    /**
     * Reads names straight from the database, ordered by name, whatever the list shows.
     */
    private fun points() = driver.rows("default", "select name_ray_db from point_ray_db order by name_ray_db").map { it[0] }

    @Test
    fun browsesPointsFilteredByNameAndSorted() {
        driver.mainMenu(1, 0)
        // Unsorted, the list shows the points newest first: stored A1, B2, A3 and listed A3, B2,
        // A1.
        assertEquals(listOf("A3", "B2", "A1"), listed("A1", "B2", "A3"))
        // Each column keeps the width of its heading (the table scrolls sideways): no cell is squeezed;
        // only the latitude and longitude, in degrees, minutes and seconds, are longer than their headings.
        val row = driver.find("linear_layout") as ViewGroup
        // A cell passes when it has been laid out with some width and either fits on one line or
        // holds a °, as the degree-minute-second cells do.
        assertTrue((0 until row.childCount).all { (row.getChildAt(it) as TextView).let { c -> c.width > 0 && (c.lineCount == 1 || '°' in c.text) } })
        driver.menu("action_search").type("item_edit", "A").click("item_btn1")
        // The name filter "A" drops B2 and keeps the newest-first order.
        assertEquals(listOf("A3", "A1"), listed("A1", "B2", "A3"))
        driver.menu("action_sort").click("text=Name (A to Z)").click("item_btn1")
        // Sorting by name keeps the filter in force, so B2 stays out.
        assertEquals(listOf("A1", "A3"), listed("A1", "B2", "A3"))
    }

    @Test
    fun addsALineRecordAndRefusesANameTaken() {
        driver.mainMenu(1, 1).click("fabAddNew").type("item_edit", "fence").click("item_btn1")
        // The second "fence" is refused with a toast, so the table holds one line, of type 0.
        driver.click("fabAddNew").type("item_edit", "fence").click("item_btn1")

        driver.assertToasts("Line name already exists, change it")
        assertEquals(listOf(listOf("fence", "0")), driver.rows("default", "select name_ray_db, line_type_ray_db from multipoint_ray_db"))
        assertEquals(listOf("fence"), listed("fence"))
    }

    @Test
    fun addsAPointAtTheEndOfALineLongerThanAPage() {
        // 30 points: the first page lists 24 of them, then the load-more row.
        val corners = (1..30).map { i -> ModelPoint(PointClass.MANUAL).apply { name = "R$i"; lat = 35.7 + i * 0.0001; lon = 51.4; height = 1200.0 } }
        // Corner points are stored first, so their ids are set when pointIDs is built from them.
        corners.forEach { map.project.storeMultipointPoint(it) }
        val id = map.project.storeMultipoint(ModelMultipoint().apply { name = "road"; type = ModelMultipoint.polyline; pointIDs = ArrayList(corners.map { it.id }) })!!
        // The add dialog takes the existing point A1 by name in the auto-complete field and
        // appends it to the line.
        driver.mainMenu(1, 1).click("text=road").click("text=Points").click("fabAddNew").type("item_auto_edit", "A1").click("text=Add")

        assertEquals(31, map.project.getMultipointById(id)!!.pointIDs.size)
        // A1 is the 31st point, past the first page of 24, so it can be found only after loading
        // more.
        driver.click("text=Tap to load more").find("text=A1")
    }

    @Test
    fun deletesTheSelectedPointsThenAllOfThem() {
        // A long click selects B2 alone, so the first delete removes just B2; with nothing
        // selected, the same menu deletes every point.
        driver.mainMenu(1, 0).longClick("text=B2").menu("menu_delete").click("item_btn1")
        assertEquals(listOf("A1", "A3"), points())
        driver.menu("menu_delete").click("item_btn1")
        assertEquals(emptyList<String>(), points())
    }

    @Test
    fun exportsTheSelectedPointsAndSharesTheFile() {
        // The share button is pressed only once the export has finished and shown it.
        driver.mainMenu(1, 0).longClick("text=B2").menu("menu_export").click("text=Export").until { driver.showing("btn_share") }.click("btn_share")

        val file = File(storage, "RaySurvey/Export/default/default-points.csv")
        // The CSV holds a first line plus the one row for the selected B2.
        assertEquals(2, file.readLines().size)
        assertTrue(file.readLines()[1].startsWith("B2,"))
        val stream = driver.sent.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared URI must serve the same text as the file.
        assertEquals(file.readText(), driver.app.contentResolver.openInputStream(stream)!!.use { String(it.readBytes()) })
    }

    @Test
    fun attachesAndShowsPhotosOfAPointAndALine() {
        map.project.storeMultipoint(ModelMultipoint().apply { name = "road"; type = ModelMultipoint.polyline })
        // Saving on the Photo screen stores a picture for A1; back and the second btn_line lead to
        // the line list for the road photo.
        driver.mainMenu(1, 0).click("text=A1").click("text=Photo").menu("menu_save")
        driver.back().click("btn_line", 1).click("text=road").click("text=Photo").menu("menu_save")

        // union all puts the point's picture first, then the line's; each stored path becomes a
        // File.
        val pictures = driver.rows("default", "select picture from point_ray_db where name_ray_db = 'A1' union all select picture from multipoint_ray_db").map { File(it[0]!!) }
        // Names join the project, p or m by table, a number and the record name, as in
        // default-p-1-A1.jpg.
        assertEquals(listOf("default-p-1-A1.jpg", "default-m-1-road.jpg"), pictures.map { it.name })
        assertTrue(pictures.all { it.length() > 0 })
        driver.click("text=road").click("text=Photo")
        // The image view is found by resource id through the root of the shown name's view, and it
        // must hold a drawable once the saved photo loads.
        val shown = driver.find("name").rootView.findViewById<ImageView>(net.ralnetra.raysurvey.R.id.image)
        assertEquals("road", driver.find("name").let { (it as android.widget.TextView).text })
        assertNotNull(shown!!.drawable)
    }
}
