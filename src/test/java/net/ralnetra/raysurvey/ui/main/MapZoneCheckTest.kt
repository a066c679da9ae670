package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The phone's position checked against the project's UTM zone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MapZoneCheckTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun aPositionOutsideTheProjectsZoneIsAlerted() {
        val d = AppDriver().launch(".ui.main.ActivityMap")
        val current = String.format(d.app.getString(R.string.current_zone), 40) + "N"
        // Inside the project's zone (UTM 39N) nothing is said; the check runs at most every 20 s, the fixes come a second apart.
        d.settle(20500).gps(35.6892, 51.389)
        assertTrue(d.tree(), !d.tree().contains(d.app.getString(R.string.fix_zone_alert)))
        d.settle(1100).gps(35.7, 57.0)
        assertTrue(d.tree(), d.tree().contains("\"$current\""))
    }
}
