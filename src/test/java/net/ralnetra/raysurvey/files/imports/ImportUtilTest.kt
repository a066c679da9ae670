/*
 * Imports point files through the main menu and checks both the toasts and the point table. Each
 * test writes a file into storage, walks the import dialogs and waits for a success or failure
 * toast in the driver's log. points reads the stored columns back, formatted so they compare as
 * text. The failing cases show that one bad line stops the whole import.
 */
package net.ralnetra.raysurvey.files.imports

import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.assertToasts
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Points imported from TXT and CSV files through the main menu (the default project is in UTM 39N). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ImportUtilTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() { standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage); driver.openMap() }
    @After fun stop() = standIns.stop()

    /**
     * Rows come back in id order, as one list of strings per point. A columns argument replaces
     * the default formatted name, position and height.
     */
    private fun points(columns: String = "name_ray_db, printf('%.6f', lat_ray_db), printf('%.6f', lon_ray_db), printf('%.1f', height_ray_db)") =
        driver.rows("default", "select $columns from point_ray_db order by id_ray_db")

    @Test
    fun importsPointsFromATxtFile() {
        // 535000/3950000 converts to 35.693293, 51.386845. P2, 10 m further each way, converts to
        // 35.693383, 51.386956.
        File(storage, "survey.txt").writeText("name,east,north,height\nP1,535000.000,3950000.000,1200.5\nP2,535010.000,3950010.000,1201.0\n")
        driver.mainMenu(2, 0).click("text=survey.txt").click("item_btn1").click("item_btn1").until { "[toast] Imported successfully" in driver.log }

        driver.assertToasts("Imported successfully")
        assertEquals(listOf(listOf("P1", "35.693293", "51.386845", "1200.5"), listOf("P2", "35.693383", "51.386956", "1201.0")), points())
    }

    @Test
    fun importsACsvFileWithSemicolonsAndACustomColumn() {
        // The file is semicolon-separated and has a fifth column, code, whose value ends up in
        // point_ray_db's code column.
        File(storage, "trees.csv").writeText("name;east;north;height;code\nC1;535100.0;3950100.0;1210.0;oak\n")
        driver.mainMenu(2, 1).click("text=trees.csv").click("btn_two").click("item_btn1").click("item_btn1")
            .click("item_checkbox").click("text=Import").until { "[toast] Imported successfully" in driver.log }

        assertEquals(listOf(listOf("C1", "oak")), points("name_ray_db, code"))
    }

    @Test
    fun reportsTheLineThatDoesNotMatchTheHeaderAndKeepsNothing() {
        File(storage, "broken.txt").writeText("name,east,north,height\nB1,535000.0,3950000.0,1200.0\nB2,535010.0,3950010.0\n")
        driver.mainMenu(2, 0).click("text=broken.txt").click("item_btn1").click("item_btn1").until { "[toast] Import failed" in driver.log }

        driver.assertToasts("Line 3 does not match the header", "Import failed")
        assertEquals(emptyList<List<String>>(), points())
    }

    @Test
    fun reportsALineWithACoordinateThatIsNoNumber() {
        File(storage, "typo.txt").writeText("name,east,north,height\nT1,535000.0,39500OO.0,1200.0\n")
        driver.mainMenu(2, 0).click("text=typo.txt").click("item_btn1").click("item_btn1").until { "[toast] Import failed" in driver.log }

        driver.assertToasts("Invalid input at line 2", "Import failed")
        assertEquals(emptyList<List<String>>(), points())
    }
}
