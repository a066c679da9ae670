/*
 * Starts OemActivity over a connected receiver and checks the OEM options it shows and exports. It
 * then picks an OEM file through the file picker and checks that the receiver got its bytes. The
 * driver is given storage(), the parent of RAYSURVEY_PATH.
 */
package net.ralnetra.raysurvey.ui.oem

import android.widget.TextView
import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.files.FileUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** OemActivity is in the manifest only: started directly, against the receiver stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class OemActivityTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    /** The phone's storage where the app keeps its folders (its paths are fixed once a process reads them). */
    private fun storage() = File(FileUtil.RAYSURVEY_PATH).parentFile!!

    @Test
    fun optionsAreShownExportedAndAnOemFileIsSent() {
        val key = "ABCDEF0123456789".toByteArray()
        // Written under RAYSURVEY_PATH before launch, creating any missing folders, so the picker
        // later finds it under RaySurvey.
        File(FileUtil.RAYSURVEY_PATH, "atlas.oem").apply { parentFile?.mkdirs() }.writeBytes(key)
        val driver = AppDriver(storage()).launch().throughIntro().connectReceiver().launch("ui.oem.OemActivity").settle(1000)
        assertEquals("ATLAS-H30,LBAND,01/01/2024,RTK", (driver.find("txt_oem_info") as TextView).text.toString())
        driver.menu("menu_export_oem")
        // The export must be the shown options text written verbatim to oem-options.dat under
        // EXPORT_PATH.
        assertEquals("ATLAS-H30,LBAND,01/01/2024,RTK", File(FileUtil.EXPORT_PATH, "oem-options.dat").readText())
        driver.back().click("fab_select_file").click("text=RaySurvey").click("text=atlas.oem").settle(500)
        // single() fails unless exactly one key was sent, and its bytes must equal the file's.
        assertArrayEquals(key, standIns.receiver.optionKeys.single())
    }
}
