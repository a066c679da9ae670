package net.ralnetra.raysurvey.ui.project

import android.content.Intent
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.assertToasts
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.openMap
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.toasts
import net.ralnetra.raysurvey.ui.main.ActivityMap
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
class ActProjectTest {
    private lateinit var standIns: StandIns
    private lateinit var storage: File
    private lateinit var driver: AppDriver

    @Before fun start() { standIns = StandIns.start(); storage = deviceStorage(); driver = AppDriver(storage) }
    @After fun stop() = standIns.stop()

    /**
     * A database may sit beside a SQLite rollback journal whose name ends in "-journal"; dropping
     * those leaves one name per project, e.g. {"default"} for a new app.
     */
    private fun projects() = driver.app.databaseList().filter { !it.endsWith("-journal") }.toSet()
    /**
     * Reads the visible list from the view tree dump: each line holding an item_title view yields
     * the text between its first two quotes, in screen order.
     */
    private fun titles() = driver.tree().lines().filter { "#item_title \"" in it }.map { it.substringAfter('"').substringBefore('"') }

    @Test
    fun createsAProjectWithZoneGeoidTransformationAndDescription() {
        // The empty grid file only has to exist in RaySurvey/Geoid to be offered as a choice; per
        // the row asserted below, it is picked as the model.
        File(storage, "RaySurvey/Geoid").mkdirs()
        File(storage, "RaySurvey/Geoid/egm08.grid").writeText("")
        driver.openMap()
        // item_btn2 leads to the plain project dialog, stored with is_cadastre 0, while item_btn1
        // in the next test gives 1; per the row below, position 38 of the first spinner is stored
        // as reference 32639.
        driver.mainMenu(0).click("fabAddNew").click("item_btn2")
            .type("item_edit", "site").select("item_spinner", 38).select("item_spinner", 1, 1).select("item_spinner", 0, 2)
            .click("item_checkbox").type("item_edit", "north field", 1).click("item_btn1")

        assertEquals(listOf(listOf("north field", "egm08.grid", "32639", "0", "1")), driver.rows("site",
            "select description_ray_db, model_ray_db, reference_ray_db, is_cadastre, enable_transformation from description_project_ray_db"))
        // Creating the project also opens it on the map.
        assertEquals("site", (driver.top as ActivityMap).project.projectName)
    }

    @Test
    fun cadastreProjectMadeFromATemplateTakesItsFields() {
        val map = driver.openMap()
        // The field is set on the open default project before the cadastre project is made from
        // it.
        map.project.setCustomPointFields(ModelCustomField(-1L, "parcel", "", null))
        driver.mainMenu(0).click("fabAddNew").click("item_btn1").type("item_edit", "cad").click("item_btn1")

        assertEquals(listOf(listOf("1")), driver.rows("cad", "select is_cadastre from description_project_ray_db"))
        // map.project, read after creation, is already the new project and lists the carried
        // field.
        assertTrue("parcel" in map.project.allPointFields)
    }

    @Test
    fun refusesANameThatExistsOrHasIllegalCharacters() {
        driver.openMap()
        // "default" exists from the start and "a/b" holds a slash, so both names are refused, in
        // that order.
        driver.mainMenu(0).click("fabAddNew").click("item_btn2").toasts()
        driver.type("item_edit", "default").click("item_btn1")
        driver.type("item_edit", "a/b").click("item_btn1")

        driver.assertToasts("Project name already exists", "Invalid name")
        // Neither refusal leaves a database behind.
        assertEquals(setOf("default"), projects())
    }

    @Test
    fun editsThenOpensAnotherProject() {
        StorageManager.createNewProject(driver.app, "other", "", "--NONE--", 32639, false, false)
        driver.openMap()
        // Position 39 of the reference spinner is stored as 32640, one on from position 38's 32639
        // in the first test.
        driver.mainMenu(0).click("text=other").menu("menu_edit").select("item_spinner", 39).type("item_edit", "edited").click("text=Save")
        // menu_open switches the map to the edited project.
        driver.menu("menu_open")

        assertEquals(listOf(listOf("edited", "32640")), driver.rows("other", "select description_ray_db, reference_ray_db from description_project_ray_db"))
        assertEquals("other", (driver.top as ActivityMap).project.projectName)
    }

    @Test
    fun deletesAProjectOnlyWhenItIsNotOpen() {
        StorageManager.createNewProject(driver.app, "old", "", "--NONE--", 32639, false, false)
        driver.openMap()
        // Deleting the open project is refused with a message; item_btn1 dismisses it before "old"
        // is deleted and the deletion confirmed.
        driver.mainMenu(0).click("text=default").menu("menu_delete")
        assertTrue("Cannot delete current project" in driver.tree())
        driver.click("item_btn1").click("text=old").menu("menu_delete").click("item_btn1")

        assertEquals(setOf("default"), projects())
        // The shown list is refreshed as well as the set of databases.
        assertEquals(listOf("default"), titles())
    }

    @Test
    fun searchesAndSortsProjects() {
        for (name in listOf("beta", "alpha", "Gamma")) StorageManager.createNewProject(driver.app, name, "", "--NONE--", 32639, false, false)
        driver.openMap()
        // Typing filters as it goes: "al" matches only "alpha", since "Gamma" and "beta" hold no
        // "al".
        driver.mainMenu(0).menu("action_search").type("search_src_text", "al")
        assertEquals(listOf("alpha"), titles())
        driver.type("search_src_text", "").menu("action_sort").click("text=Name (A to Z)").click("item_btn1")
        // The name sort is case-sensitive: 'G' (71) comes before 'a' (97), so "Gamma" leads.
        assertEquals(listOf("Gamma", "alpha", "beta", "default"), titles())
        driver.type("search_src_text", "et")
        (driver.find("search_src_text") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Pressing the keyboard's search action also filters; the list is read only after settle.
        driver.settle()
        assertEquals(listOf("beta"), titles())
    }

    @Test
    fun exportsTheOpenProjectAndSharesIt() {
        val map = driver.openMap()
        // The point gives the exported database a row to check.
        map.project.storePoint(ModelPoint(PointClass.MANUAL).apply { name = "K7" })
        driver.mainMenu(0).click("text=default").menu("menu_export_import").click("text=Export project").click("btn_share")

        // Export copies the open project's database to RaySurvey/Project under its name.
        val file = File(storage, "RaySurvey/Project/default")
        assertTrue(file.length() > 0)
        // The last sent intent is a chooser whose EXTRA_INTENT holds the share intent; its
        // EXTRA_STREAM URI must serve the same bytes as the exported file.
        val stream = driver.sent.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(file.readBytes().toList(), driver.app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.toList())
        // Opened as a database, the exported copy holds the stored point.
        assertEquals(listOf(listOf("K7")), rows(file, "select name_ray_db from point_ray_db"))
    }

    @Test
    fun exportsAllProjectsAndImportsAProjectFile() {
        StorageManager.createNewProject(driver.app, "second", "from afar", "--NONE--", 32639, false, false)
        driver.openMap()
        driver.mainMenu(0).click("text=default").menu("menu_export_import").click("text=Export all projects")
        // Export all writes one file per project under RaySurvey/Backup/Projects.
        assertEquals(setOf("default", "second"), File(storage, "RaySurvey/Backup/Projects").list()!!.toSet())

        // Import walks the file picker into Backup/Projects, takes "second" and saves it as
        // "copy", which keeps the description "second" was made with.
        driver.menu("menu_export_import").click("text=Import project").click("text=Backup").click("text=Projects").click("text=second")
            .type("item_edit", "copy").click("item_btn1")
        assertEquals(listOf(listOf("from afar")), driver.rows("copy", "select description_ray_db from description_project_ray_db"))
        assertTrue("copy" in titles())
    }
}
