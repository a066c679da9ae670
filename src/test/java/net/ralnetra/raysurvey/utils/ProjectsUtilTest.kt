package net.ralnetra.raysurvey.utils

import com.google.android.material.textfield.TextInputLayout
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.rows
import net.ralnetra.raysurvey.toasts
import net.ralnetra.raysurvey.ui.main.ActivityMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The map's project card: the open project's info, quickly edited. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ProjectsUtilTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun theCardShowsTheProjectAndSavesItsZoneAndDescription() {
        val d = AppDriver().launch(".ui.main.ActivityMap").click("cv_project")
        // UTM 39N is what the card shows before anything is changed.
        assertEquals("UTM 39N", (d.find("item_spinner") as TextInputLayout).editText!!.text.toString())

        // The spinner's index counts only zones with a positive number, so UTM40 is looked up in
        // that filtered list, not in all of values().
        val zone40 = UTMZone.values().filter { it.zone > 0 }.indexOf(UTMZone.UTM40)
        d.select("item_spinner", zone40).type("item_edit", "north field").click("text=Save")

        assertTrue(d.toasts().contains(d.app.getString(R.string.saved)))
        // 32640 is the EPSG code of WGS 84 / UTM zone 40N, so the chosen zone is stored as its
        // spatial reference code next to the description.
        assertEquals(listOf(listOf("north field", "32640")), d.rows("default", "select description_ray_db, reference_ray_db from description_project_ray_db"))
        assertEquals(32640, (d.top as ActivityMap).viewModel.spatialReference)
    }

    @Test
    fun theCardsLocalizationButtonOpensTheLocalization() {
        val d = AppDriver().launch(".ui.main.ActivityMap").click("cv_project")
        // The card's localization row: its caption, then its button.
        d.click("text=" + d.app.getString(R.string.localization), 1)
        assertTrue((d.top as ActivityMap).mLocalization != null)
        // This passes only if find returns without throwing for the localization's import button.
        assertTrue(runCatching { d.find("button_import") }.isSuccess)
    }
}
