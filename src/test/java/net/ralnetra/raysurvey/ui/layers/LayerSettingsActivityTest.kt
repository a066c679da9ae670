/*
 * Places a shapefile and a raster in the app's layer folders before the map starts. It then checks
 * that the map loads both, and that the layer settings screen and the map settings hide them, show
 * them and zoom to them. Visibility is read from the main MapView that MapManager holds, so each
 * step checks the map itself rather than the list.
 */
package net.ralnetra.raysurvey.ui.layers

import com.esri.android.map.MapView
import com.esri.core.geometry.Envelope
import java.io.File
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.deviceStorage
import net.ralnetra.raysurvey.drawnAfter
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.toMap
import net.ralnetra.raysurvey.ui.main.ActivityMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayerSettingsActivityTest {
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() = standIns.stop()

    @Test
    fun shapeAndRasterLayersAreShownHiddenAndZoomedTo() {
        // Prepares the device storage before FileUtil's layer paths are used below.
        deviceStorage()
        // A shapefile (a road near 51.41 E, 35.71 N) and a raster placed in their folders before the start.
        File(FileUtil.getShapeLayersPath()).mkdirs()
        // Copies the three shapefile parts from the test resources into the shape folder.
        for (ext in listOf("shp", "dbf", "prj"))
            javaClass.getResourceAsStream("/layers/roads.$ext")!!.use { File(FileUtil.getShapeLayersPath(), "roads.$ext").outputStream().use(it::copyTo) }
        File(FileUtil.getRasterLayersPath()).mkdirs()
        // The test checks only that a raster named ortho, from this file, is listed and toggled.
        File(FileUtil.getRasterLayersPath(), "ortho.tif").writeBytes(ByteArray(16))
        driver.toMap()
        val map = MapManager.instance!!.mainMapView
        // Layers load after the map opens, so the test waits until both kinds are present.
        driver.until { map.getAllShapeLayers().any() && map.getRasterLayerNames().isNotEmpty() }
        val shape = map.getAllShapeLayers().single()
        assertTrue(map.isShapeLayerVisible(shape) && map.isRasterLayerVisible("ortho"))

        // A tap on a layer in the list toggles it, here hiding it.
        driver.click("btn_menu").click("text=Layer settings").click("text=$shape")
        assertFalse(map.isShapeLayerVisible(shape))
        // The raster list shows the layer by name, without its extension.
        driver.click("text=RASTER FILES").drawnAfter().click("text=ortho")
        assertFalse(map.isRasterLayerVisible("ortho"))
        // A long press on the shape shows it again, zooms the map to it and closes the screen.
        driver.click("text=SHAPE FILES").drawnAfter().longClick("text=$shape")
        assertTrue(driver.top is ActivityMap && map.isShapeLayerVisible(shape))
        // The map's extent is copied into an Envelope so its centre can be read.
        val extent = Envelope().also { (driver.find("mapView") as MapView).extent.queryEnvelope(it) }
        // Web Mercator x of 51.41 E
        assertEquals(5722935.0, extent.center.x, 2000.0)
        // The settings' switches hide or show every layer of their kind.
        driver.menu("nav_setting").click("text=Shape files")
        assertFalse(map.isShapeLayerVisible(shape))
        // Two taps turn raster layers off and back on, which leaves them shown.
        driver.click("text=Raster files").click("text=Raster files")
        assertTrue(map.isRasterLayerVisible("ortho"))
    }
}
