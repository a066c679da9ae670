package net.ralnetra.raysurvey.ui.satellite

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.captions
import net.ralnetra.raysurvey.bluetooth.connected
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActSettingSatelliteTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    @Test
    fun setsCutOffAndDropsGlonassSignals() {
        driver.connected(standIns, "ui.satellite.ActSettingSatellite")
            .type("item_edit", "15").click("text=GLONASS satellite").click("fab_save").until { standIns.receiver.cutoff == 15 }
        assertEquals(15, standIns.receiver.cutoff)

        // After the relaunch, GLONASS lists no signals while Galileo keeps all five.
        val signals = driver.launch("ui.satellite.ActSettingSatellite").until { driver.captions()["GLONASS satellite"] == "Signals" }.captions()
        assertEquals("Signals", signals["GLONASS satellite"])
        assertEquals("SignalsE1BC,E5A,E5B,E6BC,E5ALT", signals["Galileo satellite"])
    }
}
