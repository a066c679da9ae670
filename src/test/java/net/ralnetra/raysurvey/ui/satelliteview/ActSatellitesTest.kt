package net.ralnetra.raysurvey.ui.satelliteview

import android.widget.TableLayout
import com.github.mikephil.charting.charts.BarChart
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.connected
import net.ralnetra.raysurvey.views.SatelliteView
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
class ActSatellitesTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = standIns.stop()

    @Test
    fun showsTheTrackedSatellitesInTableChartAndSkyPlotFilteredByConstellation() {
        driver.connected(standIns).back().settle(300).menu("action_satellite").settle(2000)
        val tracked = standIns.receiver.satellites(System.currentTimeMillis())
        // Two head rows, then one a satellite.
        assertEquals(tracked.size + 2, (driver.find("fragmentSatelliteTable") as TableLayout).childCount)

        driver.click("text=GRAPH").settle(500).click("cardGlonass").settle(1500)
        val labels = (driver.find("fragmentSatelliteBarChart") as BarChart).data!!.xVals
        assertEquals(tracked.count { it[0] != 2 }, labels.size)
        assertTrue(labels.none { it.startsWith("R") })

        driver.click("text=SKY PLOT").settle(500).click("cardGps")
        assertFalse((driver.find("satelliteView1") as SatelliteView).satGps)
    }
}
