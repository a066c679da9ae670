/*
 * Opens the exit dialog on the map with two projects present, default and other, and checks which
 * projects the exit backup writes. start creates the second project, opens the map and picks Exit,
 * so each test begins with the dialog shown. backups lists the names in the backup folder of the
 * device storage.
 */
package net.ralnetra.raysurvey.ui.dialogs.backup

import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.assertToasts
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.storage.StorageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class BackupDialogTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() {
        standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage)
        // A second project is made before the map opens, so backing up all projects gives a
        // different result from backing up the open one.
        StorageManager.createNewProject(driver.app, "other", "", "--NONE--", 32639, false, false)
        driver.openMap()
        driver.click("btn_menu").click("text=Exit")
    }

    @After fun stop() = standIns.stop()

    /**
     * The !! fails the test if the backup folder does not exist.
     */
    private fun backups() = File(storage, "RaySurvey/Backup/Projects").list()!!.toSet()

    @Test
    fun backsUpTheOpenProjectOnExit() {
        // The first choice backs up only the open project, default, and then the map closes.
        driver.click("item_btn1").until { "[closed] ActivityMap" in driver.log }
        assertEquals(setOf("default"), backups())
        assertTrue("[closed] ActivityMap" in driver.log)
    }

    @Test
    fun backsUpAllProjectsOnExit() {
        // btn_two switches to all projects before the test confirms.
        driver.click("btn_two").click("item_btn1").until { "[toast] Project saved to backup" in driver.log }
        assertEquals(setOf("default", "other"), backups())
        driver.assertToasts("Project saved to backup")
    }
}
