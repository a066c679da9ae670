/*
 * Tests the operation settings screen that switches the receiver between base and rover. Each test
 * starts standIns, connects through the driver (sometimes opening ActSettingOperation directly)
 * and fills and saves the form. It then waits on and asserts the receiver's new state. Two tests
 * set the receiver.mode system property and restart standIns so the receiver starts as a base; the
 * after hook releases the driver and clears that property.
 */
package net.ralnetra.raysurvey.ui.operation

import com.google.android.material.textfield.TextInputLayout
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
import net.ralnetra.raysurvey.bluetooth.latestToast
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.ui.main.ActivityMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActSettingOperationTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    /**
     * Clearing receiver.mode after every test keeps one test's base start from reaching the next.
     */
    @After fun stop() { driver.release(standIns); System.clearProperty("receiver.mode") }

    /**
     * Reads the text inside a TextInputLayout; editText!! throws if the layout holds no edit text.
     */
    private fun text(id: String) = (driver.find(id) as TextInputLayout).editText!!.text.toString()

    @Test
    fun setsBaseModeHereWithNameIdFormatAndLink() {
        val receiver = standIns.receiver
        // Mode 0 with set-here, a name and id, format 1 and link 1; until waits for the receiver
        // to leave rover mode.
        driver.connected(standIns, "ui.operation.ActSettingOperation")
            .select("ms_operation_mode", 0).click("btn_set_here")
            .type("item_base_station_name", "HOME").type("item_base_station_id", "7")
            .select("ms_format", 1).select("ms_base_radio_link_type", 1).click("fab_save").until { !receiver.rover }
        assertFalse(receiver.rover)
        assertEquals("HOME" to 7, receiver.baseName to receiver.baseId)
        assertEquals(1, receiver.baseLink)
        // Set-here takes the current position, so the base latitude must equal the receiver's
        // within 1e-6 degrees.
        assertEquals(receiver.lat, receiver.baseLat, 1e-6)

        // The screen is reopened to check that the saved format reads back as RTCM3_GPS_GLO.
        // runCatching covers the field not being laid out yet.
        driver.launch("ui.operation.ActSettingOperation").until { runCatching { text("ms_format") }.getOrNull() == "RTCM3_GPS_GLO" }
        assertEquals("RTCM3_GPS_GLO", text("ms_format"))
    }

    @Test
    fun setsBaseModeOnAKnownPoint() {
        // Storing the point goes through the map's view model, so it needs ActivityMap on top.
        driver.connected(standIns)
        (driver.top as? ActivityMap ?: return).viewModel.storageManager.project.storePoint(
            ModelPoint().apply { name = "BM1"; lat = 35.70005; lon = 51.40005; height = 1240.0 })
        driver.launch("ui.operation.ActSettingOperation")
            .select("ms_operation_mode", 0).click("btn_use_known_point").click("text=BM1").click("fab_save").until { standIns.receiver.baseName == "BM1" }
        assertEquals("BM1", standIns.receiver.baseName)
        // The base must take the known point's latitude to 1e-7 degrees, not the receiver's own
        // position.
        assertEquals(35.70005, standIns.receiver.baseLat, 1e-7)
    }

    @Test
    fun refusesATypedBaseFarFromTheCurrentPosition() {
        // A typed latitude of 35.71 is compared with the current position, and saving must be
        // refused.
        driver.connected(standIns, "ui.operation.ActSettingOperation").select("ms_operation_mode", 0).click("btn_set_here")
            .type("item_latitude", "35.71000000").click("fab_save").until { "away from the current position" in latestToast() }
        // The toast must give the distance as one digit and two decimals before the words, and the
        // receiver must stay a rover.
        assertTrue(latestToast(), Regex("""\d\.\d\d m away from the current position""").containsMatchIn(latestToast()))
        assertTrue(standIns.receiver.rover)
    }

    @Test
    fun setsRoverModeOnRadio() {
        System.setProperty("receiver.mode", "base")
        // Restarted after setting the property, so the new receiver starts as a base.
        standIns.stop(); standIns = StandIns.start()
        driver.connected(standIns, "ui.operation.ActSettingOperation")
            .select("ms_operation_mode", 1).select("ms_rtk_link_type", 1).click("fab_save").until { standIns.receiver.rover }
        assertTrue(standIns.receiver.rover)
        // Link 1 comes from picking index 1 of ms_rtk_link_type.
        assertEquals(1, standIns.receiver.link)
    }

    @Test
    fun changesFromBaseToRoverFromTheMap() {
        System.setProperty("receiver.mode", "base")
        standIns.stop(); standIns = StandIns.start()
        driver.connected(standIns).back().settle(500)
        // From the map, btn_change_to_rover and its confirmation must make the receiver a rover
        // with link 0.
        driver.click("btn_change_to_rover").click("item_btn1").until { standIns.receiver.rover }
        assertTrue(standIns.receiver.rover)
        assertEquals(0, standIns.receiver.link)
    }
}
