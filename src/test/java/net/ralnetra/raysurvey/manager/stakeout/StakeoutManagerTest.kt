package net.ralnetra.raysurvey.manager.stakeout

import net.ralnetra.raysurvey.MapWithReceiverTest
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.pick
import net.ralnetra.raysurvey.pointHere
import net.ralnetra.raysurvey.points
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.number
import net.ralnetra.raysurvey.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class StakeoutManagerTest : MapWithReceiverTest() {

    /**
     * Reads the view with that id as a number. The waits wrap it in runCatching, since it can fail
     * before the view holds a number.
     */
    private fun shown(name: String) = d.number(name)

    @Test
    fun staysOnAPointChosenByNameAsTheReceiverWalks() {
        // S1 is stored 1 m above the receiver's position.
        map.pointHere(standIns.receiver, "S1", up = 1.0)
        // The receiver ends 3 m south and 4 m west of S1, which gives northing 3, easting 4 and
        // distance 5.
        standIns.receiver.moveBy(-3.0, -4.0)
        d.click("btn_stakeout").click("btn_start_stakeout").type("item_auto_edit", "S1").click("text=S1")
        d.until { runCatching { shown("distanceText") > 4.9 }.getOrDefault(false) }
        assertEquals(5.0, shown("distanceText"), 0.1)
        assertEquals(3.0, shown("northingText"), 0.1)
        assertEquals(4.0, shown("eastingText"), 0.1)
        // The receiver's height is the antenna's; the ground is the antenna height lower.
        assertEquals(1.0 + standIns.receiver.height - net.ralnetra.raysurvey.manager.AntHeightManager.toGroundHeight(standIns.receiver.height), shown("heightText"), 0.05)

        // Walking 3 m north leaves only the 4 m east offset, so the distance becomes 4.
        standIns.receiver.moveBy(3.0, 0.0)
        d.until { shown("northingText") < 0.2 }
        assertEquals(4.0, shown("distanceText"), 0.1)
    }

    @Test
    fun goesToTheNextPointThenTheNearest() {
        // SECOND is 10 m north of FIRST, and THIRD is another 30 m north, where the receiver
        // stays.
        map.pointHere(standIns.receiver, "FIRST"); standIns.receiver.moveBy(10.0, 0.0)
        map.pointHere(standIns.receiver, "SECOND"); standIns.receiver.moveBy(30.0, 0.0)
        map.pointHere(standIns.receiver, "THIRD")
        // Next point starts from the first point stored.
        d.settle(1500).click("btn_stakeout").click("btn_start_stakeout").click("text=Next point")
        assertEquals("FIRST", d.text("tv_stakeout_title"))
        // The nearest to the point staked last, not to the receiver.
        d.click("btn_start_stakeout").click("text=Nearest point")
        assertEquals("SECOND", d.text("tv_stakeout_title"))
    }

    @Test
    fun storesTheStakedPoint() {
        map.pointHere(standIns.receiver, "S1")
        d.click("btn_stakeout").click("btn_start_stakeout").click("text=Nearest point")
        // The staked point is stored with class MEASURE_STAKEOUT at the receiver's position.
        d.click("btn_stakeout_measure").until { d.points("class_ray_db = ${PointClass.MEASURE_STAKEOUT.index}").isNotEmpty() }
        val (_, _, lat, lon) = d.points("class_ray_db = ${PointClass.MEASURE_STAKEOUT.index}").single()
        assertEquals(standIns.receiver.lat, lat!!.toDouble(), 1e-6)
        assertEquals(standIns.receiver.lon, lon!!.toDouble(), 1e-6)
    }

    @Test
    fun stakesOutAPointChosenFromItsDetails() {
        // The receiver ends 2 m east of S1, so the whole offset is easting.
        map.pointHere(standIns.receiver, "S1"); standIns.receiver.moveBy(0.0, 2.0)
        d.settle(1500).tapLabel("mapView", "S1").click("text=Stakeout")
        d.until { runCatching { shown("distanceText") > 1.9 }.getOrDefault(false) }
        assertEquals(2.0, shown("eastingText"), 0.1)
    }

    @Test
    fun stakesOutAlongAReferenceLine() {
        val a = map.pointHere(standIns.receiver, "L1"); standIns.receiver.moveBy(0.0, 20.0)
        val b = map.pointHere(standIns.receiver, "L2"); standIns.receiver.moveBy(3.0, 0.0)
        // Builds Line1 from L1 to L2 by picking both points, then saves it.
        d.click("mapCustomViews/0").click("text=Line").pick("L1").pick("L2").click("cv_tools").click("text=Save")
        // The tap falls halfway between the two points' longitudes at L1's latitude, which is on
        // the line. The first field's 5 sets the station.
        d.tapMap((a.lon + b.lon) / 2, a.lat).click("text=Line1").click("text=Stakeout")
            .type("item_edit", "5", 0).type("item_edit", "0", 1).type("item_edit", "0", 2).type("item_edit", "1", 3).click("text=Start")
        // The station 5 m along the line from L1 (its title); the receiver stands 20 m along, 3 m to its left.
        d.until { runCatching { shown("distanceText") > 15 }.getOrDefault(false) }
        assertEquals("5.00", d.text("tv_stakeout_title"))
        // From the station at 5 m to the receiver, 20 m along and 3 m off the line: hypot(15, 3) ≈
        // 15.30.
        assertEquals(Math.hypot(15.0, 3.0), shown("distanceText"), 0.15)
    }

    @Test
    fun leavesStakeout() {
        map.pointHere(standIns.receiver, "S1")
        d.click("btn_stakeout").click("btn_start_stakeout").click("text=Nearest point")
        d.click("btn_stakeout_close").click("text=Stop stakeout")
        assertTrue(runCatching { d.find("btn_survey") }.isSuccess)
        // Once stakeout is stopped, distanceText is gone and the survey button is back.
        assertTrue(runCatching { d.find("distanceText") }.isFailure)
    }
}
