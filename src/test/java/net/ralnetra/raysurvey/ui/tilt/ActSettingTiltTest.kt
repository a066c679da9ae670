package net.ralnetra.raysurvey.ui.tilt

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.captions
import net.ralnetra.raysurvey.bluetooth.connected
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActSettingTiltTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    @Test
    fun setsTheTiltAntennaHeightAndCalibrates() {
        // Set height, then Calibration and its confirmation.
        driver.connected(standIns, "ui.tilt.ActSettingTilt")
            .click("item_btn1").type("item_edit", "1.5").click("item_btn1").until { standIns.receiver.tiltSaved > 1.5f }
            .click("item_btn2").click("item_btn1").until { standIns.receiver.tiltCalibrated }
        assertEquals(1.6f, standIns.receiver.tiltSaved, 1e-4f)
        assertTrue(standIns.receiver.tiltCalibrated)

        // The reopened screen must show the typed 1.500, not the 1.6 the receiver holds. The wait
        // lets the caption fill in before it is read.
        assertEquals("1.500", driver.launch("ui.tilt.ActSettingTilt").until { driver.captions()["Antenna height"] == "1.500" }.captions()["Antenna height"])
    }
}
