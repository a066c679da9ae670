/*
 * Builds and drives the survey map. On construction it reads display settings from Prefs, creates
 * a MainMapView from the binding with the stored basemap, adds the floating buttons, registers
 * itself for position updates, and loads shape and raster files when those settings are on. Stored
 * points and multipoints become RayPoint, RayPolyLine and RayPolygon features, either in bulk on a
 * worker thread in loadData or one at a time through addPoint and addMultiPoint. Edits and deletes
 * are passed to the map view by feature id. Position updates move and restyle the location marker
 * and, while tracking is on, recentre the map. Stakeout circles and temporary segment lines are
 * tracked through the ids and lists this class keeps, and the most recently built manager is
 * published through the companion object.
 */
package net.ralnetra.raysurvey.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable

import java.io.IOException

import net.obnevik.ui.CustomDialog
import net.ralnetra.mapping.MapFabButton
import net.ralnetra.mapping.MapFabMenu
import net.ralnetra.mapping.databinding.MapView10Binding
import net.ralnetra.mapping.sdk.Basemap
import net.ralnetra.mapping.sdk.OnShapeFileInit
import net.ralnetra.mapping.sdk.arc10.MainMapView
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.mapping.sdk.features.RayFeature
import net.ralnetra.mapping.sdk.features.RayPoint
import net.ralnetra.mapping.sdk.features.RayPolyLine
import net.ralnetra.mapping.sdk.features.RayPolygon
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.location.IroPositionManager
import net.ralnetra.raysurvey.manager.location.OnIroPositionUpdated
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.quickcode.QuickCodeUtil
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.toFloatOrZero
import net.ralnetra.raysurvey.utils.toIntOrZero

import timber.log.Timber

/**
 * The function parameters are callbacks run by the buttons and dialogs. mapFunctions receives
 * feature selections only while identify is enabled. storage supplies the project points,
 * multipoints and spatial reference used to build geometry and measure lengths.
 */
class MapManager(
    binding: MapView10Binding,
    val mContext: Context,
    mapFunctions: OnFeatureSelected,
    private val storage: StorageManager,
    private val iroPositionManager: IroPositionManager,
    val showSetting: () -> Unit,
    val showToolBox: () -> Unit,
    val onAntennaHeightChange: () -> Unit,
    val showMapSetting: () -> Unit,
    val onTakePhoto: (Long, Boolean) -> Unit,
    val onMultipointDetails: (Long) -> Unit
) : OnIroPositionUpdated {
    /**
     * Assigned in prepare, which init runs before the buttons, the listener registration and the
     * layer loads, so every later call can use it.
     */
    lateinit var mainMapView: MainMapView
    /**
     * Kept as a field so onIroPositionUpdated can set it to half alpha while the position is old
     * and back to full alpha when it is fresh.
     */
    private var mZoomToIroBtn: MapFabButton? = null
    private var toolsBtn: MapFabButton? = null
    private var antHeightBtn: MapFabButton? = null
    private var fabMenu: MapFabMenu? = null
    /**
     * Flipped by the tracking button; while true, updateTrackingPos recentres the map on every
     * position update.
     */
    private var isTracking = false
    private var addAll = false
    var isShowCompass = false

    private val listener: OnFeatureSelected =
        mapFunctions

    /**
     * Ids returned by mainMapView.addCircle, -1 until circles are first drawn and overwritten on
     * each redraw, so removal and zoom only reach the latest set.
     */
    private var stakeoutDestinationCircle50CmId = -1
    private var stakeoutDestinationCircle20CmId = -1
    private var stakeoutDestinationCircle5CmId = -1

    /**
     * When false, map taps on features are still received but are not forwarded to listener.
     */
    private var isIdentifyEnabled = true

    /**
     * posIconFade is shown for positions isPositionOld reports as stale and posIcon otherwise; if
     * a resource yields null, the marker icon is simply left as it was.
     */
    private val posIconFade =
        ResourcesCompat.getDrawable(
            mContext.resources,
            R.drawable.ic_ray_iro_fade,
            null
        )
    private val posIcon =
        ResourcesCompat.getDrawable(
            mContext.resources,
            R.drawable.ic_ray_iro,
            null
        )

    /**
     * When false, onIroPositionUpdated returns at once, so the marker, the button alpha and
     * tracking all stop following the receiver.
     */
    private var isEnableGpsUpdater = true
    /**
     * Segment polylines built by drawTempLine; each entry is removed from the map before the next
     * draw and by clearTempLine.
     */
    private val tempLines = mutableListOf<RayPolyLine>()
    /**
     * Layer switches checked only when a feature is first added, so changing them affects later
     * additions and leaves features already on the map in place.
     */
    private var drawPoint = true
    private var drawLine = true
    private var drawArea = true
    /**
     * pointLabel picks a field in getPointLabel, while lineAreaLabel only separates "none" from
     * showing the name.
     */
    private var pointLabel = "name"
    private var lineAreaLabel = "name"

    /**
     * Read once at construction; init uses them to decide whether stored shape and raster files
     * are loaded.
     */
    private var loadShapeFiles = Prefs.getBoolean("LOAD_SHAPE_FILES", true)
    private var loadRasterFiles = Prefs.getBoolean("LOAD_RASTER_FILES", true)

    // icon size of the current position marker, chosen by the size level in settings
    private var deviceIconSize = when (Prefs.getString("KEY_IRO_ICON_SIZE", "3").toIntOrNull() ?: 3) {
        // Level "2" gives 60 px, while a value that does not parse falls back to 3 and so gives 70
        // px, the same as level 3.
        1 -> 50
        2 -> 60
        4 -> 80
        5 -> 90
        else -> 70
    }
    /**
     * Scale passed to zoomToCurrentLocation by the my-location button, replaced in setMapSettings
     * and setZoomToScale.
     */
    private var zoomToScale = 200.0f

    companion object {
        /**
         * The getter is renamed because its default JVM name, getInstance(), would clash with the
         * explicit getInstance function below; the value is the manager most recently set up by
         * init.
         */
        @get:JvmName("instance")
        var instance: MapManager? = null
        fun getInstance() = instance
    }

    /**
     * Worker started by loadData; clearMap interrupts it and joins it before clearing the map.
     */
    private var loadThread: Thread? = null

    /**
     * Read from Prefs on each access, and used only when prepare builds the MainMapView.
     */
    private val labelViewScale: Int
        get() = Prefs.getString(
                "KEY_LABEL_ZOOM_TO_SCALE_T_LEVEL", "500"
            ).toIntOrZero()

    /**
     * Must be the name of a Basemap constant, because Basemap.valueOf in prepare throws
     * IllegalArgumentException for any other string.
     */
    private val baseMap: String
        get() = Prefs.getString(
            "BASEMAP_KEY",
            Basemap.GOOGLE.name
        )

    /**
     * setMapSettings runs first so label and draw flags are set before any feature is added, and
     * prepare must create mainMapView before buttons are attached to it or layers are loaded into
     * it.
     */
    init {
        setMapSettings()
        prepare(binding) //initialize map
        instance = this

        setupCustomUiControls(mContext)

        // From here on onIroPositionUpdated may be called, and it relies on mainMapView and
        // mZoomToIroBtn, both set above.
        this.iroPositionManager.addUpdateListener(this)
        // The list returned here is consumed by addAllShapeLayers, which removes one path per
        // step.
        if (loadShapeFiles) addAllShapeLayers(FileUtil.allShapeLayerFiles())
        if (loadRasterFiles) addAllRasterLayers(FileUtil.getAllRasterFiles())
    }

    /**
     * Copies persisted settings into the fields, using the same defaults as the field
     * initialisers.
     */
    private fun setMapSettings() {
        pointLabel =
            Prefs.getString("LABEL_KEY", "name")
        lineAreaLabel =
            Prefs.getString("LABEL_LINE_AREA_KEY", "name")
        zoomToScale =
            Prefs.getString(
                "ZOOM_TO_SCALE_T_LEVEL", "200"
            ).toFloatOrZero()
        drawPoint = Prefs.getBoolean("KEY_POINT_LAYER", true)
        drawLine = Prefs.getBoolean("KEY_LINE_LAYER", true)
        drawArea = Prefs.getBoolean("KEY_AREA_LAYER", true)
    }

    //initialize the map and layers
    private fun prepare(binding: MapView10Binding) {
        // If a view already exists, it is cleared and destroyed before a new one replaces it, so
        // none of its features carry over.
        if (this::mainMapView.isInitialized) {
            mainMapView.clear()
            mainMapView.destroy()
        }
        mainMapView = MainMapView(
            mContext, binding, Basemap.valueOf(baseMap), labelViewScale
        )
        // Wraps the caller's listener so setIdentifyEnabled can silence selections without
        // unregistering from the map view.
        mainMapView.setOnFeatureSelectedListener(object : OnFeatureSelected {
            override fun onFeatureSelected(
                points: ArrayList<Long>,
                polyline: ArrayList<Long>,
                polygons: ArrayList<Long>
            ) {
                if (isIdentifyEnabled) listener.onFeatureSelected(points, polyline, polygons)
            }
        })

        // Each read of icon reopens point.png from assets, so this sets the default point symbol.
        mainMapView.setPointsIcon(icon)
        //prepare stakeout destination icon
        ResourcesCompat.getDrawable(mContext.resources, R.drawable.ic_stakeout, null)?.let {
            mainMapView.setStakeoutIcon(it)
        }
    }

    /**
     * On IOException the error is logged and null goes to resize, which then returns null on every
     * API level.
     */
    private val icon: Drawable?
        get() {
            //prepare point icon
            var pointIcon: Drawable? = null
            try {
                pointIcon = mContext.assets.open("point.png").use { Drawable.createFromStream(it, null) }
            } catch (ex: IOException) {
                Timber.e(ex)
            }
            return resize(pointIcon)
        }

    /**
     * Only on API 28 is the drawable rescaled to the map_symbol_width by map_symbol_height
     * dimensions; on other versions it is returned unchanged, and a null image gives null either
     * way.
     */
    private fun resize(image: Drawable?): Drawable? {
        if (Build.VERSION.SDK_INT != 28) return image

        // on API 28 the point icon is scaled to the map symbol size

        val pointIconHeight = mContext.resources.getDimensionPixelSize(R.dimen.map_symbol_height)
        val pointIconWidth = mContext.resources.getDimensionPixelSize(R.dimen.map_symbol_width)

        image?.let {
            val bitmap = (it as BitmapDrawable).bitmap ?: return null
            // The false argument turns off bilinear filtering, so pixels are scaled
            // nearest-neighbour.
            val bitmapResized = Bitmap.createScaledBitmap(
                bitmap,
                pointIconWidth,
                pointIconHeight,
                false
            )
            return BitmapDrawable(mContext.resources, bitmapResized)
        }
        return null
    }

    // method for adding all raster files at the same time into the map
    private fun addAllRasterLayers(files: List<String>) {
        // An empty list returns before any dialog is created.
        if (files.isEmpty()) return

        val dialog = CustomProgressDialog(mContext)
        // Every file is added inside one dialog run; a null layer from addRasterLayer is only
        // logged, and the remaining paths are still tried.
        dialog.setRun {
            files.forEach {
                Timber.d("prepare for add raster file, path:%s", it)
                val layer = mainMapView.addRasterLayer(it)
                if (layer == null) Timber.w("Could not add raster layer, path:%s", it)
                else Timber.i("Raster file added successfully.")
            }
        }
        dialog.setMax(files.size)
        dialog.start()
    }

    // method for adding all shapefiles into the map, one after another
    fun addAllShapeLayers(files: ArrayList<String>) {
        addAll = true
        if (files.isEmpty()) return
        // removeAt(0) changes the list passed in, and that is how each recursive call moves on to
        // the next file.
        val file = files.removeAt(0)

        Timber.d("Prepare for add shape file, path:%s", file)

        val dialog = CustomProgressDialog(mContext)
        dialog.setRun {
            val layer = mainMapView.addShapeLayer(file, object : OnShapeFileInit {
                // Sends an Int and then a String; the listener below sets the bar maximum to the
                // feature count and shows the shape name.
                override fun onStart(numberOfFeatures: Long, shapeName: String) {
                    dialog.update(numberOfFeatures.toInt(), false)
                    dialog.update(shapeName, false)
                }

                // Per-feature updates carry null, which the listener below ignores.
                override fun onFeatureInitialized() {
                    dialog.update(null, true)
                }

                override fun onInvalidFeatureReceived() {
                    dialog.update(null, true)
                }

                // This Boolean is what closes this file's dialog and starts the next file.
                override fun onFinished(isSuccess: Boolean) {
                    dialog.update(isSuccess, false)
                    if (isSuccess) Timber.i("Shape file added successfully.")
                }

            })
            if (layer == null) Timber.w("Could not add shape layer, path:%s", file)
        }

        dialog.setOnUpdateListener(object : CustomProgressDialog.OnUpdateListener {
            override fun onUpdate(passObject: Any?) {
                if (passObject == null) return
                // Dispatches on the runtime type of the value. For example, onStart(1200, "roads")
                // first sets the maximum to 1200, then shows prepare_shape formatted with "roads"
                // and resets the bar.
                when (passObject) {
                    is Int -> {
                        dialog.setMax(passObject)
                    }
                    is String -> {
                        dialog.setMessage(
                            mContext.getString(
                                R.string.prepare_shape,
                                passObject
                            )
                        )
                        dialog.resetProgressBar()
                    }
                    is Boolean -> {
                        dialog.dismiss()
                        if (!passObject) {
                            AlertDialog.show(mContext,
                                R.string.error,
                                mContext.getString(R.string.unsuported_shape_file).run {
                                    String.format(this, file)
                                },
                                CustomDialog.DialogMode.ALERT)
                        }
                        addAllShapeLayers(files)
                    }
                    else -> Timber.w("unknown object: %s", passObject)
                }
            }
        })

        // Starting maximum of 100 until onStart replaces it with the feature count.
        dialog.setMax(100)
        dialog.start()

    }

    //setup custom map controls
    private fun setupCustomUiControls(context: Context) {

        // Search, tracking, zoom in, zoom out and my-location go into the collapsible fab menu.
        // Tools, settings, antenna height and the menu itself are added as custom views, and the
        // layer button goes in the top area.
        val mDataMapFabBtn = MapFabButton(context)
        val mZoomOutFab = MapFabButton(context)
        val mZoomInFab = MapFabButton(context)
        val mSearchFab = MapFabButton(context)
        val mTrackMapFab = MapFabButton(context)
        mZoomToIroBtn = MapFabButton(context)
        mZoomToIroBtn!!.setImageResource(R.drawable.ic_my_location)
        mZoomToIroBtn!!.setColorResId(R.color.fab_color)
        // Zooms only when both coordinates are non-zero, so 0.0 is treated as having no fix; with
        // y = 0.0 and any x, nothing happens.
        mZoomToIroBtn!!.setOnClickListener {
            iroPositionManager.latLon.let {
                if (it.y != 0.0 && it.x != 0.0) {
                    mainMapView.zoomToCurrentLocation(zoomToScale.toDouble())
                }
            }
        }
        mZoomOutFab.setImageResource(R.drawable.ic_zoom_out)
        mZoomOutFab.setColorResId(R.color.fab_color)
        mZoomOutFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mainMapView.zoomOut()
            }
        })
        mZoomInFab.setImageResource(R.drawable.ic_zoom_in)
        mZoomInFab.setColorResId(R.color.fab_color)
        mZoomInFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mainMapView.zoomIn()
            }
        })
        mSearchFab.setImageResource(R.drawable.ic_search)
        mSearchFab.setColorResId(R.color.fab_color)
        mSearchFab.setOnClickListener {
            // A new helper is built on each tap and given this manager, the storage and the photo
            // callback.
            ShowSelectionFeaturesHelper(this@MapManager).showSearchDialog(
                context,
                storage,
                onTakePhoto
            )
        }
        mDataMapFabBtn.setImageResource(R.drawable.ic_layer)
        mDataMapFabBtn.setColorResId(R.color.fab_color)
        mDataMapFabBtn.setOnClickListener { showMapSetting() }
        mTrackMapFab.setImageResource(R.drawable.ic_track_changes)
        // Starts at half alpha to show that tracking is off; each tap flips isTracking and sets
        // alpha to 1 for on and 0.5 for off.
        mTrackMapFab.setAlpha(0.5f)
        mTrackMapFab.setColorResId(R.color.fab_color)
        mTrackMapFab.setOnClickListener {
            if (isTracking) {
                isTracking = false
                mTrackMapFab.setAlpha(0.5f)
            } else {
                isTracking = true
                mTrackMapFab.setAlpha(1f)
            }
        }


        val mapFabMenu = MapFabMenu(context)
        fabMenu = mapFabMenu
        mapFabMenu.setColorResId(R.color.fab_color)
        mapFabMenu.addFab(mSearchFab)
        mapFabMenu.addFab(mTrackMapFab)
        mapFabMenu.addFab(mZoomInFab)
        mapFabMenu.addFab(mZoomOutFab)
        mapFabMenu.addFab(mZoomToIroBtn!!)
        antHeightBtn = MapFabButton(context)
        antHeightBtn?.setImageResource(R.drawable.ic_ant_height_map)
        antHeightBtn?.setColorResId(R.color.fab_color)
        antHeightBtn?.setOnClickListener {
            AntHeightManager.showDialog(context, onAntennaHeightChange)
        }

        val settingBtn = MapFabButton(context)
        settingBtn.setImageResource(R.drawable.ic_round_settings)
        settingBtn.setColorResId(R.color.fab_color)
        settingBtn.setOnClickListener { showSetting() }

        toolsBtn = MapFabButton(context)
        toolsBtn?.setImageResource(R.drawable.ic_ruler_white)
        toolsBtn?.setColorResId(R.color.fab_color)
        toolsBtn?.setOnClickListener { showToolBox() }

        mainMapView.addCustomView(toolsBtn!!.view)
        mainMapView.addCustomView(settingBtn.view)
        mainMapView.addCustomView(antHeightBtn!!.view)
        mainMapView.addCustomView(mapFabMenu.view)
        mainMapView.addCustomViewTop(mDataMapFabBtn.view)
    }

    fun setVisibilityOfCadTools(visible: Boolean) {
        // GONE removes the button from layout so it takes no space while hidden.
        toolsBtn?.view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Runs on a new thread. For each point the view-wide point icon is set, using the quick code
     * icon when its color is non-empty and the default otherwise, and then addPoint draws it. All
     * multipoints follow, and finish(true) is called on the worker thread, not the main thread.
     */
    fun loadData(
        context: Context,
        points: List<ModelPoint>,
        multiPoints: List<ModelMultipoint>,
        finish: (Boolean) -> Unit
    ) {
        loadThread = Thread {
            // draw all the points
            if (points.isNotEmpty()) {
                for (point in points) {
                    // Checked before each item, so clearMap's interrupt stops the loop at the next
                    // point or multipoint, and finish is then never called.
                    if (loadThread?.isInterrupted == true) return@Thread
                    val quickCode = point.quickCode
                    if (quickCode != null && !quickCode.color.isNullOrEmpty()) {
                        //set icon to marker
                        setPointsIcon(QuickCodeUtil.loadIcon(quickCode, context))
                    } else setPointsIcon(null)
                    addPoint(point)
                }
            }
            Timber.d("number of multipoint is: ${multiPoints.size}")
            for (multipoint in multiPoints) {
                if (loadThread?.isInterrupted == true) return@Thread
                addMultiPoint(multipoint)
            }
            finish(true)
        }
        loadThread?.start()
    }

    // move map to the given position
    fun zoomToLatLon(latLon: GeoPoint?) {
        // A null position leaves the view as it is; y is passed as latitude and x as longitude.
        latLon?.let {
            mainMapView.zoomToPosition(it.y, it.x)
        }

    }

    //zoom to polyline and draw its segments with their lengths
    fun zoomToPolyline(id: Long) {
        mainMapView.zoomToFeature(id, RayFeature.FeatureType.POLYLINE)
        // If the multipoint or its pointIDs is missing, only the zoom happens, with no segments
        // and no details callback.
        storage.project.getMultipointById(id)?.pointIDs?.let { pointIDs ->
            drawTempLine(
                storage.project.getPointsByIds(
                    pointIDs,
                    true
                )
            )
            onMultipointDetails(id)
        }
    }

    //zoom to polygon and draw its closed segments with their lengths
    fun zoomToPolygon(id: Long) {
        mainMapView.zoomToFeature(id, RayFeature.FeatureType.POLYGON)
        storage.project.getMultipointById(id)?.pointIDs?.let { pointIDs ->
            val points = storage.project.getPointsByIds(
                pointIDs,
                true
            )
            // The first point is appended again to close the ring, so vertices A, B, C become A,
            // B, C, A and are drawn as three labelled segments. An empty list skips drawing and
            // the details callback.
            points.firstOrNull()?.let {
                points.add(it)
                drawTempLine(points)
                onMultipointDetails(id)
            }
        }
    }

    fun deletePoint(id: Long) {
        mainMapView.removeFeature(id, RayFeature.FeatureType.POINT)
    }

    fun deletePolyline(id: Long) {
        mainMapView.removeFeature(id, RayFeature.FeatureType.POLYLINE)
    }

    fun deletePolygon(id: Long) {
        mainMapView.removeFeature(id, RayFeature.FeatureType.POLYGON)
    }

    fun drawStakeoutDestinationCircles(dest: GeoPoint) {
        // Earlier circles are removed first so only one set is on the map. Red, blue and green
        // circles of radius 0.5, 0.2 and 0.05 are centred on dest, and their ids are kept for
        // removal and zoom.
        removeStakeoutDestinationCircles()
        stakeoutDestinationCircle50CmId = mainMapView.addCircle(dest, 0.5f, Color.RED)
        stakeoutDestinationCircle20CmId = mainMapView.addCircle(dest, 0.2f, Color.BLUE)
        stakeoutDestinationCircle5CmId = mainMapView.addCircle(dest, 0.05f, Color.GREEN)
    }

    fun drawStakeoutDestination(dest: GeoPoint) {
        mainMapView.setStakeoutLocation(dest)
    }

    fun removeStakeoutDestinationCircles() {
        // Removes the circles by the ids saved in drawStakeoutDestinationCircles.
        mainMapView.removeCircle(stakeoutDestinationCircle50CmId)
        mainMapView.removeCircle(stakeoutDestinationCircle20CmId)
        mainMapView.removeCircle(stakeoutDestinationCircle5CmId)
    }

    fun removeStakeoutDestination() {
        mainMapView.removeStakeoutIcon()
    }

    fun zoomToStakeoutDestinationCircles() {
        // Zooms to the 0.5 circle, which contains the two smaller ones.
        mainMapView.zoomToCircle(stakeoutDestinationCircle50CmId)
    }

    override fun onIroPositionUpdated() {
        // Each update moves the marker, applies tracking and swaps the icon: stale positions get
        // the faded icon and a half-transparent my-location button, and fresh ones get the normal
        // icon at full alpha. The drawable is drawn to a square bitmap deviceIconSize wide on
        // every update, for example 70 by 70 px at the default level 3.
        if (!isEnableGpsUpdater) return
        val latLon = iroPositionManager.latLon
        val isOld = iroPositionManager.isPositionOld()

        mainMapView.updateCurrentLocation(latLon)
        updateTrackingPos(latLon.y, latLon.x)

        if (isOld) {
            posIconFade?.let {
                mainMapView.setCurrentLocationIcon(
                    DrawableCompat.wrap(it).toBitmap(deviceIconSize, deviceIconSize)
                        .toDrawable(mContext.resources)
                )
            }
            mZoomToIroBtn?.setAlpha(0.5f)
        } else {
            posIcon?.let {
                mainMapView.setCurrentLocationIcon(
                    DrawableCompat.wrap(it).toBitmap(deviceIconSize, deviceIconSize)
                        .toDrawable(mContext.resources)
                )
            }
            mZoomToIroBtn?.setAlpha(1f)
        }
    }

    fun updateTrackingPos(lat: Double, lon: Double) {
        // Recentres at mainMapView.scale so the zoom level is kept, and, as with the my-location
        // button, zero coordinates mean no fix.
        if (isTracking && lat != 0.0 && lon != 0.0) {
            mainMapView.zoomToPosition(lat, lon, mainMapView.scale)
        }
    }

    private fun getPointLabel(p: ModelPoint): String {
        // "quick code", "code" and "description" fall back to the point name when the value is
        // missing, "height" formats the height with two decimals, "none" gives an empty label, and
        // any other mode gives the name.
        return when (pointLabel) {
            "none" -> ""
            "quick code" -> p.quickCode?.code ?: p.name
            "height" -> StringFormatUtils.getString(p.height, 2)
            "code" -> p.customFields["code"] as String? ?: p.name
            "description" -> p.customFields["description"] as String? ?: p.name
            else -> p.name
        }
    }

    private fun getLineAndAreaName(p: ModelMultipoint): String {
        // Lines and areas support only "none", which gives an empty label; any other mode shows
        // the multipoint name.
        return if ("none" == lineAreaLabel) "" else p.name
    }

    private fun setPointsIcon(icon: Drawable?) {
        // null restores the default symbol from the icon getter, which reloads point.png.
        if (icon == null) mainMapView.setPointsIcon(this.icon)
        else {
            mainMapView.setPointsIcon(icon)
        }
    }

    /**
     * Sets the view-wide point icon from the quick code before adding. Points of class UNKNOWN or
     * INVALID are skipped after that. With drawPoint false the RayPoint is built but never added.
     * GeoPoint takes lon as x and lat as y.
     */
    fun addPoint(point: ModelPoint) {
        // set icon
        point.quickCode?.let { setPointsIcon(QuickCodeUtil.loadIcon(it, mContext)) }
            ?: setPointsIcon(null)

        if (point.classType == PointClass.UNKNOWN || point.classType == PointClass.INVALID) return

        val mPt = RayPoint(point.id, GeoPoint(point.lon, point.lat, point.height))
        mPt.setLabel(getPointLabel(point))
        if (drawPoint) mainMapView.addFeature(mPt)
    }

    fun addMultiPoint(mmp: ModelMultipoint) {
        // pointIDs are resolved through storage in order. Type 1 becomes a polygon and any other
        // type a polyline, each added only when its layer flag is on.
        val points = storage.project.getPointsByIds(mmp.pointIDs, true)
        val geoPoints = ArrayList<GeoPoint>(points.size).apply {
            points.forEach { add(GeoPoint(it.lon, it.lat, it.height)) }
        }
        if (mmp.type == 1) {
            val polygon = RayPolygon(mmp.id, geoPoints)
            polygon.setLabel(getLineAndAreaName(mmp))
            if (drawArea) mainMapView.addFeature(polygon)
        } else {
            val polyline = RayPolyLine(mmp.id, geoPoints)
            polyline.setLabel(getLineAndAreaName(mmp))
            if (drawLine) mainMapView.addFeature(polyline)
        }
    }

    /**
     * Builds the same geometry as addMultiPoint but labels it with the name directly and passes it
     * to editFeature whatever the draw flags are.
     */
    private fun editMultiPoint(mmp: ModelMultipoint) {
        val points = storage.project.getPointsByIds(mmp.pointIDs, true)
        val geoPoints = ArrayList<GeoPoint>(points.size).apply {
            points.forEach { add(GeoPoint(it.lon, it.lat, it.height)) }
        }

        if (mmp.type == 1) {
            val polygon = RayPolygon(mmp.id, geoPoints)
            polygon.setLabel(mmp.name)
            mainMapView.editFeature(polygon)
        } else {
            val polyline = RayPolyLine(mmp.id, geoPoints)
            polyline.setLabel(mmp.name)
            mainMapView.editFeature(polyline)
        }
    }

    fun updatePoint(changedPoint: ModelPoint) {
        // Uses the same class skip as addPoint; the feature with the same id is replaced through
        // editFeature, and the point icon is not touched.
        if (changedPoint.classType == PointClass.UNKNOWN || changedPoint.classType == PointClass.INVALID) return

        with(RayPoint(changedPoint.id, GeoPoint(changedPoint.lon, changedPoint.lat, changedPoint.height))) {
            setLabel(getPointLabel(changedPoint))
            mainMapView.editFeature(this)
        }
    }

    fun updateMultiPoint(changedMultipoint: ModelMultipoint) {
        editMultiPoint(changedMultipoint)
    }

    fun updateMultiPoints(changedMultiPoints: ArrayList<ModelMultipoint>) {
        for (mmp in changedMultiPoints) updateMultiPoint(mmp)
    }

    fun clearMap() {
        // Waits for the loader with join so that no feature is added after the clear. If join
        // throws, the trace is printed, loadThread stays set, and the map is cleared anyway.
        loadThread?.let {
            it.interrupt()
            try {
                it.join()
                loadThread = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mainMapView.clear()
    }

    fun drawTempLine(points: ArrayList<ModelPoint>) {
        // Removes the previous segments and returns for fewer than two points. Otherwise each
        // consecutive pair becomes its own two-point polyline with ids counting down from -2, so
        // four points give segments -2, -3 and -4.
        for (tempLine in tempLines) {
            mainMapView.removeFeature(tempLine)
        }
        if (points.size < 2) return

        var mId: Long = -2

        var p1: ModelPoint? = null
        val iterator = points.iterator()
        // The first pass reads two points from the iterator. Later passes reuse p1 as the start,
        // so each segment begins where the previous one ended.
        do {
            val geoPoints = ArrayList<GeoPoint>(2)

            if (p1 == null) {
                val p = iterator.next()
                geoPoints.add(GeoPoint(p.lon, p.lat, p.height))
            } else {
                geoPoints.add(GeoPoint(p1.lon, p1.lat, p1.height))
            }
            p1 = iterator.next()
            geoPoints.add(GeoPoint(p1.lon, p1.lat, p1.height))

            RayPolyLine(mId--, geoPoints).apply {
                tempLines.add(this)

                // Read for every segment. "utm" labels the length from MapUtils.length in the
                // project spatial reference with three decimals; any other value uses
                // getLocalLength.
                if (Prefs.getString(
                        "KEY_LINE_AREA_TOOLS_CONFIG",
                        "utm"
                    ) == "utm"
                )
                    setLabel(
                        StringFormatUtils.getString(
                            MapUtils().length(
                                geoPoints, storage.project.spatialReference
                            ), 3
                        )
                    )
                else setLabel(
                    getLocalLength(
                        geoPoints
                    )
                )
                mainMapView.addTempLineFeature(this)
            }
        } while (iterator.hasNext())
    }

    /**
     * Returns an empty string when there is no project model. With localization enabled and a
     * result present, each point is projected, converted to local easting and northing, and
     * measured as a 2D length. Otherwise gridLength measures copies of the points. Either way the
     * length is formatted with three decimals.
     */
    private fun getLocalLength(geoPoints: ArrayList<GeoPoint>): String {
        val projectModel = storage.project.projectModel ?: return ""
        if (projectModel.localizationEnable && projectModel.localizationResult != null) {
            val tList = ArrayList<Pair<Double, Double>>()
            val mapUtil = MapUtils()
            val spatialReference = storage.project.spatialReference
            for (p in geoPoints) {
                val projected = mapUtil.project(p.x, p.y, spatialReference)
                val localizationResult = projectModel.localizationResult
                tList.add(
                    if (localizationResult != null)
                        LocalizationUtil.getLocalEastingAndNorthing(
                            projected.x,
                            projected.y,
                            localizationResult
                        )
                    else Pair(0.0, 0.0)
                )
            }
            val length = ColumnsUtil.calculate2DLength(tList)
            return StringFormatUtils.getString(length, 3)
        } else {
            val gridGeoPoints = ArrayList<GeoPoint>().apply {
                // Each point is copied into a new GeoPoint with the same x, y and height before
                // being passed to gridLength.
                geoPoints.forEach { add(GeoPoint(it.x, it.y, it.height)) }
            }
            return MapUtils().gridLength(gridGeoPoints, storage.project.spatialReference)
                .run { StringFormatUtils.getString(this, 3) }
        }
    }

    fun clearTempLine() {
        // Removes the segments from the map, while tempLines keeps its entries.
        for (tempLine in tempLines) {
            mainMapView.removeFeature(tempLine)
        }
    }

    fun setIdentifyEnabled(enabled: Boolean) {
        isIdentifyEnabled = enabled
    }

    fun setEnableGpsUpdater(enabled: Boolean) {
        isEnableGpsUpdater = enabled
    }

    fun hideColumn() {
        // Collapses the floating button menu.
        fabMenu?.close()
    }

    fun enableAntennaHeightButton(enable: Boolean) {
        antHeightBtn?.setEnabled(enable)
    }

    fun setLabelMinScale(scale: Int) {
        mainMapView.setLabelMinScale(scale)
    }

    fun setSelectedFeature(id: Long, isSelected: Boolean) {
        // The Long id is converted with toInt, which keeps only its low 32 bits.
        mainMapView.setSelectedFeature(id.toInt(), isSelected)
    }

    fun clearSelected() {
        mainMapView.resetSelectedFeatures()
    }

    fun setDarkMode(isDark: Boolean) {
        mainMapView.setDarkMode(isDark)
    }

    fun setDrawSetting(drawPoint: Boolean, drawLine: Boolean, drawArea: Boolean) {
        // Affects only features added after this call; features already drawn stay visible.
        this.drawPoint = drawPoint
        this.drawLine = drawLine
        this.drawArea = drawArea
    }

    fun setLabelsSetting(
        pointLabel: String,
        lineAndAreaLabel: String
    ) {
        // New label modes apply to points and multipoints added later and to points passed to
        // updatePoint.
        this.pointLabel = pointLabel
        lineAreaLabel = lineAndAreaLabel
    }

    fun setZoomToScale(zoomToScale: Float) {
        // Takes effect on the next tap of the my-location button.
        this.zoomToScale = zoomToScale
    }

}
