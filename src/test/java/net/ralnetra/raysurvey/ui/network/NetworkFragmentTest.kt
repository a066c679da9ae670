/*
 * Runs the network fragment's staged check against standIns' caster. An NTRIP profile pointing at
 * the caster is saved and made the last profile, then the fragment is started from the drawer and
 * left for 30 s. The four stage cards must end green, the fifth not red, and the data label must
 * report at least five received.
 */
package net.ralnetra.raysurvey.ui.network

import android.graphics.Color
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.ntrip.NtripConfig
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class NetworkFragmentTest {
    private lateinit var standIns: StandIns

    @After
    fun stop() = standIns.stop()

    @Test
    fun theFiveStagesEndInTheNtripDataTest() {
        // Clears the NtripManager singleton by reflection before anything uses it, so this test
        // gets a fresh manager as a new process would.
        NtripManager::class.java.getDeclaredField("ntripManager").apply { isAccessible = true }.set(null, null)
        standIns = StandIns.start()
        // The profile the user saved on the NTRIP screen: the caster stand-in.
        Prefs.storeConfig(NtripConfig("default", "127.0.0.1", standIns.casterPort, 0, "surveyor", "secret", "RAY01"))
        Prefs.setLastProfile("default")
        // The profile and the last-profile choice are stored before launch, so the fragment starts
        // with them.
        val driver = AppDriver().launch().throughIntro().menu("nav_network").click("fab_start").settle(30000)

        val cards = listOf("state_one", "state_two", "state_three", "state_four").map { (driver.find(it) as MaterialCardView).cardBackgroundColor.defaultColor }
        assertEquals(List(4) { NetworkFragment.COLOR_GREEN }, cards)
        assertNotEquals(Color.RED, (driver.find("state_five") as MaterialCardView).cardBackgroundColor.defaultColor)
        // The count is the label's text before its first space; toInt throws if that is not a
        // whole number.
        val received = (driver.find("lbl_test_nrtip") as TextView).text.toString().substringBefore(' ').toInt()
        assertEquals(true, received >= 5)
    }
}
