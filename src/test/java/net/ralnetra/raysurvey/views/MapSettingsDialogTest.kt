/*
 * Opens a site and waits until its points, line and area are all labelled. It then uses the layers
 * dialog to pick the OpenStreetMap card, toggle the point card and set the line and area label
 * option to its second entry. Finally it checks both the map and the stored preferences.
 */
package net.ralnetra.raysurvey.views

import com.esri.android.map.MapView
import com.esri.android.map.osm.OpenStreetMapLayer
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.mapLabels
import net.ralnetra.raysurvey.openSite
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The map's layers button: basemap, layers and labels, applied to the map. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class MapSettingsDialogTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun basemapLayersAndLabelsAreAppliedToTheMap() {
        val d = AppDriver().openSite()
        d.until { "TP2" in d.mapLabels() && "A1" in d.mapLabels() }
        // The label list is the assertion message, so a failure shows which labels were present.
        assertTrue(d.mapLabels().toString(), d.mapLabels().containsAll(listOf("TP1", "TP2", "TP3", "L1", "A1")))

        d.click("mapCustomViewsTop>0").click("osm_card").click("point_card").select("spinner_line_area_label", 1).click("btn_apply")
        // Applying takes effect on the map later, so the labels are read only after the wait.
        d.until { "TP2" !in d.mapLabels() && "A1" !in d.mapLabels() }

        // No label remains: points are off and line and area labels are set to none.
        assertEquals(listOf<String>(), d.mapLabels())
        val basemap = (d.find("mapView") as MapView).layers[0]
        // The first layer must be the OpenStreetMap layer, and it must be visible.
        assertTrue(basemap is OpenStreetMapLayer && basemap.isVisible)
        assertEquals("OSM", Prefs.getString("BASEMAP_KEY"))
        // The default of true makes this fail if the key was never written.
        assertFalse(Prefs.getBoolean("KEY_POINT_LAYER", true))
        assertEquals("none", Prefs.getString("LABEL_LINE_AREA_KEY"))
    }
}
