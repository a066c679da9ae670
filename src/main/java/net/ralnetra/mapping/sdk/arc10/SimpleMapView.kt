/*
 * Drives a small ArcGIS map that shows two location markers and a labelled distance line between
 * them. The constructor puts the chosen basemap at layer 0 and adds one graphics layer. That layer
 * holds two placeholder location graphics whose ids are later reused by updateGraphic, and the map
 * then gets a fixed start extent. Features are projected from WGS84 to Web Mercator and drawn as a
 * shape graphic plus a label graphic. The per-type id maps, gtol and gtof tie these together, so a
 * feature can be found again, zoomed to or removed.
 */
package net.ralnetra.mapping.sdk.arc10

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import com.esri.android.map.GraphicsLayer
import com.esri.android.map.osm.OpenStreetMapLayer
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.map.Graphic
import com.esri.core.symbol.PictureMarkerSymbol
import com.esri.core.symbol.Symbol
import com.esri.core.symbol.TextSymbol
import net.ralnetra.mapping.databinding.LayoutSimpleMapBinding
import net.ralnetra.mapping.sdk.Basemap
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.mapping.sdk.features.RayPolyLine
import timber.log.Timber

class SimpleMapView(
    val context: Context,
    private val binding: LayoutSimpleMapBinding,
    val basemap: Basemap?
) {
    private var pointSymbol: Symbol? = null
    private val mapUtils = MapUtils()
    /**
     * Maps a feature id to its shape graphic id, with one map per geometry type; lookups return -1
     * when the id is absent.
     */
    private val point2g = LongSparseArray<Int>()
    private val line2g = LongSparseArray<Int>()
    private val polygon2g = LongSparseArray<Int>()
    /**
     * Maps a shape graphic id to its label graphic id, so both are removed together.
     */
    private val gtol = SparseIntArray()
    /**
     * Maps a shape graphic id to the id and type of the feature it draws.
     */
    private val gtof: SparseArray<MainMapView.FeatureHolder> = SparseArray()
    private val gLayer: GraphicsLayer
    private val iroLocationGID: Int
    private val baseLocationGID: Int


    init {
        prepareMap()
        setBasemap()
        gLayer = mapUtils.createGraphicLayer()
        gLayer.selectionColor = Color.RED
        gLayer.selectionColorWidth = 6
        // Both markers start as the default location graphic. setIroLocation and setBaseLocation
        // replace them in place, so these ids stay valid for the zoom methods.
        iroLocationGID = gLayer.addGraphic(mapUtils.getDefaultLocationGraphic(context))
        baseLocationGID = gLayer.addGraphic(mapUtils.getDefaultLocationGraphic(context))
        binding.simpleMap.addLayer(gLayer)

        binding.simpleMap.setExtent(
            Envelope(4.781532137E06, 4.836833876E06, 7.062757489E06, 2.873825444E06)
        )
    }

    private fun prepareMap() {
        binding.simpleMap.maxScale = 1.2
        binding.simpleMap.isShowMagnifierOnLongPress = true
    }

    private fun setBasemap() {
        // Basemap values without a layer of their own, including null, get a hidden OpenStreetMap
        // layer, so layer 0 is still filled.
        val newBasemap = when (basemap) {
            Basemap.SATELLITE -> {
                GoogleMapLayer(2)
            }
            Basemap.GOOGLE -> {
                GoogleMapLayer(1)
            }
            Basemap.OSM -> {
                OpenStreetMapLayer()
            }
            else -> OpenStreetMapLayer().apply {
                isVisible = false
            }
        }
        // This replaces whatever sits at index 0, so the basemap is drawn below the graphics layer
        // added after it in init.
        binding.simpleMap.removeLayer(0)
        binding.simpleMap.addLayer(newBasemap, 0)
    }

    fun setBaseLocation(icon: Drawable, location: GeoPoint) {
        val locationProjected = mapUtils.project(location.x, location.y, UTMZone.WEB_MERCATOR.wkid)
        val markerSymbol = PictureMarkerSymbol(icon)

        gLayer.updateGraphic(
            baseLocationGID, Graphic(
            Point(locationProjected.x, locationProjected.y),
            markerSymbol, 10
        )
        )
    }

    fun setIroLocation(icon: Drawable, location: GeoPoint) {
        val locationProjected = mapUtils.project(location.x, location.y, UTMZone.WEB_MERCATOR.wkid)
        val markerSymbol = PictureMarkerSymbol(icon)
        gLayer.updateGraphic(
            iroLocationGID, Graphic(
            Point(locationProjected.x, locationProjected.y),
            markerSymbol, 10
        )
        )
    }

    fun zoomToIroLocation(scale: Double) {
        // Zooms only when the marker graphic exists and holds a valid, non-empty point.
        val iroLocation = gLayer.getGraphic(iroLocationGID)?.geometry
        if (iroLocation is Point &&
            iroLocation.isValid &&
            !iroLocation.isEmpty
        ) {
            binding.simpleMap.zoomToScale(iroLocation, scale)
        }
    }

    fun zoomToBaseLocation(scale: Double) {
        // Applies the same check as zoomToIroLocation to the base marker.
        val iroLocation = gLayer.getGraphic(baseLocationGID)?.geometry
        if (iroLocation is Point &&
            iroLocation.isValid &&
            !iroLocation.isEmpty
        ) {
            binding.simpleMap.zoomToScale(iroLocation, scale)
        }
    }

    fun addDistanceLine(iroPosition: GeoPoint, basePosition: GeoPoint, distance: String) {
        // The distance line always uses feature id 1, so the previous line and its label are
        // removed first and at most one is kept.
        removeFeature(1, RayFeature.FeatureType.POLYLINE)
        val geoPoints = arrayListOf<GeoPoint>()
        geoPoints.add(iroPosition)
        geoPoints.add(basePosition)
        val polyLine = RayPolyLine(
            1, geoPoints
        )
        polyLine.setLabel(distance)
        addFeature(polyLine)
    }

    private fun addFeature(feature: RayFeature): Int {
        // Returns -1 without drawing anything when MapUtils cannot build a geometry for the
        // feature.
        val geometry = mapUtils.createGeometry(feature)
            ?: return -1
        // Features are in WGS84 and the map is in Web Mercator, so the geometry is projected once
        // and shared by the shape and label graphics.
        val projected =
            GeometryEngine.project(geometry, MainMapView.WGS84, MainMapView.WebMercator)
        val holder = MainMapView.FeatureHolder(feature.getId(), feature.getType())
        val labelTS = mapUtils.createSimpleTextSymbol(feature.getLabel())
        val symbol: Symbol = when (feature.getType()) {
            RayFeature.FeatureType.POINT -> {
                // Falls back to a red point symbol while pointSymbol is null.
                pointSymbol ?: mapUtils.createSimplePointSymbol(Color.RED)
            }
            RayFeature.FeatureType.POLYLINE -> {
                // The label is turned to the angle MathUtils derives from the line's positions,
                // offset by 16 on both axes and centred.
                val angle = MathUtils.calculateLabelAngleForLine((feature as RayPolyLine).positionList)
                labelTS.offsetY = 16f
                labelTS.offsetX = 16f
                labelTS.angle = angle
                labelTS.horizontalAlignment = TextSymbol.HorizontalAlignment.CENTER
                labelTS.verticalAlignment = TextSymbol.VerticalAlignment.MIDDLE
                mapUtils.createSimpleLineSymbol(Color.rgb(255, 50, 50))
            }
            RayFeature.FeatureType.POLYGON -> {
                mapUtils.createSimplePolygonSymbol(Color.rgb(25, 220, 25))
            }
        }
        val gid = gLayer.addGraphic(Graphic(projected, symbol))
        val lid = gLayer.addGraphic(Graphic(projected, labelTS))
        gtol.put(gid, lid)
        feature.setGraphicID(gid)
        addGraphic(gid, holder)
        // Zooms to polyline id 1, the distance line, whatever feature was just added.
        zoomToFeature(1, RayFeature.FeatureType.POLYLINE)
        return gid
    }

    private fun addGraphic(gid: Int, holder: MainMapView.FeatureHolder) {
        when (holder.type) {
            RayFeature.FeatureType.POINT -> point2g.put(holder.id, gid)
            RayFeature.FeatureType.POLYLINE -> line2g.put(holder.id, gid)
            RayFeature.FeatureType.POLYGON -> polygon2g.put(holder.id, gid)
            else -> return
        }
        gtof.put(gid, holder)
    }

    private fun zoomToFeature(gID: Long, type: RayFeature.FeatureType) {
        // getGID resolves polylines only; for any other type it passes -1.
        val g = gLayer.getGraphic(getGID(gID, type))
        if (g != null) {
            val extent = Envelope()
            g.geometry.queryEnvelope(extent)
            binding.simpleMap.setExtent(extent, 100)
        } else {
            Timber.w("request zoom to null graphic!")
        }
    }

    private fun removeFeature(id: Long, type: RayFeature.FeatureType) {
        removeFeature(removeGID(id, type))
    }

    private fun removeFeature(gID: Int) {
        // Reads the label id before the mapping is deleted; -1 stands for no label.
        val lGID = gtol[gID, -1]
        gLayer.removeGraphic(gID)
        gLayer.removeGraphic(lGID)
        gtol.delete(gID)
    }

    /**
     * Removes the feature from its type map and from gtof, and returns its graphic id, or -1 when
     * the id or type is unknown.
     */
    private fun removeGID(id: Long, type: RayFeature.FeatureType?): Int {
        var gid = -1
        when (type) {
            RayFeature.FeatureType.POINT -> {
                gid = point2g[id, -1]
                point2g.remove(id)
            }
            RayFeature.FeatureType.POLYLINE -> {
                gid = line2g[id, -1]
                line2g.remove(id)
            }
            RayFeature.FeatureType.POLYGON -> {
                gid = polygon2g[id, -1]
                polygon2g.remove(id)
            }
            else -> {}
        }
        gtof.remove(gid)
        return gid
    }

    private fun getGID(id: Long, type: RayFeature.FeatureType?): Int {
        var gid = -1
        if (type == RayFeature.FeatureType.POLYLINE) {
            gid = line2g[id, -1]
        }
        return gid
    }

    fun zoomIn() {
        binding.simpleMap.zoomin()
    }

    fun zoomOut() {
        binding.simpleMap.zoomout()
    }

    fun addCustomView(view: View) {
        binding.mapCustomViews.addView(view)
    }

    fun addCustomView(view: LinearLayout) {
        binding.layout.addView(view)
    }

}
