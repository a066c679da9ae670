/*
 * Opens the coordinate converter through the map's menu. It checks geodetic to UTM and back, a
 * point taken from the project, the choice of zone, and the range check. results reads up to three
 * result fields because the reverse conversion shows only two. Longitude is typed in the first
 * field and latitude in the second.
 */
package net.ralnetra.raysurvey.ui.dialogs.converters

import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.SurveyedSite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Main menu → Tools → Coordinate converter, on the map. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class CoordinateConverterDialogTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    private fun open() = AppDriver().launch(".ui.main.ActivityMap")
        .click("btn_menu").click("btn_line", 5).settle(300).click("btn_line", 3).settle(300)

    /**
     * runCatching turns a field that cannot be found into null, and mapNotNull drops it.
     */
    private fun AppDriver.results() = (0..2).mapNotNull { runCatching { (find("item_caption2", it) as TextView).text.toString() }.getOrNull() }

    private fun AppDriver.geodeticToUtm(lon: String, lat: String) = type("item_edit", lon, 0).type("item_edit", lat, 1).click("text=Calculate")

    @Test
    fun typedGeodeticToUtmAndBack() {
        val d = open().geodeticToUtm("51.389", "35.6892")
        // 51.389 E lies in zone floor((51.389 + 180) / 6) + 1 = 39, and the northern latitude
        // gives N.
        assertEquals(listOf("UTM 39N", "535196.782", "3949546.789"), d.results())

        // btn_two switches to UTM input. Converting the result back gives the typed position to
        // eight decimals.
        d.click("btn_two").type("item_edit", "535196.782", 0).type("item_edit", "3949546.789", 1).click("text=Calculate")
        assertEquals(listOf("51.38900000", "35.68920000"), d.results())
    }

    @Test
    fun fromAProjectPoint() {
        // Stores the project's surveyed points, which include TP2, for the point list.
        SurveyedSite.store()
        // settle(2000) gives the chosen point time to fill the fields before Calculate is pressed.
        val d = open().click("text=Select point").settle(300).type("item_auto_edit", "TP2").click("text=TP2").settle(2000)
        d.click("text=Calculate")
        assertEquals(listOf("UTM 39N", "535286.910", "3949635.875"), d.results())
    }

    @Test
    fun zoneFollowsThePositionAndOutOfRangeIsRefused() {
        val d = open().geodeticToUtm("-58.3816", "-34.6037")
        // -58.3816 gives zone floor(121.6184 / 6) + 1 = 21, and the southern latitude gives S with
        // a northing of about 6170 km.
        assertEquals(listOf("UTM 21S", "373317.502", "6170036.171"), d.results())
        // 180° is the meridian of -180°: zone 1.
        d.geodeticToUtm("180", "0")
        // On the equator the northing is 0.
        assertEquals(listOf("UTM 1N", "166021.443", "0.000"), d.results())

        d.takeLog()
        // Latitude 91 is out of range, so a toast is shown and the previous results stay on
        // screen.
        d.geodeticToUtm("51.389", "91")
        assertTrue(d.takeLog().contains("[toast] " + d.app.getString(R.string.invalid_coordinates)))
        assertEquals(listOf("UTM 1N", "166021.443", "0.000"), d.results())
    }
}
