package net.ralnetra.raysurvey.ui.main

import androidx.lifecycle.ViewModelProvider
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MainViewModelTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    /**
     * The map sends the report once the receiver's licence is active; the stand-in's never is, so
     * the report the map would send is asked of its own view model after connecting.
     */
    @Test
    fun theDeviceReportIsSentAndItsAnswerHandled() {
        val driver = AppDriver().launch().throughIntro().connectReceiver()
        if (driver.until(10000) { driver.top !is ActivityMap }.top !is ActivityMap) driver.back()
        ViewModelProvider(driver.top as ActivityMap)[MainViewModel::class.java].getConfigs()
        driver.until { standIns.cloud.received.any { it.code == 104 } }

        val report = standIns.cloud.received.first { it.code == 100 }.model
        assertEquals("R4A0012345", report["serialNumber"].asString)
        assertEquals("41200230", report["partNumber"].asString)
        // The answer: the device id is kept, and the OEM options it asks for are reported under it.
        val oem = standIns.cloud.received.first { it.code == 104 }.model
        assertEquals("1", oem["deviceId"].asString)
        assertTrue(oem["info"].asString.startsWith("ATLAS"))
    }
}
