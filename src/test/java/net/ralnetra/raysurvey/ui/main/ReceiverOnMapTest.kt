/*
 * Checks what the map shows of a connected receiver and that a lost link is restored. standIns
 * start before each test and go to driver.release after it, and the driver is built lazily on
 * first use. The first test closes the licence screen, then compares the drawn graphics, the
 * satellite counters and two status slots with the receiver's own values. The second drops the
 * link and confirms the reconnect dialog.
 */
package net.ralnetra.raysurvey.ui.main

import android.widget.TextView
import com.esri.android.map.GraphicsLayer
import com.esri.android.map.MapView
import com.esri.core.geometry.Point
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ReceiverOnMapTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    private fun text(id: String) = (driver.find(id) as TextView).text.toString()

    /** The points drawn on the map, in Web Mercator metres. */
    private fun mapPoints(): List<Point> = (driver.find("mapView") as MapView).layers.filterIsInstance<GraphicsLayer>()
        .flatMap { layer -> (1..500).mapNotNull { layer.getGraphic(it)?.geometry as? Point } }

    @Test
    fun autoConnectsToTheLastReceiverAndShowsItsPositionFixAndSatellites() {
        val receiver = standIns.receiver
        // The lock screen opens over the map: the receiver's licence is not active.
        driver.connected(standIns)
        // The licence screen is expected on top right after connecting; back() closes it, and 1.5
        // s lets the map draw.
        assertEquals("LicenseActivity", driver.top.javaClass.simpleName)
        driver.back().settle(1500)

        // Same Web Mercator formula as ActivityMapTest's mercator(), with the constant rounded; a
        // drawn point within 1 m on both axes counts as the receiver.
        val x = receiver.lon * 20037508.34 / 180
        val y = ln(tan((90 + receiver.lat) * PI / 360)) / (PI / 180) * 20037508.34 / 180
        assertTrue(mapPoints().toString(), mapPoints().any { Math.abs(it.x - x) < 1 && Math.abs(it.y - y) < 1 })
        // The counts use the current time, so they follow the sky the receiver reports now.
        // Entries whose first value is 0 give the GPS count and 2 the GLONASS count.
        val sats = receiver.satellites(System.currentTimeMillis())
        assertEquals("${sats.count { it[0] == 0 }}", text("gps_sat_toolbar_action"))
        assertEquals("${sats.count { it[0] == 2 }}", text("glonas_sat_toolbar_action"))
        assertTrue(text("text_view_slot6"), text("text_view_slot6").contains("AUT"))
        assertTrue(text("text_view_slot1"), text("text_view_slot1").endsWith("2.400"))
    }

    @Test
    fun reconnectsAfterALostLink() {
        val receiver = standIns.receiver
        driver.connected(standIns).back().settle(300)
        receiver.dropLink()
        // Waits for the link to go down, confirms the dialog, then waits for it to return.
        // connections counts the first link too, so 2 means exactly one reconnect.
        driver.until { !receiver.connected }.click("item_btn1").until { receiver.connected }
        assertTrue(receiver.connected)
        assertEquals(2, receiver.connections)
    }
}
