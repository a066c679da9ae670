package net.ralnetra.raysurvey.ui.logging

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
import net.ralnetra.raysurvey.bluetooth.shows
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
class ActSettingLogTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    @Test
    fun setsRateTypeSplitStorageModeAndThreshold() {
        // Spinners: logging mode, storage (RAY_MAX), rate, file size, storage handling; then the threshold.
        driver.connected(standIns, "ui.logging.ActSettingLog").until { driver.shows("item_spinner") }
            .select("item_spinner", 1, 0).select("item_spinner", 3, 2).select("item_spinner", 2, 3)
            .select("item_spinner", 0, 4).type("item_edit", "200").click("fab_save").until { standIns.receiver.logThreshold == 200 && standIns.receiver.activeFile != null }
        val r = standIns.receiver
        // Mode position 1 gives logType 1. Rate position 3 is stored as 5, file-size position 2 as
        // 30, and handling position 0 sets logStop.
        assertEquals(1, r.logType)
        assertEquals(5f, r.logRate)
        assertEquals(30, r.logSplit)
        assertEquals(200, r.logThreshold)
        assertTrue(r.logStop)
        // Logging has started: the receiver writes a file (the log files screen stops it).
        assertNotNull(r.activeFile)
    }

    @Test
    fun savingKeepsARateTheListLacks() {
        // The rate spinner is never touched here, so saving is expected to keep this rate of 3 on
        // the receiver.
        standIns.receiver.logRate = 3f
        driver.connected(standIns, "ui.logging.ActSettingLog").until { driver.shows("item_spinner") }
            .type("item_edit", "200").click("fab_save").until { standIns.receiver.logThreshold == 200 }
        assertEquals(200, standIns.receiver.logThreshold)
        assertEquals(3f, standIns.receiver.logRate)
    }
}
