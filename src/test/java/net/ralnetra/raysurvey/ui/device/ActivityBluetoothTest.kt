package net.ralnetra.raysurvey.ui.device

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.captions
import net.ralnetra.raysurvey.bluetooth.openMap
import net.ralnetra.raysurvey.utils.Prefs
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
class ActivityBluetoothTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() { driver.release(standIns); System.clearProperty("receiver.bonded") }

    @Test
    fun connectsFromThePairedListShowsTheReceiverStatusAndDisconnects() {
        val receiver = standIns.receiver
        driver.openMap().menu("action_receiver_connection")
            .click("item_radioButton").click("fab_connect").until { receiver.connected }
        assertTrue(receiver.connected)
        // The connected receiver's address is saved in Prefs under "address".
        assertEquals(receiver.address, Prefs.getString("address", ""))
        // The lock screen opens over the map (the licence is not active); the user leaves it.
        driver.until { driver.top.javaClass.simpleName == "LicenseActivity" }.back()

        driver.menu("action_receiver_connection").until { driver.captions()["Serial number"] == receiver.serial }
        val status = driver.captions()
        assertEquals(receiver.serial, status["Serial number"])
        assertEquals(receiver.partNumber, status["Part number"])

        // With a receiver connected, the same button disconnects it.
        driver.click("fab_connect").until { !receiver.connected }
        assertFalse(receiver.connected)
    }

    @Test
    fun connectsToAReceiverFoundByAScan() {
        System.setProperty("receiver.bonded", "false")
        standIns.stop(); standIns = StandIns.start()
        val receiver = standIns.receiver
        // settle(500) gives the scan time to list the receiver before its name is tapped.
        driver.openMap().menu("action_receiver_connection").menu("menu_scan").settle(500)
            .click("text=${receiver.name}").click("fab_connect").until { receiver.connected }
        assertTrue(receiver.connected)
    }
}
