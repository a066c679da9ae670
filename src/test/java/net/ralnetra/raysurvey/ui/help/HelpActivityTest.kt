/*
 * Checks that the help menu of the layer settings screen opens the help page at that screen's own
 * section.
 */
package net.ralnetra.raysurvey.ui.help

import android.webkit.WebView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() = standIns.stop()

    @Test
    fun helpOpensAtTheSectionTheScreenAsksFor() {
        driver.launch("ui.layers.LayerSettingsActivity").menu("menu_item2")
        assertEquals("HelpActivity", driver.top.javaClass.simpleName)
        val web = driver.top.findViewById<WebView>(net.ralnetra.raysurvey.R.id.web_view)!!
        // The URL is loaded after the activity starts, so the test waits up to 5000 for it.
        driver.until(5000) { web.url != null }
        assertEquals("file:///android_asset/index.html#help-shape-raster", web.url)
        // Also checks that the asset page contains the anchor the URL points to.
        assertTrue(driver.app.assets.open("index.html").reader().readText().contains("id=\"help-shape-raster\""))
    }
}
