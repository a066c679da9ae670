package net.ralnetra.raysurvey.ui.antenna

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActSettingAntennaTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    @Test
    fun setsTheAntennaTypeKeepingItsHeight() {
        // Nothing in the app starts this screen: it is reached through the manifest only.
        driver.connected(standIns, "ui.antenna.ActSettingAntenna").type("item_edit", "TRM59800").click("item_btn1").until { standIns.receiver.antName == "TRM59800" }
        // The test never types a height. Saving the type is expected to leave the receiver's
        // height at 0.1.
        assertEquals("TRM59800" to "0.1", standIns.receiver.antName to standIns.receiver.antHeight)
    }

    @Test
    fun aTurnedScreenShowsTheAntennaOnce() {
        driver.connected(standIns, "ui.antenna.ActSettingAntenna").until { "#item_edit" in driver.tree() }
        // A turn of the phone recreates the screen, which gets the last reply again.
        driver.top.recreate()
        // The pause gives a repeated reply time to arrive. The count then checks that only one
        // antenna field is shown, not one per reply.
        driver.settle(1000)
        assertEquals(1, driver.tree().lines().count { "#item_edit" in it })
    }
}
