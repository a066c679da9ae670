/*
 * Checks that the map's compass, with show_compass on, turns by the phone's heading plus the local
 * magnetic declination. The test sets a fix and a 90° heading, and computes the declination for
 * the same place at the current time with GeomagneticField. It then reads the compass animation's
 * target angle by reflection.
 */
package net.ralnetra.raysurvey.ui.main

import android.hardware.GeomagneticField
import android.view.View
import android.view.animation.RotateAnimation
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The map's compass, turned by the phone's sensors and corrected by the magnetic declination where the phone is. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MapCompassTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun theCompassPointsToTrueNorth() {
        Prefs.putBoolean("show_compass", true)
        val d = AppDriver().launch(".ui.main.ActivityMap").gps(35.6892, 51.389).heading(90.0)

        val compass = d.find("compass_view")
        assertEquals(View.VISIBLE, compass.visibility)
        val declination = GeomagneticField(35.6892f, 51.389f, 0f, System.currentTimeMillis()).declination
        // mToDegrees is RotateAnimation's private end angle, so reflection with setAccessible is
        // needed to read it.
        val turned = RotateAnimation::class.java.getDeclaredField("mToDegrees").apply { isAccessible = true }.getFloat(compass.animation)
        // For example, a declination of 5° gives an expected −95°, within half a degree.
        assertEquals(-(90f + declination), turned, 0.5f)
    }
}
