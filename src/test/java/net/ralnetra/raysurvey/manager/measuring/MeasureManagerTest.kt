package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.ScreenOnFailure
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.mapWithReceiver
import net.ralnetra.raysurvey.pointHere
import net.ralnetra.raysurvey.points
import net.ralnetra.raysurvey.text
import net.ralnetra.raysurvey.toasts
import net.ralnetra.raysurvey.ui.main.ActivityMap
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MeasureManagerTest {
    private lateinit var standIns: StandIns
    private var driver: AppDriver? = null
    private val d get() = driver!!
    private lateinit var map: ActivityMap

    @get:Rule val screen = ScreenOnFailure { driver }

    @Before fun start() {
        standIns = StandIns.start(); driver = AppDriver(deviceStorage())
        map = d.mapWithReceiver()
    }

    @After fun stop() = standIns.stop()

    private fun measured() = d.points("class_ray_db = ${PointClass.MEASURE.index}")

    @Test
    fun measuresATopoPointStoredWhereTheReceiverIsAndDrawn() {
        d.click("btn_survey").click("btn_measure").until { measured().isNotEmpty() }

        val (name, _, lat, lon) = measured().single()
        assertEquals(standIns.receiver.lat, lat!!.toDouble(), 1e-6)
        assertEquals(standIns.receiver.lon, lon!!.toDouble(), 1e-6)
        // Drawn on the map: a tap on its label opens its details.
        d.back().tapLabel("mapView", name!!)
        assertTrue(d.tree().contains("\"$name\""))
    }

    @Test
    fun averageModeStopsByItselfAfterItsTime() {
        d.click("mapCustomViews/1").click("btn_average")
        if (!(d.find("switch_auto_stop") as android.widget.Checkable).isChecked) d.click("switch_auto_stop")
        d.type("txt_minute", "0").type("txt_seconds", "3").click("fab_save").settle(2500)
        assertEquals(3, Prefs.getInt("auto_stop_average_time"))

        // Measuring without a log on the receiver is confirmed.
        d.click("btn_survey").click("btn_measure").click("text=Yes").until { measured().isNotEmpty() }
        assertEquals(1, measured().size)
    }

    @Test
    fun aPointOutsideTheQualityLimitsIsRefusedWhenDiscarded() {
        d.click("mapCustomViews/1").menu("menu_quality").type("item_edit", "0.001", 1).click("item_checkbox").click("item_btn1")
        d.back().click("btn_survey").click("btn_measure").until { runCatching { d.find("text=Discard") }.isSuccess }
        d.click("text=Discard").settle(500)
        assertEquals(emptyList<Any>(), measured())
    }

    @Test
    fun autoMeasuresByDistanceUntilStopped() {
        d.click("btn_survey").click("btn_auto").select("item_spinner", 0).type("item_edit", "1", 0).type("item_edit", "W", 1).click("item_btn1")
        for (i in 1..2) { standIns.receiver.moveBy(2.0, 0.0); d.until(5000) { d.points("class_ray_db = 5").size > i } }
        d.click("btn_auto").click("item_btn1")
        val count = d.points("class_ray_db = 5").size
        standIns.receiver.moveBy(2.0, 0.0); d.settle(2500)
        assertTrue(count >= 3)
        assertEquals(count, d.points("class_ray_db = 5").size)
        assertEquals("W", d.points("class_ray_db = 5").first()[0])
    }

    @Test
    fun aRunningMeasurementIsDiscardedOnLeavingSurvey() {
        d.click("mapCustomViews/1").click("btn_average")
        if ((d.find("switch_auto_stop") as android.widget.Checkable).isChecked) d.click("switch_auto_stop")
        d.click("fab_save").settle(2500)
        d.click("btn_survey").click("btn_measure").click("text=Yes").settle(2000).click("btn_survey_close").click("text=Discard").settle(1500)
        assertEquals(emptyList<Any>(), measured())
        assertTrue(runCatching { d.find("btn_survey") }.isSuccess)
    }

    @Test
    fun setsTheAntennaHeight() {
        d.click("mapCustomViews/2").settle(1000)
        if (runCatching { d.find("item_edit") }.isFailure) d.click("mapCustomViews/2")
        d.type("item_edit", "1.8").click("item_btn1").until { Prefs.getFloat("ant_height") == 1.8f }
        assertTrue(d.text("text_view_slot8").endsWith("1.800"))
    }

    @Test
    fun theNextPointTakesTheNameGivenAndANameTakenIsRefused() {
        map.pointHere(standIns.receiver, "K1")
        d.click("status_bar").click("fab_edit_name").toasts()
        d.type("item_edit", "K1").click("text=Apply")
        assertEquals(listOf("Point name already exists, change it"), d.toasts())
        d.type("item_edit", "K2").click("text=Apply")
        d.click("btn_survey").click("btn_measure").until { measured().isNotEmpty() }
        assertEquals("K2", measured().single()[0])
    }

    @Test
    fun theDataViewShowsThePositionAsTheReceiverWalks() {
        d.menu("nav_data")
        standIns.receiver.moveBy(1110.0, 0.0)
        d.until(10000) { "Lat: 35.70999" in d.tree() || "Lat: 35.71000" in d.tree() }
        assertTrue(d.tree().lines().any { "Lat: 35.7099" in it || "Lat: 35.7100" in it })
    }

    @Test
    fun entersAPointByTypedCoordinates() {
        d.click("mapCustomViews/0").click("text=Point")
            .type("item_edit", "M9").type("item_edit", "51.41", 1).type("item_edit", "35.71", 2).type("item_edit", "1200", 3).click("item_btn1")
        assertEquals(listOf(listOf("M9", "${PointClass.MANUAL.index}", "35.71", "51.41", "1200")), d.points())
    }
}
