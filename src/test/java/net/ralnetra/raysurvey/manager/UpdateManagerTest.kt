package net.ralnetra.raysurvey.manager

import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class UpdateManagerTest {
    private lateinit var standIns: StandIns
    /**
     * Read when the class is built, so that stop can restore the value other tests expect.
     */
    private val versions = System.getProperty("standin.cloud.appVersions")

    @After
    fun stop() {
        standIns.stop()
        System.setProperty("standin.cloud.appVersions", versions)
    }

    @Test
    fun aNewerAppOnTheUpdateSiteIsOffered() {
        // The update site's versions.txt names build 38; the app is 37.
        System.setProperty("standin.cloud.appVersions", "37-38")
        standIns = StandIns.start()
        val driver = AppDriver().launch().throughIntro().settle(500)
        assertEquals("Install the new version of RaySurvey?", (driver.find("item_title2") as TextView).text.toString())
    }
}
