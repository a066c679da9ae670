package net.ralnetra.raysurvey.manager.measuring

import net.ralnetra.raysurvey.MapWithReceiverTest
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.pointHere
import net.ralnetra.raysurvey.points
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.text
import net.ralnetra.raysurvey.toasts
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MeasureManagerTest : MapWithReceiverTest() {

    /**
     * Returns the rows of point_ray_db in the measured class. Their first five columns are used as
     * name, an ignored column, latitude, longitude and height.
     */
    private fun measured() = d.points("class_ray_db = ${PointClass.MEASURE.index}")

    @Test
    fun measuresATopoPointStoredWhereTheReceiverIsAndDrawn() {
        d.click("btn_survey").click("btn_measure").until { measured().isNotEmpty() }

        // The stored position must match the receiver's to within 1e-6 degrees.
        val (name, _, lat, lon) = measured().single()
        assertEquals(standIns.receiver.lat, lat!!.toDouble(), 1e-6)
        assertEquals(standIns.receiver.lon, lon!!.toDouble(), 1e-6)
        // Drawn on the map: a tap on its label opens its details.
        d.back().tapLabel("mapView", name!!)
        // A tap on the label that opens a view showing the quoted name is taken as proof that the
        // point was drawn.
        assertTrue(d.tree().contains("\"$name\""))
    }

    @Test
    fun theFloatingButtonAndTheVolumeDownKeyMeasure() {
        // The floating measure button only appears once this setting is switched on.
        d.menu("nav_setting").scroll("recycler_view").click("text=Floating measure button").back()
        d.click("btn_survey").click("class=MeasureButton").until { measured().size == 1 }
        d.back().key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN).until { measured().size == 2 }

        // When no name is given, names count up from pnt001.
        assertEquals(listOf("pnt001", "pnt002"), measured().map { it[0] })
        d.back().tapLabel("mapView", "pnt002")
        assertTrue(d.tree().contains("\"pnt002\""))
    }

    @Test
    fun measuresInTiltModeAtThePolesFoot() {
        // These are set before tilt is chosen, so the measurement below is made with a fixed,
        // calibrated tilt receiver.
        standIns.receiver.navMode = "fix"; standIns.receiver.tiltCalibrated = true
        // Tilt chosen in the measuring settings turns the receiver's tilt on; its values then show on the status bar.
        d.click("mapCustomViews/1").click("btn_tilt").click("fab_save").until { "IMU" in d.text("text_view_slot1") }
        d.click("btn_survey").click("btn_measure").until { measured().isNotEmpty() }

        // The fifth component is the stored height.
        val (_, _, lat, lon, height) = measured().single()
        assertEquals(standIns.receiver.lat, lat!!.toDouble(), 1e-6)
        assertEquals(standIns.receiver.lon, lon!!.toDouble(), 1e-6)
        // The stand-in's pole is 2 m: the foot's height, as the receiver computes it, is stored as it is.
        assertEquals(standIns.receiver.height - 2.0, height!!.toDouble(), 1e-6)
        // Tilt-corrected, its fix (6) marked as measured in tilt (+10).
        assertEquals(listOf(listOf("1", "16")), d.rows("default", "select is_tilt_corrected_ray_db, nav_mode_ray_db from point_ray_db where class_ray_db = 2"))
    }

    @Test
    fun aTapOnAQuickCodeMeasuresAPointWithThatCode() {
        // Adds the code TREE, marks it active and goes back, so its button shows when survey is
        // opened.
        d.mainMenu(5).click("text=Quick code").click("add").type("item_edit", "TREE").click("item_btn1").click("active").click("button_back")
        d.click("btn_survey").click("text=TREE").until { measured().isNotEmpty() }

        // The point stores the quick code's Id in symbol, not the text TREE.
        val code = d.rows("default", "select Id from tblQuickCode where Code = 'TREE'").single()
        assertEquals(listOf(code), d.rows("default", "select symbol from point_ray_db where class_ray_db = 2"))
        d.back().tapLabel("mapView", "pnt001")
        assertTrue(d.tree().contains("\"pnt001\""))
    }

    @Test
    fun averageModeStopsByItselfAfterItsTime() {
        d.click("mapCustomViews/1").click("btn_average")
        if (!(d.find("switch_auto_stop") as android.widget.Checkable).isChecked) d.click("switch_auto_stop")
        // 0 minutes and 3 seconds give 0 × 60 + 3 = 3, the value stored in auto_stop_average_time.
        d.type("txt_minute", "0").type("txt_seconds", "3").click("fab_save").settle(2500)
        assertEquals(3, Prefs.getInt("auto_stop_average_time"))

        // Measuring without a log on the receiver is confirmed.
        d.click("btn_survey").click("btn_measure").click("text=Yes").until { measured().isNotEmpty() }
        // Only one point is stored, because the average stops by itself after its 3 s.
        assertEquals(1, measured().size)
    }

    @Test
    fun aPointOutsideTheQualityLimitsIsRefusedWhenDiscarded() {
        // The second field gets a limit of 0.001, which the receiver's position does not meet
        // here. After the checkbox and OK, measuring brings up a Discard prompt instead of storing
        // the point.
        d.click("mapCustomViews/1").menu("menu_quality").type("item_edit", "0.001", 1).click("item_checkbox").click("item_btn1")
        d.back().click("btn_survey").click("btn_measure").until { runCatching { d.find("text=Discard") }.isSuccess }
        d.click("text=Discard").settle(500)
        assertEquals(emptyList<Any>(), measured())
    }

    @Test
    fun autoMeasuresByDistanceUntilStopped() {
        // Picks the first spinner entry, then types 1 in the first field and the name W in the
        // second; the walks below go in 2 m steps.
        d.click("btn_survey").click("btn_auto").select("item_spinner", 0).type("item_edit", "1", 0).type("item_edit", "W", 1).click("item_btn1")
        // Each 2 m step must add a point, so after two steps there are more than two.
        for (i in 1..2) { standIns.receiver.moveBy(2.0, 0.0); d.until(5000) { d.points("class_ray_db = 5").size > i } }
        // Stopping is confirmed with item_btn1. The count is taken afterwards, and the further 2 m
        // walk below must add no point.
        d.click("btn_auto").click("item_btn1")
        val count = d.points("class_ray_db = 5").size
        standIns.receiver.moveBy(2.0, 0.0); d.settle(2500)
        assertTrue(count >= 3)
        assertEquals(count, d.points("class_ray_db = 5").size)
        // The name W typed above is used for the stored points.
        assertEquals("W", d.points("class_ray_db = 5").first()[0])
    }

    @Test
    fun aRunningMeasurementIsDiscardedOnLeavingSurvey() {
        d.click("mapCustomViews/1").click("btn_average")
        // Auto stop is switched off so the measurement is still running when survey is closed.
        if ((d.find("switch_auto_stop") as android.widget.Checkable).isChecked) d.click("switch_auto_stop")
        d.click("fab_save").settle(2500)
        // Closing survey in the middle of a measurement asks whether to discard it. Discard keeps
        // no point and leaves the survey bar.
        d.click("btn_survey").click("btn_measure").click("text=Yes").settle(2000).click("btn_survey_close").click("text=Discard").settle(1500)
        assertEquals(emptyList<Any>(), measured())
        assertTrue(runCatching { d.find("btn_survey") }.isSuccess)
    }

    @Test
    fun setsTheAntennaHeight() {
        d.click("mapCustomViews/2").settle(1000)
        // The first tap may not open the edit dialog, so a second tap is made only when no edit
        // field is found.
        if (runCatching { d.find("item_edit") }.isFailure) d.click("mapCustomViews/2")
        d.type("item_edit", "1.8").click("item_btn1").until { Prefs.getFloat("ant_height") == 1.8f }
        // The status slot shows the antenna height with three decimals.
        assertTrue(d.text("text_view_slot8").endsWith("1.800"))
    }

    @Test
    fun theNextPointTakesTheNameGivenAndANameTakenIsRefused() {
        // K1 already exists at the receiver, so typing K1 as the next name must be refused.
        map.pointHere(standIns.receiver, "K1")
        d.click("status_bar").click("fab_edit_name").toasts()
        d.type("item_edit", "K1").click("text=Apply")
        assertEquals(listOf("Point name already exists, change it"), d.toasts())
        d.type("item_edit", "K2").click("text=Apply")
        d.click("btn_survey").click("btn_measure").until { measured().isNotEmpty() }
        // The refused name is not kept, and the accepted K2 names the next measured point.
        assertEquals("K2", measured().single()[0])
    }

    @Test
    fun theDataViewShowsThePositionAsTheReceiverWalks() {
        d.menu("nav_data")
        // The receiver walks 1110 m. The wait accepts either of two seconds values, so rounding of
        // the shown latitude does not fail the test.
        standIns.receiver.moveBy(1110.0, 0.0)
        d.until(10000) { "Lat: 35°42′35." in d.tree() || "Lat: 35°42′36." in d.tree() }
        assertTrue(d.tree().lines().any { "Lat: 35°42′35." in it || "Lat: 35°42′36." in it })
    }

    @Test
    fun entersAPointByTypedCoordinates() {
        d.click("mapCustomViews/0").click("text=Point")
            .type("item_edit", "M9").type("item_edit", "51.41", 1).type("item_edit", "35.71", 2).type("item_edit", "1200", 3).click("item_btn1")
        // The first coordinate field takes longitude, so typing 51.41 then 35.71 stores latitude
        // 35.71 and longitude 51.41, with class MANUAL.
        assertEquals(listOf(listOf("M9", "${PointClass.MANUAL.index}", "35.71", "51.41", "1200")), d.points())
    }

    @Test
    fun coordinatesTypedAfterSwitchingSystemOnEmptyFieldsAreConverted() {
        // Spinner entry 1 switches the fields to easting and northing. Switching back to entry 0
        // before OK converts 535000/3950000 to 35.693293, 51.386845.
        d.click("mapCustomViews/0").click("text=Point").select("item_spinner", 1)
            .type("item_edit", "M8").type("item_edit", "535000", 1).type("item_edit", "3950000", 2).select("item_spinner", 0).click("item_btn1")
        assertEquals(listOf(listOf("M8", "35.693293", "51.386845")),
            d.rows("default", "select name_ray_db, printf('%.6f', lat_ray_db), printf('%.6f', lon_ray_db) from point_ray_db"))
    }
}
