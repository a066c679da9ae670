package net.ralnetra.raysurvey.ui.logfiles

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.bluetooth.release
import net.ralnetra.raysurvey.bluetooth.connected
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ActivityLogFilesTest {
    private lateinit var standIns: StandIns
    private val driver by lazy { AppDriver() }
    private val first = "R4A0012345_20240301.raw"
    private val second = "R4A0012345_20240302.raw"

    @Before fun start() { System.setProperty("receiver.freeSdMB", "1024"); standIns = StandIns.start() }
    @After fun stop() { driver.release(standIns); System.clearProperty("receiver.freeSdMB") }

    /**
     * Each title line in the tree contains #item_title "R4A…", and the name is the text between
     * the first pair of quotes.
     */
    private fun names() = driver.tree().lines().filter { "#item_title \"R4A" in it }.map { it.substringAfter('"').substringBefore('"') }
    private fun files(sd: Boolean) = standIns.receiver.files.filter { it.sd == sd }.map { it.name }.sorted()

    @Test
    fun listsAndSortsTheReceiverLogFiles() {
        driver.connected(standIns, "ui.logfiles.ActivityLogFiles").until { names().size == 2 }
        // Before any sort is chosen, the newer file is listed first.
        assertEquals(listOf(second, first), names())
        driver.menu("action_sort").click("text=Date (oldest first)").click("item_btn1")
        assertEquals(listOf(first, second), names())
    }

    @Test
    fun copiesAFileToTheSdCardThenDeletesIt() {
        driver.connected(standIns, "ui.logfiles.ActivityLogFiles").until { names().size == 2 }
            .click("text=$first").click("fab_copy").until { files(true).isNotEmpty() }
        // Only the tapped file is on the SD card.
        assertEquals(listOf(first), files(true))

        // The copied file is still checked: it is deleted from the internal storage.
        driver.menu("menu_delete").until { files(false).size == 1 }
        // Only the second file remains on internal storage.
        assertEquals(listOf(second), files(false))
    }

    @Test
    fun closesTheOpenLogFile() {
        // logType 1 and an active file added to the receiver's list give the screen a third file
        // that is still open.
        standIns.receiver.logType = 1
        standIns.receiver.activeFile = net.ralnetra.standin.receiver.Receiver.LogFile("R4A0012345_20240303.raw", 4096, false)
            .also { standIns.receiver.files += it }
        driver.connected(standIns, "ui.logfiles.ActivityLogFiles").until { names().size == 3 }
            .menu("menu_close_logfiles").click("item_btn1").until { standIns.receiver.activeFile == null }
        // Closing clears the receiver's active file.
        assertNull(standIns.receiver.activeFile)
    }
}
