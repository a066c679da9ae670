/*
 * Drives the map activity under Robolectric on a fixed 360×720 dp mdpi screen through AppDriver.
 * Each test covers one part of the screen: the map buttons, the firmware warning, the drawer, the
 * toolbar, the start panels, the main menu sheets and the exit paths. It judges where it landed by
 * the top activity's class name, a view's text or the state of standIns. The private helpers read
 * the map's centre, project latitude and longitude to Web Mercator metres, test a view's
 * visibility and collect the visible rows of the topmost window. Only tests that need the receiver
 * call connect(standIns) after toMap().
 */
package net.ralnetra.raysurvey.ui.main

import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.esri.android.map.MapView
import com.esri.core.geometry.Envelope
import java.io.File
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.connect
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.toMap
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActivityMapTest {
    /**
     * JUnit builds a fresh instance for each test, so each test starts its own standIns here, and
     * tearDown stops them afterwards.
     */
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() = standIns.stop()

    /**
     * Copies the map's current extent into a new Envelope and takes its centre in map coordinates;
     * the tests compare that centre with mercator() output within 5 units.
     */
    private fun center(map: MapView) = Envelope().also { map.extent.queryEnvelope(it) }.center

    /**
     * Spherical Web Mercator. x scales longitude so that 180° becomes 20037508.34. y is ln(tan(45°
     * + lat/2)) turned into degrees and scaled the same way. For example, lat 0 and lon 0 give
     * tan(45°) = 1 and ln 1 = 0, so (0, 0), while lon 90 gives x ≈ 10018754.17.
     */
    private fun mercator(lat: Double, lon: Double) =
        doubleArrayOf(lon * 20037508.342789244 / 180, ln(tan((90 + lat) * PI / 360)) / (PI / 180) * 20037508.342789244 / 180)

    /**
     * Checks the view's own visibility flag, not isShown, so a VISIBLE view inside a hidden parent
     * still counts as shown.
     */
    private fun shown(name: String) = driver.find(name).visibility == View.VISIBLE

    /**
     * Walks the last window's view tree depth-first and collects the text of each item_title view
     * that isShown. Rows therefore come back in layout order with hidden rows left out.
     */
    private fun sheetRows() = driver.windows().last().let { root ->
        ArrayList<String>().also { rows -> fun walk(v: View) { if (v.id == R.id.item_title && v.isShown) rows += (v as TextView).text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }; walk(root) }
    }

    @Test
    fun mapButtonsZoomInOutToTheReceiverAndTrackIt() {
        driver.toMap().connect(standIns)
        val map = driver.find("mapView") as MapView
        driver.click("class=FloatingActionButton", 4) // the map's button menu opens
        // This is the baseline scale, read after the button menu opens; the next checks allow one
        // millionth of it as tolerance.
        val scale = map.scale
        // Going by the assertions, the sixth button halves the scale, the seventh restores it and
        // the eighth sets scale 200 centred on the receiver.
        driver.click("class=FloatingActionButton", 6)
        assertEquals(scale / 2, map.scale, scale * 1e-6)
        driver.click("class=FloatingActionButton", 7)
        assertEquals(scale, map.scale, scale * 1e-6)
        driver.click("class=FloatingActionButton", 8)
        assertEquals(200.0, map.scale, 1e-6)
        mercator(standIns.receiver.lat, standIns.receiver.lon).let { assertEquals(it[0], center(map).x, 5.0); assertEquals(it[1], center(map).y, 5.0) }
        driver.click("class=FloatingActionButton", 5) // tracking on
        // With tracking on, the receiver moves and 2.5 s of settling lets the map follow, so the
        // centre must then match the new position's projection.
        standIns.receiver.moveTo(35.71, 51.41)
        driver.settle(2500)
        mercator(35.71, 51.41).let { assertEquals(it[0], center(map).x, 5.0); assertEquals(it[1], center(map).y, 5.0) }
    }

    @Test
    fun aReceiverWithOldFirmwareIsWarnedToUpdate() {
        // Set before connect(standIns) so the value is already in place when the connection is
        // made.
        standIns.receiver.firmware = "5.2.0"
        driver.toMap().connect(standIns)
        // The quotes make tree() match the whole quoted text rather than any longer text that
        // contains it.
        val warning = "\"" + driver.app.getString(R.string.update_device_software) + "\""
        driver.until { driver.tree().contains(warning) }
        // until can return with its condition still false, as MainViewModelTest shows by checking
        // its result, so the check is repeated as an assertion.
        assertTrue(driver.tree().contains(warning))
    }

    @Test
    fun drawerReachesDataNetworkSettingsAboutAndHelp() {
        driver.toMap()
        // The NavController is read once; its currentDestination follows each menu() call.
        val nav = ((driver.top as ActivityMap).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        for (destination in listOf("nav_data", "nav_network", "nav_setting", "nav_blank")) {
            driver.menu(destination)
            // Ids are compared by resource entry name, so each drawer item must lead to the
            // destination with the same name.
            assertEquals(destination, driver.app.resources.getResourceEntryName(nav.currentDestination!!.id))
        }
        driver.menu("menu_top_about")
        assertEquals("ActAbout", driver.top.javaClass.simpleName)
        driver.back().menu("menu_top_help")
        assertEquals("HelpActivity", driver.top.javaClass.simpleName)
    }

    @Test
    fun toolbarItemsOpenTheirScreens() {
        driver.toMap().connect(standIns)
        // Each item is opened from the map and closed with back(), so the next one starts from the
        // map again.
        for ((item, screen) in listOf("action_position_gps" to "ActRTK", "action_satellite" to "ActSatellites",
                "action_cellular_signal" to "GSMSettingActivity", "action_receiver_connection" to "ActivityBluetooth")) {
            driver.menu(item)
            assertEquals(screen, driver.top.javaClass.simpleName)
            driver.back()
        }
    }

    @Test
    fun startMenuPanelsAndTheProjectCard() {
        driver.toMap()
        driver.click("btn_survey")
        assertTrue(shown("cl_survey"))
        driver.click("btn_survey_close").click("btn_stakeout")
        assertTrue(shown("cl_stakeout"))
        driver.click("btn_stakeout_close")
        // Closing the stake-out panel must bring the start panel back.
        assertTrue(shown("cl_start"))
        driver.click("btn_cogo")
        assertEquals("COGO Calculations", (driver.find("tv_menu") as TextView).text)
        driver.back().click("btn_menu")
        assertEquals("Menu", (driver.find("tv_menu") as TextView).text)
        driver.back().click("cv_project")
        // The project card counts as opened when a second window appears.
        assertTrue(driver.windows().size > 1)
    }

    @Test
    fun mainMenuSubmenusReachTheirScreensAndTheLicenceGateHolds() {
        driver.toMap().click("btn_menu")
        // Adding, removing or reordering a menu row breaks this list.
        assertEquals(listOf("Project", "Data list", "Import data", "Export data", "Device settings", "Tools", "Layer settings", "Exit"), sheetRows())
        // The 150 ms settle lets the sheet switch to the submenu before its rows are read.
        driver.click("text=Data list").settle(150)
        assertEquals(listOf("Point", "Line", "Area", "Log files", "Back"), sheetRows())
        driver.click("text=Point")
        assertEquals("ActivityReport", driver.top.javaClass.simpleName)
        // Back on the map, the data list menu opens again, once.
        driver.back().settle(150)
        assertEquals(listOf("Point", "Line", "Area", "Log files", "Back"), sheetRows())
        driver.back().click("btn_menu").click("text=Import data").settle(150).click("text=DXF")
        assertEquals("FilePickerActivity", driver.top.javaClass.simpleName)
        driver.back().click("btn_menu").click("text=Export data").settle(150)
        assertEquals(listOf("TXT", "CSV", "DXF", "KML", "GeoJSON", "Back"), sheetRows())
        driver.back().settle(150).click("text=Tools").settle(150).click("text=Angle converter")
        assertEquals("Angle converter", (driver.find("title") as TextView).text)
        driver.back().click("btn_menu").click("text=Layer settings")
        assertEquals("LayerSettingsActivity", driver.top.javaClass.simpleName)
        // The receiver is connected only here, so the earlier submenus run without it. Raw data
        // logging must then toast about the licence and leave the map on top.
        driver.back().connect(standIns).click("btn_menu").click("text=Device settings").settle(150).click("text=Raw data logging")
        assertTrue(driver.takeLog().contains("[toast] The receiver's license is not active. Activate it to use this feature."))
        assertTrue(driver.top is ActivityMap)
    }

    @Test
    fun backAsksToExitAndTheAppEndsThroughTheSplashAfterTheBackup() {
        driver.toMap().back()
        assertEquals("Do you really want to exit?", (driver.find("item_title2") as TextView).text)
        // Confirming exit needs 3.5 s for the backup, the splash starting and closing, and the
        // process kill checked below.
        driver.click("item_btn1").settle(3500) // the current project backed up
        assertTrue(File(FileUtil.PROJECTS_PATH, "default").isFile)
        assertTrue(driver.takeLog().containsAll(listOf("[started] .ui.splash.ActSplash", "[closed] ActSplash")))
        assertTrue(driver.ended)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun powerOffAndExitTurnsTheReceiverOff() {
        // This version's welcome was seen before, so it takes none of the taps.
        Prefs.putInt("last-version-changelog-shown", Int.MAX_VALUE)
        // back() asks to exit, btn_three picks power off, and the item_btn1 at index 1 confirms.
        // until waits for both the receiver being off and the app having ended.
        driver.toMap().connect(standIns).back().click("btn_three").click("item_btn1", 1).until { standIns.receiver.off && driver.ended }
        // The driver log and view tree are the failure message, shown only if the check fails.
        assertTrue(driver.log.joinToString("\n") + driver.tree(), standIns.receiver.off)
        assertTrue(driver.log.joinToString("\n") + driver.tree(), driver.ended)
    }
}
