/*
 * Declares the contract for a map view. It covers lifecycle calls (start, pause, resume, stop,
 * destroy, dispose), adding, editing, removing and zooming to features, and current-location and
 * stakeout markers. It also manages shape layers addressed by string keys. Listeners for device
 * location and feature selection are registered separately from the calls that move markers.
 */
package net.ralnetra.mapping.sdk

import android.graphics.drawable.Drawable
import android.view.View

import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.mapping.sdk.features.RayFeature

interface Mapping {
    fun setDeviceLocationListener(location: DeviceLocation?)

    fun setOnFeatureSelectedListener(listener: OnFeatureSelected)

    fun setCurrentLocationIcon(icon: Drawable)

    fun setStakeoutIcon(drawable: Drawable)

    fun removeStakeoutIcon()

    fun updateCurrentLocation(location: GeoPoint)

    fun setStakeoutLocation(dest: GeoPoint)

    fun dispose()

    fun zoomIn()

    fun zoomOut()

    fun start()

    fun pause()

    fun resume()

    fun destroy()

    fun stop()

    /**
     * addFeature returns an Int. The Long-id overload of removeFeature and zoomToFeature instead
     * identify a feature by a Long id together with its FeatureType.
     */
    fun addFeature(feature: RayFeature) : Int

    fun removeFeature(feature: RayFeature)

    fun removeFeature(id: Long, type: RayFeature.FeatureType)

    fun editFeature(editedFeature: RayFeature)

    fun addCustomView(view: View)

    fun zoomToFeature(gID: Long, type: RayFeature.FeatureType)

    fun clear()

    fun zoomToPosition(lat: Double, lon: Double)

    fun zoomToPosition(lat: Double, lon: Double, scale : Double)

    /**
     * Returns a nullable String. The other shape-layer methods take a string name or key for a
     * layer. The handler receives the OnShapeFileInit callbacks for the shape file being loaded.
     */
    fun addShapeLayer(path: String, shapeFileHandler: OnShapeFileInit): String?

    fun setShapeLayerVisible(name: String, visible: Boolean)

    fun isShapeLayerVisible(layerKey: String): Boolean

    fun zoomToShapeLayer(layer: String)

    fun getAllShapeLayers(): Iterable<String>

    fun setCurrentLocationVisibility(opacity: Float)
}
