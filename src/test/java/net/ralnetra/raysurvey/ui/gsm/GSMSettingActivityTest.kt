package net.ralnetra.raysurvey.ui.gsm

import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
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
class GSMSettingActivityTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    private fun operator() = runCatching { (driver.find("txt_operator_name") as TextView).text.toString() }.getOrNull()

    @Test
    fun showsTheModemSignalThenSwitchesItOffAndOn() {
        driver.connected(standIns, "ui.gsm.GSMSettingActivity").until { operator() == "4G" }
        assertEquals("4G", operator())

        driver.click("btn_off").click("fab_save").until { !standIns.receiver.modemOn }
        assertFalse(standIns.receiver.modemOn)
        // Launching the screen again reads the state from the receiver, which now shows Off.
        assertEquals("Off", driver.launch("ui.gsm.GSMSettingActivity").until { operator() == "Off" }.let { operator() })

        // Saving with On selected turns the modem back on.
        driver.click("btn_on").click("fab_save").until { standIns.receiver.modemOn }
        assertTrue(standIns.receiver.modemOn)
    }
}
