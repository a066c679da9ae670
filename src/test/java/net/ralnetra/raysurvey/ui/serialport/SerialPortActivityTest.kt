package net.ralnetra.raysurvey.ui.serialport

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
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
class SerialPortActivityTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    @Test
    fun setsBaudRateAndNmeaRates() {
        // Spinners: baud rate, then GGA, ZDA, RMC, GST rates.
        driver.connected(standIns, "ui.serialport.SerialPortActivity")
            .select("item_spinner", 1, 0).select("item_spinner", 2, 2).select("item_spinner", 3, 3).click("fab_save").until { standIns.receiver.baud == 38400 && standIns.receiver.nmeaRates["gprmc"]?.startsWith("3") == true }
        val r = standIns.receiver
        assertEquals(38400, r.baud)
        // Rates are compared up to any decimal point, e.g. "3.0" becomes "3"; GGA and GST, left as
        // they were, read 1 and 0.
        assertEquals(listOf("1", "2", "3", "0"), listOf("gpgga", "gpzda", "gprmc", "gpgst").map { r.nmeaRates[it]!!.substringBefore('.') })
    }
}
