/*
 * Starts the app through its intro and a receiver connection so that the lock screen opens. It
 * then checks a refused online renewal and sending a licence file to the receiver. The driver uses
 * the storage FileUtil already points at, so files written under RAYSURVEY_PATH are the ones the
 * app's file picker lists.
 */
package net.ralnetra.raysurvey.ui.license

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

/** The receiver's licence is not active: the app opens this screen, and a renewal is tried as the user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class LicenseActivityTest {
    private lateinit var standIns: StandIns
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        standIns = StandIns.start()
        // The steps run in this order: launch, the intro, then the receiver connection, after
        // which the app opens the lock screen.
        driver = AppDriver(storage()).launch().throughIntro().connectReceiver()
    }

    @After
    fun stop() = standIns.stop()

    /** The phone's storage where the app keeps its folders (its paths are fixed once a process reads them). */
    private fun storage() = File(FileUtil.RAYSURVEY_PATH).parentFile!!

    @Test
    fun theServerRefusesTheLicenceAndTheLockStays() {
        assertEquals("LicenseActivity", driver.top.javaClass.simpleName)
        // The wait lets the screen's own licence request reach the cloud before the download menu
        // asks again.
        driver.settle(4500).menu("menu_download").settle(1000)
        assertTrue(driver.log.contains("[toast] No file to download"))
        // There are at least two requests with code 101: the one made on opening and the one from
        // the download menu.
        assertTrue(standIns.cloud.received.count { it.code == 101 } >= 2)
        assertEquals("Locked", (driver.find("txt_status") as TextView).text.toString())
    }

    @Test
    fun aLicenceFileIsSentToTheReceiver() {
        val bytes = "LICENSE-R4A0012345".toByteArray()
        // The file is named after the receiver's serial with a .license extension, in the
        // RaySurvey folder.
        File(FileUtil.RAYSURVEY_PATH, "R4A0012345.license").apply { parentFile?.mkdirs() }.writeBytes(bytes)
        driver.click("fab_select_file").click("text=RaySurvey").click("text=R4A0012345.license").until { standIns.receiver.licenceFiles.isNotEmpty() && driver.log.any { "License key" in it } }
        // The receiver gets the file's bytes unchanged. Its reply is then shown as the toast
        // checked below.
        assertArrayEquals(bytes, standIns.receiver.licenceFiles.single())
        assertTrue(driver.log.contains("[toast] License key is corrupted (error 2)"))
    }
}
