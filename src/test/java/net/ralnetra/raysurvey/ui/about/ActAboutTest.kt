package net.ralnetra.raysurvey.ui.about

import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.connect
import net.ralnetra.raysurvey.toMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActAboutTest {
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() = standIns.stop()

    private fun text(name: String) = (driver.find(name) as TextView).text.toString()

    @Test
    fun aboutShowsTheAppAndTheReceiverVersions() {
        driver.toMap().connect(standIns).menu("menu_top_about")
        assertEquals("3.1.3", text("software_version_txt"))
        // The receiver version arrives after the screen opens, so the test waits for it before
        // comparing. The expected line is the firmware followed by a date.
        driver.until { text("device_version").startsWith(standIns.receiver.firmware) }
        assertEquals(standIns.receiver.firmware + " 2024-02-11", text("device_version"))
    }
}
