/*
 * Displays a map, manages its layers and keeps app features in sync with their drawn graphics,
 * using an older ArcGIS Android map view as the engine. The constructor builds a fixed layer
 * stack: basemap at index 0, raster layers inserted at index 1, shape layers placed just under the
 * two graphics layers, then the feature layer and its label layer on top. Feature coordinates
 * arrive in WGS84 and are projected to Web Mercator before drawing. Graphic ids returned by the
 * feature layer are the shared key linking features, their labels and tap lookups, so add, edit,
 * remove and clear must keep those maps aligned.
 */
package net.ralnetra.mapping.sdk.arc10

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View

import com.esri.android.map.GraphicsLayer
import com.esri.android.map.Layer
import com.esri.android.map.LocationDisplayManager
import com.esri.android.map.RasterLayer
import com.esri.android.map.event.OnPanListener
import com.esri.android.map.event.OnZoomListener
import com.esri.android.map.osm.OpenStreetMapLayer
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.GeometryEngine
import com.esri.core.geometry.Point
import com.esri.core.geometry.Polygon
import com.esri.core.geometry.SpatialReference
import com.esri.core.map.Graphic
import com.esri.core.raster.FileRasterSource
import com.esri.core.symbol.PictureMarkerSymbol
import com.esri.core.symbol.SimpleLineSymbol
import com.esri.core.symbol.Symbol
import com.esri.core.symbol.TextSymbol

import java.io.File

import kotlin.math.cos
import kotlin.math.sin

import net.ralnetra.mapping.databinding.MapView10Binding
import net.ralnetra.mapping.sdk.Basemap
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.Mapping
import net.ralnetra.mapping.sdk.OnShapeFileInit
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.mapping.sdk.features.RayPolyLine

import timber.log.Timber

@SuppressLint("ClickableViewAccessibility", "MissingPermission")
class MainMapView : Mapping {
    /**
     * Kept so clear() can rebuild the default location graphic after wiping the feature layer.
     */
    private val context: Context
    private var pointSymbol: Symbol? = null
    /**
     * Receives raw device fixes from the location display manager; it stays null until
     * setDeviceLocationListener is called, and fixes are dropped until then.
     */
    private var deviceLocation: DeviceLocation? = null
    private var listener: OnFeatureSelected? = null
    private val scaleView: ScaleView
    private val mapUtils: MapUtils
    /**
     * Shape layers keyed by the name their GeoPackageUtils reports; entries are only added in
     * addShapeLayer and their resources are released in dispose().
     */
    private val mShapeLayers: HashMap<String, GeoPackageUtils> = hashMapOf()
    /**
     * Graphic id of the stakeout marker; -1 means no marker is on the map.
     */
    private var stakeoutID = -1
    /**
     * Maps a feature graphic id to the id of its label graphic in gLayerLabel, so edits and
     * removals can reach both graphics.
     */
    private val gtol = SparseIntArray() //graphic to (graphic label)
    /**
     * Reverse lookup from graphic id to feature id and type; onSingleTap uses it to turn hit
     * graphics into feature ids.
     */
    private val graphicToFeature = SparseArray<FeatureHolder>()
    /**
     * Ids are kept in separate maps per type, so a point and a line may share the same feature id
     * without clashing.
     */
    private val point2g = LongSparseArray<Int>() // feature id to gID
    private val line2g = LongSparseArray<Int>() // feature id to gID
    private val polygon2g = LongSparseArray<Int>() // feature id to gID

    private val gLayer: GraphicsLayer
    private val gLayerLabel: GraphicsLayer
    /**
     * Graphic ids of the two fixed markers in gLayer; clear() re-adds them and stores the new ids.
     */
    private var locationGID: Int
    private var tiltGID: Int
    private var stakeoutIcon: Symbol
    private val binding:MapView10Binding
    private var locationDisplay: LocationDisplayManager

    /**
     * Order matters here: the map view is configured and the basemap set before the graphics
     * layers are added, so features and labels draw above every layer added so far. The tilt
     * marker is created and then hidden until updateTiltLocation places it.
     */
    constructor(
        context: Context,
        binding: MapView10Binding,
        basemap: Basemap,
        labelMinScale: Int
    ) {
        this.context = context
        this.binding = binding
        scaleView = ScaleView(binding.mapView, binding.scaleBar, binding.scaleText)
        mapUtils = MapUtils()
        prepareMapView()
        setBasemap(basemap)
        addFixedShapeLayer(context)
        gLayer = mapUtils.createGraphicLayer()
        gLayer.selectionColor = Color.RED
        gLayer.selectionColorWidth = 6
        gLayerLabel = mapUtils.createGraphicLayer()
        // Labels show only between scales 1 and labelMinScale × 10; for example labelMinScale 500
        // gives a min scale of 5000, so labels vanish when zoomed out past 1:5000.
        gLayerLabel.maxScale = 1.0
        gLayerLabel.minScale = labelMinScale.toDouble() * 10
        binding.mapView.addLayer(gLayer)
        binding.mapView.addLayer(gLayerLabel)
        locationGID = gLayer.addGraphic(mapUtils.getDefaultLocationGraphic(context))
        // draw order 11
        tiltGID = gLayer.addGraphic(Graphic(Point(0.0, 0.0), mapUtils.createSimplePointSymbol(Color.RED), 11))
        stakeoutIcon = mapUtils.createSimplePointSymbol(Color.CYAN)
        disableTilt()
        binding.mapView.extent = Envelope(4781532.137, 4836833.876, 7062757.489, 2873825.444)

        locationDisplay = binding.mapView.locationDisplayManager
        // The manager is used only as a location source: its own symbol, pings and accuracy circle
        // are all turned off, and the position is drawn through locationGID.
        locationDisplay.setShowLocation(false)
        locationDisplay.setShowPings(false)
        locationDisplay.isAccuracyCircleOn = false
        locationDisplay.setAllowNetworkLocation(true)

        locationDisplay.setLocationListener(object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Each fix is forwarded only if a DeviceLocation listener has been set.
                deviceLocation?.onLocationChanged(location)
            }

            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        })
    }

    fun setDarkMode(isDarkMode: Boolean){
        binding.darkMode.visibility = if(isDarkMode) View.VISIBLE else View.GONE
    }

    /**
     * Sets zoom limits and the tap handler, and keeps the scale bar in step with zoom and pan
     * gestures.
     */
    private fun prepareMapView() {
        binding.mapView.setMaxScale(1.2)
        binding.mapView.isShowMagnifierOnLongPress = true
        // Taps reach onSingleTap, which reports tapped features to the registered listener.
        binding.mapView.setOnSingleTapListener { x, y -> onSingleTap(x, y) }
        binding.mapView.setOnZoomListener(object : OnZoomListener {
            override fun preAction(v: Float, v1: Float, v2: Double) {
                scaleView.update()
            }

            override fun postAction(v: Float, v1: Float, v2: Double) {
                scaleView.update()
            }
        })
        binding.mapView.setOnPanListener(object : OnPanListener {

            override fun prePointerMove(v: Float, v1: Float, v2: Float, v3: Float) {
                scaleView.update()
            }

            override fun postPointerMove(v: Float, v1: Float, v2: Float, v3: Float) {

            }

            override fun prePointerUp(v: Float, v1: Float, v2: Float, v3: Float) {

            }

            override fun postPointerUp(v: Float, v1: Float, v2: Float, v3: Float) {
                scaleView.update()
            }
        })
    }

    /**
     * Adds the bundled shape file from mapUtils.initShape as a hidden layer, but only if it exists
     * and passes the validity check; otherwise nothing is added.
     */
    private fun addFixedShapeLayer(context: Context) {
        val shapeFile = ShapeFile()

        // create a shapefile feature layer and add to the map
        mapUtils.initShape(context)?.let {
            if (shapeFile.isValidShape(it)) {
                val layer = shapeFile.getFeatureLayer(shapeFile.name, null)
                layer.isVisible = false
                binding.mapView.addLayer(layer)
            }
        }
    }

    /**
     * Does nothing without a listener. The hit test uses a 20 pixel tolerance and returns at most
     * 10 graphics.
     */
    private fun onSingleTap(x: Float, y: Float) {
        listener?.run {
            val res = gLayer.getGraphicIDs(
                x, y, 20, 10
            ) ?: return
            if (res.isEmpty()) return

            val featuresP = ArrayList<Long>()
            val featuresL = ArrayList<Long>()
            val featuresA = ArrayList<Long>()
            res.forEach {

                val feature = graphicToFeature[it]
                if (feature == null) {
                    // The location marker never has a holder, so it is skipped without a warning;
                    // any other unregistered graphic, such as the tilt or stakeout marker or a
                    // circle, logs one.
                    if(it != locationGID)
                        Timber.w("found graphic with null feature holder!!!")
                } else {
                    when (feature.type) {
                        RayFeature.FeatureType.POINT -> {
                            featuresP.add(feature.id)
                        }

                        RayFeature.FeatureType.POLYLINE -> {
                            featuresL.add(feature.id)
                        }

                        RayFeature.FeatureType.POLYGON -> {
                            featuresA.add(feature.id)
                        }

                        else -> {}
                    }
                }
            }
            // The listener is called only when at least one tapped graphic maps to a feature.
            if (featuresP.isEmpty() && featuresL.isEmpty() && featuresA.isEmpty()) return
            listener?.onFeatureSelected(featuresP, featuresL, featuresA)
        }

    }

    /**
     * A null icon keeps the previous symbol. The symbol applies only to point features added
     * afterwards; graphics already drawn keep their old symbol.
     */
    fun setPointsIcon(icon: Drawable?) {
        icon?.let {
            pointSymbol = PictureMarkerSymbol(it)
        }

    }

    fun setBasemap(basemap: Basemap?) {
        // Any other value, including null, installs a hidden OSM layer, so index 0 stays a basemap
        // slot and the next call still replaces the bottom layer rather than some other one.
        val layer = when(basemap){
            Basemap.SATELLITE -> GoogleMapLayer(2)
            Basemap.GOOGLE -> GoogleMapLayer(1)
            Basemap.OSM -> OpenStreetMapLayer()
            else -> OpenStreetMapLayer().apply { isVisible = false }
        }
        binding.mapView.removeLayer(0)
        binding.mapView.addLayer(layer, 0)
    }


    /**
     * Projects the raster to Web Mercator and inserts it at index 1, above the basemap and below
     * the graphics layers. Returns the file name without its extension as the layer name, or null
     * if that name is empty or loading fails.
     */
    fun addRasterLayer(path: String): String? {
        try {

            val rs = FileRasterSource(path)
            rs.project(WebMercator)

            val name = mapUtils.stripExtension(File(path).name)
            if (name.isNullOrEmpty()) return null
            val layer = RasterLayer(rs)
            layer.name = name

            binding.mapView.addLayer(layer, 1)
            return name
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * Lists every raster layer name in draw order; the lookups below match by name and act on the
     * first match.
     */
    fun getRasterLayerNames(): ArrayList<String> {
        val layers: Array<Layer> = binding.mapView.layers
        val out = arrayListOf<String>()
        for (layer in layers) {
            if (layer is RasterLayer) {
                out.add(layer.name)
            }
        }
        return out
    }


    fun setRasterLayerVisible(layerName: String, visible: Boolean) {
        val layers: Array<Layer> = binding.mapView.layers
        for (layer in layers) {
            if (layer is RasterLayer) {
                if (layer.name == layerName) {
                    layer.isVisible = visible
                    return
                }
            }

        }
    }

    fun setAllRasterLayerVisible(visible: Boolean) {
        val layers: Array<Layer> = binding.mapView.layers
        for (layer in layers) {
            if (layer is RasterLayer)
                layer.isVisible = visible
        }
    }

    fun isRasterLayerVisible(layerName: String): Boolean {
        val layers: Array<Layer> = binding.mapView.layers
        for (layer in layers) {
            if (layer is RasterLayer) {
                if (layer.name == layerName) {
                    return layer.isVisible
                }
            }

        }
        return false
    }

    fun zoomToRasterLayer(layerName: String) {
        val layers: Array<Layer> = binding.mapView.layers
        for (layer in layers) {
            if (layer is RasterLayer) {
                if (layer.name == layerName) {
                    binding.mapView.extent = layer.fullExtent
                    return
                }
            }

        }
    }

    /**
     * Draws the circle as a 100-sided polygon around the projected center, with the radius in Web
     * Mercator map units. Each step turns by 2π/100 ≈ 0.0628 rad, and i = 100 lands back on the
     * start point, closing the ring. Returns the graphic id, which removeCircle and zoomToCircle
     * expect. The circle has no feature holder, so taps on it are not reported as features.
     */
    fun addCircle(geoPoint: GeoPoint, radius: Float, color: Int): Int {

        val pb = Polygon()
        val projectedCenter = mapUtils.project(
            geoPoint.x, geoPoint.y,
            UTMZone.WEB_MERCATOR.wkid
        )

        val n = 100 // number of sides
        val theta = Math.PI * 2 / n // theta
        pb.startPath(projectedCenter.x + radius, projectedCenter.y)
        for (i in 1..n) {
            val x = projectedCenter.x + radius * cos(theta * i)
            val y = projectedCenter.y + radius * sin(theta * i)
            pb.lineTo(x, y)
        }
        return gLayer.addGraphic(Graphic(pb, mapUtils.createSimplePolygonSymbol(color)))
    }

    fun removeCircle(gid: Int) {
        gLayer.removeGraphic(gid)
    }

    /**
     * Zooms to the circle's bounding envelope; an unknown id does nothing.
     */
    fun zoomToCircle(gid: Int) {
        val graphic = gLayer.getGraphic(gid)
        graphic?.run {
            val env = Envelope()
            geometry.queryEnvelope(env)
            binding.mapView.extent = env
        }
    }

    override fun setOnFeatureSelectedListener(listener: OnFeatureSelected) {
        this.listener = listener
    }

    override fun zoomIn() {
        binding.mapView.zoomin()
    }

    override fun zoomOut() {
        binding.mapView.zoomout()
    }

    /**
     * Despite its name, gID is the feature id; it is turned into a graphic id through the per-type
     * maps. An unregistered feature looks up -1, finds no graphic and only logs.
     */
    override fun zoomToFeature(gID: Long, type: RayFeature.FeatureType) {
        val g = gLayer.getGraphic(getGID(gID, type))
        if (g != null) {
            val env = Envelope()
            g.geometry.queryEnvelope(env)
            binding.mapView.extent = env
        }else
            Timber.w("request zoom to null graphic!")
    }

    val scale: Double
        get() = binding.mapView.scale

    /**
     * A requested scale of exactly 1.0 is replaced by 1.2, the same limit prepareMapView sets.
     */
    fun setScale(scale: Double) {
        if (scale == 1.0)
            binding.mapView.setMaxScale(1.2)
        else binding.mapView.setMaxScale(scale)
    }

    override fun zoomToPosition(lat: Double, lon: Double) {
        zoomToPosition(lat, lon, 100.0)
    }

    /**
     * Point takes x then y, so lon is passed first; the projected center is zoomed to the given
     * scale, which defaults to 100 in the overload above.
     */
    override fun zoomToPosition(lat: Double, lon: Double, scale: Double) {
        val projectedCenter = GeometryEngine.project(
            Point(lon, lat),
            WGS84, WebMercator
        ) as Point
        binding.mapView.zoomToScale(projectedCenter, scale)
    }

    /**
     * Does nothing until updateCurrentLocation has given the location graphic a valid, non-empty
     * point.
     */
    fun zoomToCurrentLocation(scale: Double) {
        val c = gLayer.getGraphic(locationGID)
        if (c == null) return

        c.geometry.run {
            if (this is Point) {
                if (isValid && !isEmpty) {
                    binding.mapView.zoomToScale(this, scale)
                }
            }
        }
    }

    /**
     * The fix is projected to Web Mercator and only the location graphic's geometry changes; its
     * symbol stays.
     */
    override fun updateCurrentLocation(location: GeoPoint) {
        val projectedPoint = mapUtils.project(
            location.x,
            location.y,
            UTMZone.WEB_MERCATOR.wkid
        )
        gLayer.updateGraphic(locationGID, Point(projectedPoint.x, projectedPoint.y))
    }

    override fun setCurrentLocationIcon(icon: Drawable) {
        val symbol = PictureMarkerSymbol(icon)
        // Offsets the marker by half its height, so the icon is drawn shifted from its center
        // relative to the location point; the stakeout icon uses the same offset.
        symbol.offsetY = (symbol.height / 2).toFloat()
        gLayer.updateGraphic(locationGID, symbol)
    }

    override fun setCurrentLocationVisibility(opacity: Float) {
    }

    override fun setStakeoutIcon(drawable: Drawable) {
        val symbol = PictureMarkerSymbol(drawable)
        symbol.offsetY = (symbol.height / 2).toFloat()
        // Only stakeout markers placed later use the new symbol.
        stakeoutIcon = symbol
    }

    override fun removeStakeoutIcon() {
        gLayer.removeGraphic(stakeoutID)
        stakeoutID = -1
    }

    /**
     * Removes any earlier marker first, so at most one stakeout graphic exists at a time.
     */
    override fun setStakeoutLocation(dest: GeoPoint) {
        removeStakeoutIcon()
        val projectedPoint = mapUtils.project(dest.x, dest.y, UTMZone.WEB_MERCATOR.wkid)
        stakeoutID = gLayer.addGraphic(
            Graphic(
                Point(projectedPoint.x, projectedPoint.y),
                stakeoutIcon
            )
        )
    }

    /**
     * Validates the shape file, converts it through GeoPackageUtils and reports the outcome
     * through shapeFileHandler.onFinished in every path. On failure the shape file is disposed and
     * null is returned.
     */
    override fun addShapeLayer(path: String, shapeFileHandler: OnShapeFileInit): String? {
        val shapeFile = ShapeFile()
        if (!shapeFile.isValidShape(path)) {
            Timber.w("Invalid shape file for import!!!")
            shapeFileHandler.onFinished(false)
            return null
        }
        val mContext = binding.mapView.context

        val geoPackageUtils = GeoPackageUtils(shapeFile, mContext)
        if (!geoPackageUtils.init(mContext, shapeFileHandler)) {
            shapeFile.dispose()
            Timber.w("Could not init shape layer!!!")
            shapeFileHandler.onFinished(false)
            return null
        }
        val layer = geoPackageUtils.featureLayer
        if (layer == null) {
            shapeFile.dispose()
            Timber.w("GeoUtils.getFeatureLayer is null!!!")
            shapeFileHandler.onFinished(false)
            geoPackageUtils.cleanFiles()
            return null
        }
        Timber.w("Shape layer ${layer.name} added.")
        shapeFileHandler.onFinished(true)
        geoPackageUtils.name?.let {
            mShapeLayers[it] = geoPackageUtils
        }

        // Inserting at size - 2 puts the layer just below the last two layers, which are gLayer
        // and gLayerLabel; with basemap, fixed shape and both graphics layers present, size 4
        // gives index 2.
        binding.mapView.addLayer(layer, binding.mapView.layers.size - 2)
        return geoPackageUtils.name

    }


    override fun setShapeLayerVisible(name: String, visible: Boolean) {
        val geoPackage = mShapeLayers[name] ?: return
        if (mShapeLayers.containsKey(name))
            geoPackage.featureLayer?.isVisible = visible
    }

    fun setAllShapeLayerVisible(visible: Boolean) {
        for (gp in mShapeLayers.values) {
            for (gp2 in mShapeLayers.values) {
                gp2.featureLayer?.isVisible = visible
            }
        }
    }

    /**
     * A shape layer whose feature layer is null sets a null extent.
     */
    override fun zoomToShapeLayer(layer: String) {
        val geoPackage = mShapeLayers[layer] ?: return
        if (mShapeLayers.containsKey(layer))
            binding.mapView.extent = geoPackage.featureLayer?.fullExtent
    }

    override fun getAllShapeLayers(): MutableIterable<String> {
        return mShapeLayers.keys
    }

    override fun isShapeLayerVisible(layerKey: String): Boolean {
        val geoPackage = mShapeLayers[layerKey] ?: return false
        if (mShapeLayers.containsKey(layerKey))
            return geoPackage.featureLayer?.isVisible ?: false
        return false
    }

    override fun addCustomView(view: View) {
        binding.mapCustomViews.addView(view)
    }

    fun addCustomViewTop(view: View){
        binding.mapCustomViewsTop.addView(view)
    }

    override fun destroy() {

    }

    /**
     * Returns -1 if no geometry can be built. The projected geometry is used twice: once with the
     * type symbol in gLayer and once with a text symbol in gLayerLabel, linked through gtol.
     * Polyline labels get a 16-pixel x/y offset so they do not sit on the line.
     */
    override fun addFeature(feature: RayFeature): Int {
        val geometry =
            mapUtils.createGeometry(feature) ?: return -1
        val gg = GeometryEngine.project(
            geometry,
            WGS84,
            WebMercator
        )
        val holder = FeatureHolder(feature.getId(), feature.getType())
        val labelSym = mapUtils.createSimpleTextSymbol(feature.getLabel())
        val sym = when(feature.getType()){
            RayFeature.FeatureType.POINT -> pointSymbol ?: mapUtils.createSimplePointSymbol(Color.RED)
            RayFeature.FeatureType.POLYLINE -> {
                labelSym.offsetY = 16f
                labelSym.offsetX = 16f
                mapUtils.createSimpleLineSymbol(Color.rgb(255, 50, 50))
            }

            RayFeature.FeatureType.POLYGON -> mapUtils.createSimplePolygonSymbol(Color.rgb(25, 220, 25))
        }
        val gid = gLayer.addGraphic(Graphic(gg, sym)) // add symbol
        val labelGID = gLayerLabel.addGraphic(Graphic(gg, labelSym)) // add label
        gtol.put(gid, labelGID)
        // The feature keeps its graphic id, and addGraphic registers it for tap and id lookups.
        feature.setGraphicID(gid)
        addGraphic(gid, holder)
        return gid
    }

    /**
     * Draws a dashed orange line whose label is rotated to the line's angle from MathUtils and
     * centered above the line. The cast requires a RayPolyLine and throws for any other feature
     * type. It registers through the same maps as addFeature, so removeFeature works on it.
     */
    fun addTempLineFeature(feature: RayFeature): Int {
        val geometry =
            mapUtils.createGeometry(feature) ?: return -1
        val gg = GeometryEngine.project(
            geometry,
            WGS84,
            WebMercator
        )
        val holder = FeatureHolder(feature.getId(), feature.getType())

        val sym = mapUtils.createSimpleLineSymbol(Color.rgb(255, 160, 50))
        sym.setStyle(SimpleLineSymbol.STYLE.DASHDOT)
        sym.setWidth(3.5f)

        val listP = (feature as RayPolyLine).positionList
        val gid = gLayer.addGraphic(Graphic(gg, sym)) // add symbol
        val lineAngle = MathUtils.calculateLabelAngleForLine(listP)
        val labelSymbol: TextSymbol = mapUtils.createSimpleTextSymbol(feature.getLabel())
        labelSymbol.setAngle(lineAngle)
        labelSymbol.setHorizontalAlignment(TextSymbol.HorizontalAlignment.CENTER)
        labelSymbol.setVerticalAlignment(TextSymbol.VerticalAlignment.BOTTOM)
        val labelGID = gLayerLabel.addGraphic(Graphic(gg, labelSymbol)) // add label
        gtol.put(gid, labelGID)
        feature.setGraphicID(gid)
        addGraphic(gid, holder)
        return gid
    }

    /**
     * A holder with a null type is registered nowhere, not even in graphicToFeature.
     */
    private fun addGraphic(gid: Int, holder: FeatureHolder) {
        when (holder.type) {
            RayFeature.FeatureType.POINT -> {
                point2g.put(holder.id, gid)
            }

            RayFeature.FeatureType.POLYLINE -> {
                line2g.put(holder.id, gid)
            }

            RayFeature.FeatureType.POLYGON -> {
                polygon2g.put(holder.id, gid)
            }

            else -> return
        }
        graphicToFeature.put(gid, holder)
    }

    /**
     * Returns -1 when the id is not registered for that type or the type is null.
     */
    private fun getGID(id: Long, type: RayFeature.FeatureType?): Int {
        when (type) {
            RayFeature.FeatureType.POINT -> {
                return point2g[id, -1]
            }

            RayFeature.FeatureType.POLYLINE -> {
                return line2g[id, -1]
            }

            RayFeature.FeatureType.POLYGON -> {
                return polygon2g[id, -1]
            }

            else -> return -1
        }
    }

    /**
     * Unregisters the feature from its type map and from graphicToFeature, and returns the graphic
     * id it had, or -1.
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
        graphicToFeature.remove(gid)
        return gid
    }

    /**
     * Only features registered by addFeature or addTempLineFeature can be edited. The new geometry
     * replaces both the feature graphic and its label graphic, then the label gets a fresh default
     * text symbol; this drops the offsets and angle set when it was added.
     */
    override fun editFeature(editedFeature: RayFeature) {

        val gid = getGID(
            editedFeature.getId(),
            editedFeature.getType()
        )

        if (gid < 0) {
            Timber.w("Invalid feature want to update! add feature at first. name:" + editedFeature.getLabel())
            return
        }
        val g = GeometryEngine.project(mapUtils.createGeometry(editedFeature) , WGS84, WebMercator)
        gLayer.updateGraphic(gid, g)
        gLayerLabel.updateGraphic(gtol[gid, -1], g)
        gLayerLabel.updateGraphic(
            gtol[gid, -1],
            mapUtils.createSimpleTextSymbol(editedFeature.getLabel())
        )
    }


    override fun removeFeature(id: Long, type: RayFeature.FeatureType) {
        removeFeature(removeGID(id, type))
    }

    override fun removeFeature(feature: RayFeature) {
        removeFeature(removeGID(feature.getId(), feature.getType()))
    }

    /**
     * Removes the feature graphic, then its label through gtol, and finally drops the gtol entry.
     */
    private fun removeFeature(gID: Int) {
        val gLabel = gtol.get(gID, -1)
        gLayer.removeGraphic(gID)
        gLayerLabel.removeGraphic(gLabel)
        gtol.delete(gID)
    }

    /**
     * pause/resume keep location updates registered but paused, while stop/start stop and restart
     * the location display entirely.
     */
    override fun pause() {
        binding.mapView.pause()
        locationDisplay.pause()
    }

    override fun resume() {
        binding.mapView.unpause()
        locationDisplay.resume()
    }

    /**
     * Shape layer resources are released before the map view is recycled; the view should not be
     * used after this.
     */
    override fun dispose() {
        for (entry in mShapeLayers) {
            entry.value.dispose()
        }
        binding.mapView.recycle()
    }

    /**
     * removeAll also wipes the location and tilt markers, so they are re-created here with new ids
     * and the tilt marker is hidden again. Features must be added again after a clear.
     */
    override fun clear() {
        gLayer.removeAll()
        gLayerLabel.removeAll()
        graphicToFeature.clear()
        point2g.clear()
        line2g.clear()
        polygon2g.clear()
        locationGID = gLayer.addGraphic(mapUtils.getDefaultLocationGraphic(context))
        tiltGID = gLayer.addGraphic(Graphic(Point(0.0, 0.0), mapUtils.createSimplePointSymbol(Color.RED)))
        disableTilt()
    }

    override fun stop() {
        binding.mapView.pause()
        locationDisplay.stop()
    }

    override fun start() {
        binding.mapView.unpause()
        locationDisplay.start()
    }

    override fun setDeviceLocationListener(location: DeviceLocation?) {
        deviceLocation = location
    }

    /**
     * Places the tilt marker at the projected lon/lat and makes it visible.
     */
    fun updateTiltLocation(lon: Double, lat: Double) {
        // Only x and y of the projection result are used.
        val (x, y) = mapUtils.project(
            lon, lat,
            UTMZone.WEB_MERCATOR.wkid
        )
        gLayer.updateGraphic(tiltGID, Point(x, y))
        gLayer.setGraphicVisible(tiltGID, true)
    }

    fun disableTilt() {
        gLayer.setGraphicVisible(tiltGID, false)
    }

    /**
     * Uses the same ×10 rule as the constructor.
     */
    fun setLabelMinScale(scale: Int) {
        gLayerLabel.maxScale = 1.0
        gLayerLabel.minScale = scale.toDouble() * 10.0
    }

    /**
     * Looks the id up as a point feature id; the matching graphic's selection state is set, drawn
     * in the red, width-6 selection style set on gLayer.
     */
    fun setSelectedFeature(gId:Int, isSelected:Boolean){
        val graphicID = getGID(gId.toLong(), RayFeature.FeatureType.POINT)
        gLayer.setSelectedGraphics(intArrayOf(graphicID), isSelected);
    }

    fun resetSelectedFeatures(){
        gLayer.clearSelection();
    }


    /**
     * Identifies the feature behind a graphic; a null type means the graphic is not registered in
     * any map.
     */
    class FeatureHolder(var id: Long, var type: RayFeature.FeatureType?)

    companion object {
        /**
         * Spatial references shared by every projection from feature coordinates (WGS84) to map
         * coordinates (Web Mercator).
         */
        val WGS84 = SpatialReference.create(UTMZone.WGS84.wkid)
        val WebMercator = SpatialReference.create(UTMZone.WEB_MERCATOR.wkid)
    }
}
