/*
 * Tests the receiver entries reached from the map: two reset items of the device-settings menu,
 * and the toolbar's correction icon, which opens a different screen when the receiver's link is 1.
 * standIns start in @Before and go to driver.release after each test. deviceSettings connects,
 * goes back to the map and opens one entry of the device-settings menu, settling 300 ms between
 * steps.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The receiver's entries of the map: the device-settings menu's reset items and the toolbar's correction icon. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ReceiverMenuTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    private fun deviceSettings(entry: String) = driver.connected(standIns).back().settle(300)
        .click("btn_menu").click("text=Device settings").settle(300).click("text=$entry").settle(300)

    @Test
    fun softResetsTheReceiver() {
        deviceSettings("Reboot or reset").click("text=Soft reset").click("item_btn1").until { standIns.receiver.resets.isNotEmpty() }
        // Exactly one reset with value 1 must arrive, so a repeated or different reset fails.
        assertEquals(listOf(1), standIns.receiver.resets)
    }

    @Test
    fun resetsRtk() {
        // No reset entry is chosen in a sub-list here; the confirm button alone must bring one RTK
        // reset.
        deviceSettings("Reset RTK").click("item_btn1").until { standIns.receiver.rtkResets > 0 }
        assertEquals(1, standIns.receiver.rtkResets)
    }

    @Test
    fun theCorrectionIconOpensTheScreenOfTheCurrentSource() {
        driver.connected(standIns).back().settle(300).menu("action_correction")
        assertTrue(driver.top.javaClass.simpleName, driver.top.javaClass.simpleName == "ActivityNtrip")
    }

    @Test
    fun theCorrectionIconOfARoverOnRadioOpensTheRadioScreen() {
        // Set before connecting, so the receiver already reports link 1 when the map opens the
        // correction icon.
        standIns.receiver.link = 1
        driver.connected(standIns).back().settle(300).menu("action_correction")
        assertEquals("ActSettingRadio", driver.top.javaClass.simpleName)
    }
}
