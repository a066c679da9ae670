package net.ralnetra.raysurvey.ui.rtk

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.captions
import net.ralnetra.raysurvey.bluetooth.connected
import net.ralnetra.raysurvey.bluetooth.drawnUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActRTKTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    // A rover with an RTK fix, its base 0.01° north.
    @Before fun start() { System.setProperty("receiver.rtk", "fix"); standIns = StandIns.start() }
    /**
     * The property is cleared after release, so later tests in the same JVM start without it.
     */
    @After fun stop() { driver.release(standIns); System.clearProperty("receiver.rtk") }

    @Test
    fun showsPositionBaselineAndLBandOfTheReceiver() {
        val position = driver.connected(standIns, "ui.rtk.ActRTK").until { driver.captions()["Nav mode"] == "FIXED" }.captions()
        // The latitude caption is in degrees, minutes and seconds: 35°42′36″ gives 35 + 42/60 +
        // 36/3600 = 35.71, matched to within 1e-6.
        val (d, m, sec) = Regex("(\\d+)°(\\d+)′([\\d.]+)″N").matchEntire(position["Latitude"]!!)!!.destructured
        assertEquals(standIns.receiver.lat, d.toDouble() + m.toDouble() / 60 + sec.toDouble() / 3600, 1e-6)
        assertEquals("FIXED", position["Nav mode"])

        // 0.01° of latitude is about 1.11 km, the baseline length shown.
        val baseline = driver.click("text=Baseline").drawnUntil { driver.captions()["Baseline length"] == "1.11Km" }.captions()
        // 35°42′36″ is 35.71°.
        assertEquals("35°42′36.0000000″N", baseline["Base latitude"])
        assertEquals("1.11Km", baseline["Baseline length"])

        val lband = driver.click("text=L-band").drawnUntil { driver.captions()["Satellite longitude"] == "25.0 Degree" }.captions()
        assertEquals("25.0 Degree", lband["Satellite longitude"])
    }
}
