/*
 * Drives the splash intro pages with the next and previous buttons and checks where they lead.
 * They lead to the map, to a step saved in KEY_SPLASH_STEP that skips the intro on later launches,
 * and to the app locale set from the language page. tearDown puts English back in the Lingver
 * singleton so the next test starts in English.
 */
package net.ralnetra.raysurvey.ui.splash

import android.view.View
import android.widget.TextView
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.ui.main.ActivityMap
import net.ralnetra.raysurvey.utils.LocaleHelper
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActSplashTest {
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() {
        Lingver.getInstance().setLocale(driver.app, Locale.ENGLISH)
        standIns.stop()
    }

    @Test
    fun introPagesLeadToTheMapAndTheStepIsSaved() {
        driver.launch()
        // welcome, English, permissions (allowed), all-files access (allowed), device set-up, start, measure
        driver.click("btn_next").click("btn_prev").click("btn_next").click("btn_next")
            .click("btn_next").click("btn_next").click("btn_next").settle(2500)
        assertTrue(driver.top is ActivityMap)
        // Step 7 is saved once the intro is done, which is what a later launch reads to skip it.
        assertEquals(7, Prefs.getInt("KEY_SPLASH_STEP"))
        assertEquals("en", LocaleHelper.language)
    }

    @Test
    fun theSavedStepSkipsTheIntro() {
        Prefs.putInt("KEY_SPLASH_STEP", 7)
        driver.launch()
        // With step 7 saved, the intro container is gone at launch, and the map follows after
        // settling.
        assertEquals(View.GONE, driver.top.findViewById<View>(net.ralnetra.raysurvey.R.id.intro_container)!!.visibility)
        driver.settle(2500)
        assertTrue(driver.top is ActivityMap)
    }

    @Test
    fun persianOnTheLanguagePageSetsTheAppLocale() {
        driver.launch().click("btn_next").click("btn_next")
        assertEquals("fa", Lingver.getInstance().getLanguage())
        assertEquals("fa", driver.app.resources.configuration.locales[0].language)
        assertEquals("fa", LocaleHelper.language)
        // the language page leads on to the permissions page, in Persian
        assertEquals(2, Prefs.getInt("KEY_SPLASH_STEP"))
        assertEquals("اجازه دادن", (driver.find("btn_next") as TextView).text.toString())
    }
}
