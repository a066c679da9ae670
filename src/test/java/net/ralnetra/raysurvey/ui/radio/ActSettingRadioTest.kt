package net.ralnetra.raysurvey.ui.radio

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
class ActSettingRadioTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }

    @Before fun start() { standIns = StandIns.start() }
    @After fun stop() = driver.release(standIns)

    @Test
    fun setsFecProtocolRepeaterAndACustomChannelThenResetsToFactory() {
        val radio = standIns.receiver
        // Spinners: FEC, channel, protocol, repeater; buttons: custom channel, reset factory.
        driver.connected(standIns, "ui.radio.ActSettingRadio")
            .select("item_spinner", 0, 0).select("item_spinner", 1, 2).select("item_spinner", 0, 3)
            .click("item_btn1").type("item_edit", "436.250").select("item_spinner", 0, 0).click("item_btn1")
            .click("fab_save").until { radio.txFreq == "436.250" }
        assertTrue(radio.fec)
        assertEquals(1, radio.protocol)
        assertTrue(radio.repeat)
        assertEquals("436.250" to 1, radio.txFreq to radio.spacing)

        // After a relaunch, the second item_btn1, the factory reset, returns the channel to
        // 435.125 and turns FEC off.
        driver.launch("ui.radio.ActSettingRadio").click("item_btn1", 1).until { radio.txFreq == "435.125" }
        assertFalse(radio.fec)
        assertEquals("435.125", radio.txFreq)
    }

    @Test
    fun powersTheRadioOff() {
        // Power-off from the options menu clears radioOn once the receiver has taken the command.
        driver.connected(standIns, "ui.radio.ActSettingRadio").menu("menu_power_off").until { !standIns.receiver.radioOn }
        assertFalse(standIns.receiver.radioOn)
    }
}
