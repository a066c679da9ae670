package net.ralnetra.raysurvey.ui.update

import android.widget.TextView
import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.files.FileUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Receiver firmware from the cloud stand-in or a file on the phone, sent to the receiver stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class UpdateDeviceActivityTest {
    private lateinit var standIns: StandIns
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        standIns = StandIns.start()
        driver = AppDriver(storage()).launch().throughIntro().connectReceiver()
        // The main menu's entry is behind the licence gate, which stays shut: the screen is started directly.
        driver.launch("ui.update.UpdateDeviceActivity").settle(2000)
    }

    @After
    fun stop() = standIns.stop()

    /** The phone's storage where the app keeps its folders (its paths are fixed once a process reads them). */
    private fun storage() = File(FileUtil.RAYSURVEY_PATH).parentFile!!

    @Test
    fun firmwareFromTheServerIsDownloadedVerifiedAndSent() {
        // The stand-in offers 3000 bytes: its size in megabytes, to two places.
        assertEquals("Download size: 0.00 MB", (driver.find("txt_file_size") as TextView).text.toString())
        driver.click("btn_download").until { driver.log.contains("[toast] Download complete") }
        assertTrue(driver.log.contains("[toast] Download complete"))
        driver.click("fab_start_update").until { standIns.receiver.updatesApplied > 0 }
        assertEquals(1, standIns.receiver.updatesApplied)
        assertArrayEquals(standIns.firmware.readBytes(), standIns.receiver.updateData.toByteArray())
    }

    @Test
    fun firmwareFromAFileOnThePhone() {
        val bytes = ByteArray(2500) { (it % 7).toByte() }
        File(FileUtil.UPDATE_PATH, "local.upg").apply { parentFile?.mkdirs() }.writeBytes(bytes)
        driver.menu("menu_select_file").click("text=Update").click("text=local.upg").click("fab_start_update").until { standIns.receiver.updatesApplied > 0 }
        assertEquals(1, standIns.receiver.updatesApplied)
        assertArrayEquals(bytes, standIns.receiver.updateData.toByteArray())
    }
}
