/*
 * Runs the Localization screen end to end under a right-to-left Arabic locale. Pairs are typed
 * into the edit dialog, computed, applied, exported as JSON, deleted and imported back, with
 * checks against the project's description table and the rendered view tree. The points list
 * builds grid and local pairs under a known similarity transform, so the computed rotation and
 * height offset can be checked. names() reads the shown order from the view tree and stored()
 * reads the saved JSON, so the deletion and rename tests can compare what is shown with what is
 * kept.
 */
package net.ralnetra.raysurvey.calibration

import com.google.gson.Gson
import java.io.File
import kotlin.math.cos
import kotlin.math.sin
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.text
import net.ralnetra.raysurvey.toasts
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Main menu → Tools → Localization: grid and local points paired, computed, applied, exported and
 * imported. Laid out right to left as in Persian, by a locale whose texts the app lacks (English stays).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ar-w360dp-h720dp-mdpi")
class LocalizationTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    private val d = AppDriver(deviceStorage())

    /** Grid points and their local coordinates: turned 30°, scaled 1.0002, shifted 1000/2000 m; local heights 10 m under the grid's. */
    private val points = listOf(535196.782 to 3949546.789, 535286.910 to 3949635.875, 535377.743 to 3949547.507).mapIndexed { i, (e, n) ->
        val a = 1.0002 * cos(Math.toRadians(30.0))
        val b = 1.0002 * sin(Math.toRadians(30.0))
        // Each list follows the dialog's field order: name, easting, northing, height, then local
        // x, y and z; the local height is always 10 below the grid height (1200+i against 1190+i).
        listOf("P$i", "$e", "$n", "${1200.0 + i}", "${a * e - b * n + 1000}", "${b * e + a * n + 2000}", "${1190.0 + i}")
    }

    /**
     * Only a quoted P followed by one digit matches, so names such as P10 would not be listed; the
     * name is the text between the first pair of quotes.
     */
    private fun names() = d.tree().lines().filter { Regex("\"P\\d\"").containsMatchIn(it) }.map { it.substringAfter('"').substringBefore('"') }

    /**
     * The computed result is read as JSON from the first row's first column.
     */
    private fun result() = Gson().fromJson(d.rows("default", "select localization_result_ray_db from description_project_ray_db")[0][0], Localization.LocalizationResult::class.java)

    @Test
    fun pointsArePairedComputedAppliedExportedAndImported() {
        d.launch(".ui.main.ActivityMap").mainMenu(5).click("text=Localization")
        for (p in points) {
            d.click("add")
            p.forEachIndexed { i, value -> d.type("item_edit", value, i) }
            d.scroll("listView").click("text=Save")
        }
        assertEquals(listOf("P0", "P1", "P2"), names())

        // The spinner position is taken from the enum's ordinal, so this works only while the
        // spinner lists the methods in enum order.
        d.select("spinner_height", Localization.HeightMethod.AVERAGE.ordinal).click("compute").click("text=Apply")
        assertTrue(d.toasts().contains(d.app.getString(R.string.data_applied)))
        assertEquals(listOf(listOf("1")), d.rows("default", "select localization_enable_ray_db from description_project_ray_db"))
        // The rotation comes back as the 30° used to build the pairs, and the average height
        // offset as 1200+i − (1190+i) = 10.
        assertEquals(30.0, result().alpha, 1e-4)
        assertEquals(10.0, result().averageCmHeight, 1e-6)

        d.back().click("button_export")
        // single() fails the test unless exactly one exported file name contains "localization-".
        val exported = File(FileUtil.EXPORT_PATH, "default").listFiles()!!.single { "localization-" in it.name }
        assertEquals(3, Gson().fromJson(exported.readText(), Localization.LocalizationData::class.java).points.size)

        d.click("delete").click("item_btn1")
        assertEquals(listOf<String>(), names())
        d.click("button_import")
        // The file is picked from the Export folder's "default" project folder, where the export
        // above wrote it.
        d.click("text=Export").click("text=default")
        d.click("text=" + exported.name)
        assertEquals(listOf("P0", "P1", "P2"), names())

        // Each pair is a row of the table, under its header; a long press opens it to change or remove.
        assertTrue(d.find("text=P1").height > 0 && d.find("text=  Name  ").height > 0)
        d.longClick("text=P1")
        // After import the easting 535286.910 is shown with five decimals.
        assertEquals("535286.91000", d.text("item_edit", 1))
    }

    private fun stored() = Gson().fromJson(d.rows("default", "select localization_ray_db from description_project_ray_db")[0][0], Localization.LocalizationData::class.java).points.map { it.name }

    @Test
    fun aPointAddedAfterADeletionIsTheOneDeleted() {
        // This version's welcome was seen before, so it does not cover the dialogs.
        Prefs.putInt("last-version-changelog-shown", Int.MAX_VALUE)
        d.launch(".ui.main.ActivityMap").mainMenu(5).click("text=Localization")
        fun add(p: List<String>) {
            d.click("add")
            p.forEachIndexed { i, value -> d.type("item_edit", value, i) }
            d.scroll("listView").click("text=Save")
        }
        points.forEach(::add)
        // The first row goes, and a new one is added after the last.
        d.longClick("text=P0").scroll("listView").click("text=Delete")
        add(listOf("P3", "535400.0", "3949700.0", "1203.0", "1000.0", "2000.0", "1193.0"))
        // The new point is appended after the last row, not put into the slot P0 left.
        assertEquals(listOf("P1", "P2", "P3"), names())
        d.longClick("text=P3").scroll("listView").click("text=Delete")
        assertEquals(listOf("P1", "P2"), names())
        // The saved JSON holds the same names in the same order as the screen.
        assertEquals(listOf("P1", "P2"), stored())
    }

    @Test
    fun aPointIsRenamedWhereItStands() {
        Prefs.putInt("last-version-changelog-shown", Int.MAX_VALUE)
        d.launch(".ui.main.ActivityMap").mainMenu(5).click("text=Localization")
        for (p in points.take(2)) {
            d.click("add")
            p.forEachIndexed { i, value -> d.type("item_edit", value, i) }
            d.scroll("listView").click("text=Save")
        }
        // Field 0 is the name; the renamed pair keeps its place in the list.
        d.longClick("text=P1").type("item_edit", "P7", 0).scroll("listView").click("text=Save")
        assertEquals(listOf("P0", "P7"), names())
    }
}
