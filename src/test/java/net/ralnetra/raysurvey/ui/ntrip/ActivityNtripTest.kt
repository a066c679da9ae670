package net.ralnetra.raysurvey.ui.ntrip

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.ntrip.NtripManager
import net.ralnetra.raysurvey.ui.main.ActivityMap
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.widget.TextView
import gnss.ralnetra.com.ntrip.Ntrip
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** The NTRIP screen against the caster and receiver stand-ins, as its user works it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActivityNtripTest {
    private lateinit var standIns: StandIns
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // The manager is a process-wide singleton: a fresh app gets a fresh one, as a new process would.
        NtripManager::class.java.getDeclaredField("ntripManager").apply { isAccessible = true }.set(null, null)
        standIns = StandIns.start()
        // The screen offers the receiver's modem once the receiver has told its model (its first status, 4 s after connecting).
        // An earlier test's app drops its lost link by its speed watch about 7 s after that test, which clears the shared
        // model; the model is read after that.
        val begun = System.currentTimeMillis()
        driver = AppDriver().launch().throughIntro().connectReceiver()
            .until { System.currentTimeMillis() - begun > 9000 && DeviceState.deviceModel != DeviceState.DeviceModel.UNKNOWN }
        if (driver.top.javaClass.simpleName == "LicenseActivity") driver.back()
        driver.menu("action_correction").settle(1500)
    }

    @After
    fun stop() = standIns.stop()

    private fun fill(user: String, pass: String) = driver.type("item_edit", "127.0.0.1", 0).type("item_edit", "${standIns.casterPort}", 1)
        .type("item_edit", user, 2).type("item_edit", pass, 3)

    private fun profiles() = Prefs.restoreConfig().map { it.profileName }.toSet()

    private fun connected() = driver.log.contains("[toast] Connected to the NTRIP caster")

    private fun text(name: String) = (driver.find(name) as TextView).text.toString()

    @Test
    fun profilesAreAddedSelectedAndDeletedButNotTheLast() {
        driver.menu("menu_profiles").click("item_btn1").type("item_edit", "field2").click("item_btn1")
        assertEquals(setOf("default", "field2"), profiles())
        driver.select("item_spinner", 0, 1)
        driver.menu("menu_profiles").click("item_checkbox", 0).click("item_checkbox", 1).click("item_btn2")
        assertTrue(driver.log.contains("[toast] Cannot delete all profiles"))
        assertEquals(setOf("default", "field2"), profiles())
        driver.click("item_checkbox", 0).click("item_btn2")
        assertEquals(1, profiles().size)
    }

    @Test
    fun aPresetCasterFillsAddressAndPort() {
        driver.click("text_input_end_icon", 2).click("cardView_sahab")
        assertEquals("203.0.113.12", (driver.find("item_edit", 0) as TextView).text.toString())
        assertEquals("2101", (driver.find("item_edit", 1) as TextView).text.toString())
    }

    @Test
    fun anOpenCasterSheetClosesWhenTheScreenIsRecreated() {
        // A turn of the phone recreates the screen (no configChanges); the sheet's callbacks are gone with the old one.
        driver.click("text_input_end_icon", 2).find("cardView_sahab")
        driver.top.recreate()
        driver.settle(500)
        // The sheet is gone and the new screen takes input.
        assertEquals(1, driver.windows().size)
        assertEquals("127.0.0.1", driver.type("item_edit", "127.0.0.1", 0).let { text("item_edit") })
    }

    @Test
    fun correctionsThroughThePhoneReachTheReceiverAndTheUsageIsReported() {
        fill("surveyor", "secret").menu("menu_mount_point").settle(1000)
        driver.click("fab_connect").until { connected() && standIns.receiver.rtcm.messages > 0 && standIns.cloud.received.any { it.code == 108 } }
        assertTrue(driver.log.contains("[toast] Connected to the NTRIP caster"))
        assertTrue(standIns.receiver.rtcm.messages > 0)
        assertTrue(standIns.cloud.received.any { it.code == 108 && it.model["ntripUser"].asString == "surveyor" })
        driver.until { driver.top is ActivityMap }.menu("action_correction").settle(500).click("fab_connect").until { driver.log.contains("[service] .ntrip.NtripService stopped") }
        assertTrue(driver.log.contains("[service] .ntrip.NtripService stopped"))
    }

    @Test
    fun correctionsThroughTheReceiversModem() {
        fill("surveyor", "secret").select("item_spinner", 1, 0).menu("menu_mount_point").settle(2000)
        driver.click("fab_connect").until { connected() && standIns.receiver.sent(18).size >= 2 && standIns.receiver.rtcm.messages > 0 }
        assertTrue(driver.log.contains("[toast] Connected to the NTRIP caster"))
        assertTrue(standIns.receiver.sent(18).size >= 2)
        assertTrue(standIns.receiver.rtcm.messages > 0)
    }

    @Test
    fun aWrongPasswordIsReported() {
        fill("surveyor", "wrong").menu("menu_mount_point").settle(1000)
        driver.click("fab_connect").until { driver.log.contains("[toast] Wrong username or password") }
        assertTrue(driver.log.contains("[toast] Wrong username or password"))
        assertEquals(0L, standIns.receiver.rtcm.bytes)
    }

    @Test
    fun theBaseStationIsShownAgainstTheRover() {
        fill("surveyor", "secret").menu("menu_mount_point").settle(1000)
        // Once connected the screen closes to the map, whose toolbar opens it again.
        driver.click("fab_connect").until { connected() && driver.top is ActivityMap && standIns.receiver.rtcm.base != null }.menu("action_correction").settle(500).menu("menu_base_station")
        // The base's position shows once the receiver reports it in its RTK status.
        driver.until { runCatching { text("txt_latitude") }.getOrDefault("").isNotEmpty() }
        assertEquals("35°42′00.0000018″N", text("txt_latitude"))
        assertEquals("051°24′00.0000012″E", text("txt_longitude"))
    }

    @Test
    fun aDisconnectWhileTheCasterHasNotAnsweredStaysDisconnected() {
        // A caster that takes the connection but does not answer yet.
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val held = ArrayList<Socket>()
        val accepted = AtomicInteger()
        thread(isDaemon = true) { while (true) { held += runCatching { silent.accept() }.getOrNull() ?: break; accepted.incrementAndGet() } }
        val ntrip = Ntrip("surveyor", "secret", "127.0.0.1", silent.localPort, autoReconnect = true, autoReconnectCount = 10,
            onSourceTableResponse = {}, onResponse = {})
        ntrip.getStream("RAY01")
        driver.until { accepted.get() == 1 }
        ntrip.disconnect(true)
        driver.settle(2000)
        silent.close()
        held.forEach { it.close() }
        assertEquals(1, accepted.get())
    }
}
