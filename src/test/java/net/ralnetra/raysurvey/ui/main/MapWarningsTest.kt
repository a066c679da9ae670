package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.ntrip.NtripManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The map's warnings when the caster or the receiver is lost, and their reconnect buttons. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MapWarningsTest {
    private lateinit var standIns: StandIns
    private lateinit var d: AppDriver

    @Before
    fun start() {
        // The manager is a process-wide singleton: a fresh app gets a fresh one, as a new process would.
        NtripManager::class.java.getDeclaredField("ntripManager").apply { isAccessible = true }.set(null, null)
        standIns = StandIns.start()
        d = AppDriver().launch().throughIntro().connectReceiver()
        // The receiver's licence is not active: the licence screen opens over the map once the receiver has told it.
        d.until { d.top.javaClass.simpleName == "LicenseActivity" }
        if (d.top.javaClass.simpleName == "LicenseActivity") d.back()
    }

    @After
    fun stop() = standIns.stop()

    private fun shown(text: String) = d.tree().contains("\"$text\"")

    @Test
    fun theCasterLostIsWarnedAndReconnected() {
        d.menu("action_correction").settle(1500).type("item_edit", "127.0.0.1", 0).type("item_edit", "${standIns.casterPort}", 1)
            .type("item_edit", "surveyor", 2).type("item_edit", "secret", 3).menu("menu_mount_point").settle(1000)
        d.click("fab_connect").until { standIns.receiver.rtcm.messages > 0 && d.top is ActivityMap }

        standIns.caster.stop()
        val reconnect = d.app.getString(R.string.reconnect)
        d.until { shown(reconnect) }
        assertTrue(shown(d.app.getString(R.string.ntrip)))

        standIns.caster.start(standIns.casterPort)
        val before = standIns.receiver.rtcm.bytes
        d.click("text=$reconnect").until { standIns.receiver.rtcm.bytes > before }
        assertTrue(standIns.receiver.rtcm.bytes > before)
    }

    @Test
    fun theReceiverLostIsReconnected() {
        assertEquals(1, standIns.receiver.connections)
        standIns.receiver.drop = true
        val reconnect = d.app.getString(R.string.reconnect)
        d.until { shown(reconnect) }
        d.click("text=$reconnect").until { standIns.receiver.connections == 2 }
        assertEquals(2, standIns.receiver.connections)
    }
}
