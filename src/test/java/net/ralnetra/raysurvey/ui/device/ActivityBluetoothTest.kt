package net.ralnetra.raysurvey.ui.device

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.captions
import net.ralnetra.raysurvey.bluetooth.openMap
import net.ralnetra.raysurvey.bluetooth.until
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    @After fun stop() { standIns.stop(); System.clearProperty("receiver.bonded") }

    @Test
    fun connectsFromThePairedListShowsTheReceiverStatusAndDisconnects() {
        val receiver = standIns.receiver
        driver.openMap().menu("action_receiver_connection")
            .click("item_radioButton").click("fab_connect").until { receiver.connected }.settle(1500)
        assertEquals(receiver.address, Prefs.getString("address", ""))

        val status = driver.launch("ui.device.ActivityBluetooth").settle(1500).captions()
        println(status)
        assertEquals("R4A0012345", status["Serial number"])

        driver.click("fab_connect").until { !receiver.connected }
        assertFalse(receiver.connected)
    }

    @Test
    fun connectsToAReceiverFoundByAScan() {
        System.setProperty("receiver.bonded", "false")
        standIns.stop(); standIns = StandIns.start()
        val receiver = standIns.receiver
        driver.openMap().menu("action_receiver_connection").menu("menu_scan").settle(500)
            .click("text=${receiver.name}").click("fab_connect").until { receiver.connected }
    }
}
