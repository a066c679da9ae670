package net.ralnetra.raysurvey.ui.satelliteview

import android.widget.TableLayout
import com.github.mikephil.charting.charts.BarChart
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
import net.ralnetra.raysurvey.bluetooth.drawnUntil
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
    @After fun stop() = driver.release(standIns)

    /**
     * The tracked list at the current time; the chart check reads each entry's first element.
     */
    private fun tracked() = standIns.receiver.satellites(System.currentTimeMillis())
    private fun rows() = (driver.find("fragmentSatelliteTable") as TableLayout).childCount
    /** The pager has turned to page [i] and come to rest there. */
    private fun pagerAt(i: Int) = (driver.find("view_pager") as androidx.viewpager.widget.ViewPager).let { it.currentItem == i && it.scrollX == i * it.width }
    /**
     * Before the chart gets data, data is null and no labels are counted.
     */
    private fun labels() = (driver.find("fragmentSatelliteBarChart") as BarChart).data?.xVals ?: emptyList()

    @Test
    fun showsTheTrackedSatellitesInTableChartAndSkyPlotFilteredByConstellation() {
        driver.connected(standIns).back().menu("action_satellite")
        // What the receiver tracks changes as the satellites rise and set: each look takes both at once.
        var rows = 0
        var tracked = -1
        // Two head rows, then one a satellite.
        driver.until { rows = rows(); tracked = tracked().size + 2; rows == tracked }
        assertEquals(tracked, rows)

        var labels = emptyList<String>()
        // After the GLONASS card is clicked, the labels must match in number the tracked entries
        // whose first element is not 2, and none may start with "R".
        driver.click("text=GRAPH").drawnUntil { pagerAt(1) }.click("cardGlonass")
            .until { labels = labels(); tracked = tracked().count { it[0] != 2 }; labels.size == tracked && labels.none { it.startsWith("R") } }
        assertEquals(tracked, labels.size)
        assertTrue(labels.none { it.startsWith("R") })

        driver.click("text=SKY PLOT").drawnUntil { pagerAt(2) }.click("cardGps")
        // The GPS card turns the sky plot's satGps flag off.
        assertFalse((driver.find("satelliteView1") as SatelliteView).satGps)
    }
}
