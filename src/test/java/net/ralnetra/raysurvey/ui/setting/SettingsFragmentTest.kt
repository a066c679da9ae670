package net.ralnetra.raysurvey.ui.setting

import android.view.WindowManager
import com.esri.android.map.MapView
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.connect
import net.ralnetra.raysurvey.mapWithReceiver
import net.ralnetra.raysurvey.number
import net.ralnetra.raysurvey.text
import net.ralnetra.raysurvey.toMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class SettingsFragmentTest {
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() {
        Lingver.getInstance().setLocale(driver.app, Locale.ENGLISH)
        // The receiver service keeps the sigma mode in a static that outlives this test's app.
        Prefs.putString("key_measure_sigma", "TWO")
        MyBluetoothService.updateSigmaMode()
        standIns.stop()
    }

    @Test
    fun changedPreferencesTakeEffect() {
        driver.toMap().connect(standIns).menu("nav_setting")
        driver.click("text=Scale when zooming to your position").type("edit", "1000").click("button1")
        // Reads the keep-screen-on bit of the top window's flags; nonzero means the bit is set.
        val keepOn = { driver.top.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        // The setting is on before it is clicked.
        assertNotEquals(0, keepOn())
        driver.click("text=Keep the screen on")
        assertEquals(0, keepOn())
        // Choosing Persian sets Lingver's language to "fa".
        driver.click("text=Language").click("text=Persian (فارسی)")
        assertEquals("fa", Lingver.getInstance().getLanguage())
        // Back on the map, "zoom to receiver" zooms to the scale just set.
        driver.menu("nav_blank").click("class=FloatingActionButton", 4).click("class=FloatingActionButton", 8)
        // The map must end at the scale typed, 1000, to within 1e-6.
        assertEquals(1000.0, (driver.find("mapView") as MapView).scale, 1e-6)
    }

    @Test
    fun sigmaModeAndLabelScaleTakeEffectOnTheMap() {
        driver.mapWithReceiver()
        // The two-sigma value is taken only once an HRMS reading starting with "HRMS: 0" shows.
        driver.until { driver.text("text_view_slot1").startsWith("HRMS: 0") }
        val twoSigma = driver.number("text_view_slot1")
        driver.menu("nav_setting").click("text=Sigma level").click("text=1 σ")
        driver.click("text=Scale to show labels").type("edit", "2000").click("button1").menu("nav_blank")

        driver.until { driver.number("text_view_slot1") < twoSigma }
        // One sigma must give half the two-sigma HRMS, within 0.0015; e.g. 0.020 becomes 0.010.
        assertEquals(twoSigma / 2, driver.number("text_view_slot1"), 0.0015)
        // Labels show up to ten times the level set.
        assertTrue((driver.find("mapView") as MapView).layers.any { it.minScale == 20000.0 })
    }
}
