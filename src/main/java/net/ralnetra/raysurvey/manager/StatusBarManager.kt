/*
 * Fills a status bar of up to eight text slots with live receiver readings, base-station settings
 * or point attributes, and lets the user choose what each slot shows. The owner pushes data
 * through the set and update methods, and most of them store the value and then call update().
 * update() either writes fixed base fields or asks getValue for each slot's text. Each slot's
 * choice is kept in Prefs as a label key or a custom field name, and is mirrored in slotLabelKey.
 * Two label maps translate between those keys and the localized labels shown in the settings
 * dialog. Slot views exist only after setView, and the point name arrives later through LiveData
 * on the main lifecycle.
 */
package net.ralnetra.raysurvey.manager

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

/**
 * Acts as its own LifecycleOwner by returning mainLifecycle, so it can observe its own LiveData
 * without a separate owner. measuringConfigs may be null, and then custom-attribute slots produce
 * null and keep their previous text.
 */
class StatusBarManager(
    measuringConfigs: MeasuringConfigs?,
    storage: StorageManager,
    context: Context,
    mainLifecycle: Lifecycle
) : LifecycleOwner {

    /**
     * Tilt-corrected position from updatePositionWithTilt, read only by the distance slot; a zero
     * in either value makes that slot fall back to the plain position.
     */
    private var tiltLatitude: Double = 0.0
    private var tiltLongitude: Double = 0.0
    /**
     * Read by calculateTiltAccuracyAndHRMS; their setter does not call update(), so new values
     * show only after the next update-triggering call.
     */
    private var positionAccuracyNorth: Int = 0
    private var positionAccuracyEast: Int = 0
    private var positionAccuracyUp: Int = 0

    private val measuringConfigs: MeasuringConfigs?
    private val storage: StorageManager
    private val context: Context
    private val mainLifecycle: Lifecycle
    /**
     * Written only through postValue (from init and setPointName); lastPointName is the read-only
     * view observed in init.
     */
    private val _lastPointName = MutableLiveData<String>()
    private val lastPointName: LiveData<String>

    private var hrms: Float = 0F
    private var vrms: Float = 0F
    private var age: Int = 0
    private var pdop: Float = 0F
    /**
     * Public and read both for the mode text and for the distance gate, which needs 5 or more for
     * the tilt path.
     */
    var navMode: Int = 0
    private var satUsed: Int = 0
    private var satTracked: Int = 0
    private var projectSpatialRef: Int = 0
    /**
     * Public flag that switches the HRMS value to the tilt formula, swaps the HRMS label for
     * hrmsTiltLabel and enables the tilt distance path. Setting it does not refresh the slots.
     */
    var isTiltMode: Boolean = false

    /**
     * Last name delivered by the observer; update() reuses it and saveLastPoint persists it.
     */
    private var currentPointName: String = ""
    /**
     * Maps slot keys "KEY_SLOT1".."KEY_SLOT8" to either a built-in label key or a custom field
     * name; initDataSets rebuilds it from Prefs.
     */
    private var slotLabelKey: HashMap<String, String> = HashMap<String, String>()
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var height: Double = 0.0
    /**
     * Last stored point; the distance slot treats a zero latitude or longitude as no point and
     * shows an empty value.
     */
    private var lastLat: Double = 0.0
    private var lastLon: Double = 0.0
    private var lastHeight: Double = 0.0
    /**
     * Refreshed only by reloadInternalData from AntHeightManager, and subtracted in getElHeight.
     */
    private var antHeight: Float = 0F

    // base items
    private var logRate: String = ""
    private var epoch: String = ""
    /**
     * Set by onOperationModeChanged; while true, update() writes base fields instead of slot
     * values and taps on the status view are ignored.
     */
    private var isBaseMode: Boolean = false

    /**
     * Base fields shown in base mode; setDefaultBaseValues clears them at init and on disconnect.
     */
    private var baseAntHeight: String = ""
    private var rtkLink: String = ""
    private var baseName: String = ""
    private var baseId: String = ""

    private var correctionFormat: String = ""
    private var isConnected: Boolean = false

    /**
     * Per-update caches: update() nulls both first, so northing and easting share one projection
     * and latitude and longitude share one DMS conversion within a single refresh.
     */
    private var projected: GeoPoint? = null
    private var latLonStr: Array<String>? = null


    /**
     * Localized labels read once in init; they are both the slot captions and the spinner entries,
     * so they must match the values in labelToLabelKey.
     */
    private val pointNameLabel: String
    private val latitudeLabel: String
    private val longitudLabel: String
    private val eastingLabel: String
    private val northingLabel: String
    private val hrmsLabel: String
    private val hrmsTiltLabel: String
    private val vrmsLabel: String
    private val ageLabel: String
    private val epochLabel: String
    private val modeLabel: String
    private val elHeightLabel: String
    private val antHeightLabel: String
    private val pdopLabel: String
    private val distanceLabel: String
    private val formatStr: String
    private val navModeSatFormatStr: String
    /**
     * Built-in labels in dialog order; getAllLabels appends custom field names after them.
     * hrmsTiltLabel is not in this list because it is display-only.
     */
    private val slotLabels = ArrayList<String>()
    /**
     * Inverse maps between localized labels and label keys, so Prefs keeps keys that do not change
     * with the language while the dialog works with labels.
     */
    private var labelToLabelKey: HashMap<String, String>
    private var labelKeyToLabel: HashMap<String, String>

    /**
     * Null until setView runs; every write to them is guarded, so calls made before setView change
     * no text.
     */
    private var textViewSlot1: TextView? = null
    private var textViewSlot2: TextView? = null
    private var textViewSlot3: TextView? = null
    private var textViewSlot4: TextView? = null
    private var textViewSlot5: TextView? = null
    private var textViewSlot6: TextView? = null
    private var textViewSlot7: TextView? = null
    private var textViewSlot8: TextView? = null

    init {
        this.measuringConfigs = measuringConfigs
        this.storage = storage
        this.context = context
        this.mainLifecycle = mainLifecycle
        lastPointName = _lastPointName

        // The slot views are still null here, so this call changes nothing; setView applies the
        // row count again once the views exist.
        setItemRowCount(Prefs.getInt("status_row_count", 3))

        pointNameLabel = context.getString(R.string.status_point)
        latitudeLabel = context.getString(R.string.status_latitude_short)
        longitudLabel = context.getString(R.string.status_longitude_short)
        eastingLabel = context.getString(R.string.status_easting)
        northingLabel = context.getString(R.string.status_northing)
        hrmsLabel = context.getString(R.string.status_hrms)
        hrmsTiltLabel = context.getString(R.string.hrms_imu)
        vrmsLabel = context.getString(R.string.vrms)
        ageLabel = context.getString(R.string.status_age)
        epochLabel = context.getString(R.string.status_epoch)
        modeLabel = context.getString(R.string.status_nav_mode)
        elHeightLabel = context.getString(R.string.point_column_el_height)
        antHeightLabel = context.getString(R.string.point_column_ant_height)
        pdopLabel = context.getString(R.string.point_column_pdop)
        distanceLabel = context.getString(R.string.status_distance)
        formatStr = context.getString(R.string.status_label_value)
        navModeSatFormatStr = context.getString(R.string.nav_mode_sat_format)

        // The order of these adds is the order of the spinner entries, and the dialog selects
        // entries by index in this list.
        slotLabels.add(pointNameLabel)
        slotLabels.add(latitudeLabel)
        slotLabels.add(longitudLabel)
        slotLabels.add(eastingLabel)
        slotLabels.add(northingLabel)
        slotLabels.add(hrmsLabel)
        slotLabels.add(vrmsLabel)
        slotLabels.add(ageLabel)
        slotLabels.add(epochLabel)
        slotLabels.add(modeLabel)
        slotLabels.add(elHeightLabel)
        slotLabels.add(antHeightLabel)
        slotLabels.add(pdopLabel)
        slotLabels.add(distanceLabel)
        labelToLabelKey = HashMap()
        labelToLabelKey[pointNameLabel] = POINT_NAME_LABEL_KEY
        labelToLabelKey[latitudeLabel] = LATITUDE_LABEL_KEY
        labelToLabelKey[longitudLabel] = LONGITUDE_LABEL_KEY
        labelToLabelKey[eastingLabel] = EASTING_LABEL_KEY
        labelToLabelKey[northingLabel] = NORTHING_LABEL_KEY
        labelToLabelKey[hrmsLabel] = HRMS_LABEL_KEY
        labelToLabelKey[vrmsLabel] = VRMS_LABEL_KEY
        labelToLabelKey[ageLabel] = AGE_LABEL_KEY
        labelToLabelKey[epochLabel] = EPOCH_LABEL_KEY
        labelToLabelKey[modeLabel] = MODE_LABEL_KEY
        labelToLabelKey[elHeightLabel] = EL_HEIGHT_LABEL_KEY
        labelToLabelKey[antHeightLabel] = ANT_HEIGHT_LABEL_KEY
        labelToLabelKey[pdopLabel] = PDOP_LABEL_KEY
        labelToLabelKey[distanceLabel] = DISTANCE_LABEL_KEY
        labelKeyToLabel = HashMap()
        labelKeyToLabel[POINT_NAME_LABEL_KEY] = pointNameLabel
        labelKeyToLabel[LATITUDE_LABEL_KEY] = latitudeLabel
        labelKeyToLabel[LONGITUDE_LABEL_KEY] = longitudLabel
        labelKeyToLabel[EASTING_LABEL_KEY] = eastingLabel
        labelKeyToLabel[NORTHING_LABEL_KEY] = northingLabel
        labelKeyToLabel[HRMS_LABEL_KEY] = hrmsLabel
        labelKeyToLabel[VRMS_LABEL_KEY] = vrmsLabel
        labelKeyToLabel[AGE_LABEL_KEY] = ageLabel
        labelKeyToLabel[EPOCH_LABEL_KEY] = epochLabel
        labelKeyToLabel[MODE_LABEL_KEY] = modeLabel
        labelKeyToLabel[EL_HEIGHT_LABEL_KEY] = elHeightLabel
        labelKeyToLabel[ANT_HEIGHT_LABEL_KEY] = antHeightLabel
        labelKeyToLabel[PDOP_LABEL_KEY] = pdopLabel
        labelKeyToLabel[DISTANCE_LABEL_KEY] = distanceLabel

        // initPref must run before initDataSets so the map reads stored values, although both use
        // the same defaults. The observer is registered below before the first postValue.
        initPref()
        initDataSets()
        setDefaultBaseValues()

        // Point-name slots are written here when a name arrives, and update() rewrites them from
        // currentPointName. Delivery follows mainLifecycle through this owner, so values
        // arrive only while it is at least started, and the observer is removed when it is
        // destroyed.
        this.lastPointName.observe(this, Observer { pointName ->
            currentPointName = pointName
            // The when stops at the first slot holding the point-name key, so if several slots
            // show the point name, only the first changes here. The others catch up on the next
            // update().
            when {
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT1") ->
                    if (textViewSlot1 != null) {
                        textViewSlot1!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT1", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT2") ->
                    if (textViewSlot2 != null) {
                        textViewSlot2!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT2", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT3") ->
                    if (textViewSlot3 != null) {
                        textViewSlot3!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT3", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT4") ->
                    if (textViewSlot4 != null) {
                        textViewSlot4!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT4", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT5") ->
                    if (textViewSlot5 != null) {
                        textViewSlot5!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT5", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT6") ->
                    if (textViewSlot6 != null) {
                        textViewSlot6!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT6", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT7") ->
                    if (textViewSlot7 != null) {
                        textViewSlot7!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT7", true), pointName)
                    }
                POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT8") ->
                    if (textViewSlot8 != null) {
                        textViewSlot8!!.text =
                            java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT8", true), pointName)
                    }
            }
        })
        // Seeds the name saved by saveLastPoint; postValue delivers it later on the main thread,
        // once the lifecycle is at least started.
        _lastPointName.postValue(Prefs.getString("LAST_POINT_NAME"))
    }

    /**
     * Reads the eight slot choices from Prefs into slotLabelKey, with the same defaults as
     * initPref: HRMS, VRMS, PDOP, age, epoch, mode, point name and antenna height. It runs at
     * construction and after the dialog saves.
     */
    private fun initDataSets() {
        slotLabelKey = HashMap()
        slotLabelKey["KEY_SLOT1"] = Prefs.getString("KEY_SLOT1", HRMS_LABEL_KEY)
        slotLabelKey["KEY_SLOT2"] =
            Prefs.getString("KEY_SLOT2", VRMS_LABEL_KEY)
        slotLabelKey["KEY_SLOT3"] = Prefs.getString("KEY_SLOT3", PDOP_LABEL_KEY)
        slotLabelKey["KEY_SLOT4"] = Prefs.getString("KEY_SLOT4", AGE_LABEL_KEY)
        slotLabelKey["KEY_SLOT5"] = Prefs.getString("KEY_SLOT5", EPOCH_LABEL_KEY)
        slotLabelKey["KEY_SLOT6"] = Prefs.getString("KEY_SLOT6", MODE_LABEL_KEY)
        slotLabelKey["KEY_SLOT7"] =
            Prefs.getString("KEY_SLOT7", POINT_NAME_LABEL_KEY)
        slotLabelKey["KEY_SLOT8"] =
            Prefs.getString("KEY_SLOT8", ANT_HEIGHT_LABEL_KEY)
    }

    /**
     * Binds the eight slot views and the floating settings button; it does not call update(), so
     * slot text stays empty until the next data call. The context given here is the one used for
     * the settings dialog.
     */
    fun setView(statusView: View, context: Context) {

        // The button is looked up from the root view, so it may sit outside statusView anywhere in
        // the same hierarchy.
        val fabButton: FloatingActionButton = statusView.rootView.findViewById(R.id.fab_status)
        // A single runnable instance lets removeCallbacks cancel the exact hide that was posted
        // earlier.
        val hideFabRunnable = Runnable { fabButton.hide() }


        textViewSlot1 = statusView.findViewById(R.id.text_view_slot1)
        textViewSlot2 = statusView.findViewById(R.id.text_view_slot2)
        textViewSlot3 = statusView.findViewById(R.id.text_view_slot3)
        textViewSlot4 = statusView.findViewById(R.id.text_view_slot4)
        textViewSlot5 = statusView.findViewById(R.id.text_view_slot5)
        textViewSlot6 = statusView.findViewById(R.id.text_view_slot6)
        textViewSlot7 = statusView.findViewById(R.id.text_view_slot7)
        textViewSlot8 = statusView.findViewById(R.id.text_view_slot8)
        // Reapplies the stored row count now that the views exist; the call made in init had no
        // views to change.
        setItemRowCount(Prefs.getInt("status_row_count", 3))

        statusView.setOnClickListener {
            // In base mode the button never appears, so the settings dialog cannot be opened from
            // here.
            if (isBaseMode) return@setOnClickListener
            if (fabButton.visibility == View.VISIBLE) {
                fabButton.hide()
            } else {
                // Removing the old runnable restarts the timer. For example, if the button is
                // shown at 0 s, hidden by a tap at 1 s and shown again at 2 s, the hide posted at
                // 0 s would fire at 3 s; it is cancelled and the new one fires at 5 s.
                fabButton.apply{
                    show()
                    removeCallbacks(hideFabRunnable)
                    postDelayed(hideFabRunnable, 3000)
                }
            }
        }

        fabButton.setOnClickListener {
            this.showSettingsDialog(context)
        }
    }

    /**
     * Writes each slot default into Prefs only when that key is absent, so choices the user has
     * saved are never overwritten.
     */
    private fun initPref() {
        if (!Prefs.contains("KEY_SLOT1"))
        Prefs.putString("KEY_SLOT1", HRMS_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT2"))
        Prefs.putString("KEY_SLOT2", VRMS_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT3"))
        Prefs.putString("KEY_SLOT3", PDOP_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT4"))
        Prefs.putString("KEY_SLOT4", AGE_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT5"))
        Prefs.putString("KEY_SLOT5", EPOCH_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT6"))
        Prefs.putString("KEY_SLOT6", MODE_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT7"))
        Prefs.putString("KEY_SLOT7", POINT_NAME_LABEL_KEY)

        if (!Prefs.contains("KEY_SLOT8"))
        Prefs.putString("KEY_SLOT8", ANT_HEIGHT_LABEL_KEY)

    }

    /**
     * Stores the spatial reference used for easting, northing and distance, and pulls the current
     * antenna height before refreshing.
     */
    fun reloadInternalData(spatialRef: Int) {
        projectSpatialRef = spatialRef
        antHeight = AntHeightManager.antHeight
        update()
    }


    /**
     * Returns the localized label for a slot, or the custom field name unchanged when the key has
     * no built-in label. With addHrmsImu and tilt mode on, the HRMS label is replaced by
     * hrmsTiltLabel; the dialog passes false so its lookup matches the spinner entries.
     */
    private fun getSlotLabel(key: String, addHrmsImu:Boolean=false): String {
        var labelKey = getSlotLabelKey(key)
        val label = this.labelKeyToLabel[labelKey]
        if (label != null) {
            labelKey = label
        }
        return if (addHrmsImu && isTiltMode && labelKey.contains(hrmsLabel))
            labelKey.replace(hrmsLabel, hrmsTiltLabel)
        else
            labelKey
    }


    private fun getSlotLabelKey(key: String): String {
        val labelKey = this.slotLabelKey[key]
        return labelKey ?: ""
    }

    /**
     * Returns "" for receiver-based keys while disconnected and null when no value can be produced
     * (no projection, no configs or no attribute). update() skips null, so that slot keeps its
     * previous text.
     */
    private fun getValue(key: String): String? {
        val labelKey = getSlotLabelKey(key)
        return when (labelKey) {
            HRMS_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else if (isTiltMode) {
                    // In tilt mode the HRMS slot shows HRMS widened by the tilt accuracy rather
                    // than the raw receiver value.
                    StringFormatUtils.getString(calculateTiltAccuracyAndHRMS(), 3)
                } else {
                    StringFormatUtils.getString(hrms, 3)
                }
            }
            VRMS_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                    StringFormatUtils.getString(vrms, 3)
            }
            PDOP_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                    StringFormatUtils.getString(pdop, 2)
            }
            AGE_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                    age.toString()
            }
            MODE_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                    String.format(navModeSatFormatStr, StringFormatUtils.getNavMode(navMode), satUsed, satTracked)
            }
            NORTHING_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else {
                    // The projection is computed at most once per update and shared with the
                    // easting branch; the projected lat is shown as northing and lon as easting.
                    if (projected == null)
                        projected = MapUtils().project(longitude, latitude, projectSpatialRef)
                    projected?.lat?.let { StringFormatUtils.getString(it, 3) }
                }
            }
            EASTING_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else {
                    if (projected == null)
                        projected = MapUtils().project(longitude, latitude, projectSpatialRef)
                    projected?.lon?.let { StringFormatUtils.getString(it, 3) }
                }
            }
            EL_HEIGHT_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                    StringFormatUtils.getString(getElHeight(), 3)
            }
            DISTANCE_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                {
                    val geoPoints = ArrayList<GeoPoint>()
                    // This tilt path measures from the last stored point to the tilt position. It
                    // needs navMode 5 or above, tilt mode, and tilt and last-point latitudes and
                    // longitudes that are all non-zero. The result is a grid length in projectSpatialRef.
                    if (navMode >= 5 && tiltLatitude != 0.0 && tiltLongitude != 0.0 && isTiltMode && lastLon != 0.0 && lastLat != 0.0) {
                        geoPoints.add(
                            GeoPoint(
                                lastLon,
                                lastLat,
                                lastHeight, UTMZone.WGS84.wkid,
                            )
                        )

                        geoPoints.add(
                            GeoPoint(
                                tiltLongitude,
                                tiltLatitude,
                                getElHeight(), UTMZone.WGS84.wkid,
                            )
                        )

                        StringFormatUtils.getString(
                            MapUtils().gridLength(
                                geoPoints, projectSpatialRef
                            ),
                            3
                        )
                    } else {
                        // Non-tilt path: the distance runs from the last stored point to the
                        // current position at its ellipsoidal height, and is empty while no last
                        // point is set.
                        if (lastLon == 0.0 || lastLat == 0.0)
                            ""
                        else {
                            geoPoints.add(
                                GeoPoint(
                                    lastLon,
                                    lastLat,
                                    lastHeight, UTMZone.WGS84.wkid,
                                )
                            )

                            geoPoints.add(
                                GeoPoint(
                                    longitude,
                                    latitude,
                                    getElHeight(), UTMZone.WGS84.wkid,
                                )
                            )

                            StringFormatUtils.getString(
                                MapUtils().gridLength(
                                    geoPoints, projectSpatialRef
                                ),
                                3
                            )
                        }
                    }
                }
            }
            LATITUDE_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else {
                    // formatAsDms is called once per update; index 0 is used for latitude and
                    // index 1 for longitude.
                    if (latLonStr == null)
                        latLonStr = StringFormatUtils.formatAsDms(GeoPoint(longitude, latitude))
                    latLonStr?.get(0)
                }
            }
            LONGITUDE_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else {
                    if (latLonStr == null)
                        latLonStr = StringFormatUtils.formatAsDms(GeoPoint(longitude, latitude))
                    latLonStr?.get(1)
                }
            }
            // Antenna height does not depend on the connection, so it shows even while
            // disconnected.
            ANT_HEIGHT_LABEL_KEY -> StringFormatUtils.getString(antHeight, 3)
            EPOCH_LABEL_KEY -> {
                if (!isConnected)
                    ""
                else
                    epoch
            }
            // The point-name text is the last name delivered by the lastPointName observer.
            POINT_NAME_LABEL_KEY -> currentPointName
            else -> {
                // get the value from point attributes
                if (isAuto) {
                    // Any other key is a custom field name, read from the last auto or manual
                    // measurement depending on the stored isAuto flag.
                    measuringConfigs?.getLastAutoAttr(labelKey)
                } else {
                    measuringConfigs?.getLastMeasureAttr(labelKey)
                }
            }
        }
    }

    /**
     * Adds the horizontal tilt error, sqrt(N² + E²) / 1000, to HRMS. Example: hrms 0.012, north 3
     * and east 4 give sqrt(25) = 5, then 0.005, for a total of 0.017.
     */
    private fun calculateTiltAccuracyAndHRMS(): Double {

        return hrms + sqrt(
            positionAccuracyNorth.toDouble().pow(2) + positionAccuracyEast.toDouble().pow(2)
        ) / 1000
    }

    /**
     * Subtracts the antenna height and, when the Bluetooth service exists, its antenna offset.
     * Example: height 105.5, antHeight 2.0 and offset 0.1 give 103.4.
     */
    private fun getElHeight(): Double {
        val antennaOffset =
            if (MyBluetoothService.hasInstance())
                MyBluetoothService.getInstance().antennaOffset
            else
                0.0F
        return height - antHeight - antennaOffset
    }

    /**
     * Built-in labels first, then one entry per custom point field of the current project, so
     * spinner indices line up with slotLabels for the built-in items.
     */
    private fun getAllLabels(): ArrayList<String> {
        val defaultFields: ArrayList<String> = ArrayList(this.slotLabels)
        val customFields: List<ModelCustomField> =
            this.storage.project.allCustomFieldsPoints
        for (i in customFields.indices) {
            defaultFields.add(customFields[i].name)
        }
        return defaultFields
    }

    /**
     * Every slot spinner shares one label array. Save writes the row count and the eight choices
     * to Prefs and applies them at once; either button dismisses the dialog.
     */
    private fun showSettingsDialog(context: Context) {

        val dialogSettings =
            CustomDialog(context, R.string.select_items, dialogMode = CustomDialog.DialogMode.NORMAL)

        val labels = this.getAllLabels()
        val stringArray = labels.toTypedArray()

        val spinnerSlot1 = ItemSpinner("",
            stringArray)
        spinnerSlot1.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot2 = ItemSpinner("",
            stringArray)
        spinnerSlot2.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot3 = ItemSpinner("",
            stringArray)
        spinnerSlot3.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot4 = ItemSpinner("",
            stringArray)
        spinnerSlot4.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot5 = ItemSpinner("",
            stringArray)
        spinnerSlot5.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot6 = ItemSpinner("",
            stringArray)
        spinnerSlot6.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot7 = ItemSpinner("",
            stringArray)
        spinnerSlot7.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        val spinnerSlot8 = ItemSpinner("",
            stringArray)
        spinnerSlot8.setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)

        // Preselects each spinner by finding the slot's current label in the same list the spinner
        // shows.
        spinnerSlot1.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT1")))
        spinnerSlot2.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT2")))
        spinnerSlot3.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT3")))
        spinnerSlot4.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT4")))
        spinnerSlot5.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT5")))
        spinnerSlot6.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT6")))
        spinnerSlot7.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT7")))
        spinnerSlot8.setSelectedIndex(labels.indexOf(getSlotLabel("KEY_SLOT8")))

        // The selected index (0..3) is itself the stored row count, while the spinner displays it
        // as "1".."4".
        val spinnerRowCount = ItemSpinner(
            this.context.getString(R.string.row_count),
            arrayOf("1","2","3", "4"))
        spinnerRowCount.setSelectedIndex(Prefs.getInt("status_row_count", 3))

        val btnSave = ItemButtons(
            this.context.getString(R.string.save), this.context.getString(R.string.cancel)
        ) { v ->
            when (v.id) {
                R.id.item_btn1 -> {
                    Prefs.putInt("status_row_count", spinnerRowCount.selectedIndex)
                    // Built-in labels are translated back to their keys; a custom field name has
                    // no entry and is stored as the name itself.
                    var val1 = labelToLabelKey[spinnerSlot1.selectedValue]
                    if (val1 == null)
                        val1 = spinnerSlot1.selectedValue
                    var val2 = labelToLabelKey[spinnerSlot2.selectedValue]
                    if (val2 == null)
                        val2 = spinnerSlot2.selectedValue
                    var val3 = labelToLabelKey[spinnerSlot3.selectedValue]
                    if (val3 == null)
                        val3 = spinnerSlot3.selectedValue
                    var val4 = labelToLabelKey[spinnerSlot4.selectedValue]
                    if (val4 == null)
                        val4 = spinnerSlot4.selectedValue
                    var val5 = labelToLabelKey[spinnerSlot5.selectedValue]
                    if (val5 == null)
                        val5 = spinnerSlot5.selectedValue
                    var val6 = labelToLabelKey[spinnerSlot6.selectedValue]
                    if (val6 == null)
                        val6 = spinnerSlot6.selectedValue
                    var val7 = labelToLabelKey[spinnerSlot7.selectedValue]
                    if (val7 == null)
                        val7 = spinnerSlot7.selectedValue
                    var val8 = labelToLabelKey[spinnerSlot8.selectedValue]
                    if (val8 == null)
                        val8 = spinnerSlot8.selectedValue
                    Prefs.putString("KEY_SLOT1", val1!!)
                    Prefs.putString("KEY_SLOT2", val2!!)
                    Prefs.putString("KEY_SLOT3", val3!!)
                    Prefs.putString("KEY_SLOT4", val4!!)
                    Prefs.putString("KEY_SLOT5", val5!!)
                    Prefs.putString("KEY_SLOT6", val6!!)
                    Prefs.putString("KEY_SLOT7", val7!!)
                    Prefs.putString("KEY_SLOT8", val8!!)

                    // Reloads the map from the Prefs just written, then applies visibility and
                    // refreshes the text, in that order, so update() reads the new choices.
                    initDataSets()
                    setItemRowCount(spinnerRowCount.selectedIndex)
                    update()
                }
            }
            dialogSettings.dismiss()
        }

        // Rows are added in this order: row count, then the slots in pairs (1 and 2, 3 and 4, and
        // so on), which matches how setItemRowCount reveals them.
        dialogSettings.addItem(spinnerRowCount)
        dialogSettings.addItem(Item2Columns(spinnerSlot1, spinnerSlot2))
        dialogSettings.addItem(Item2Columns(spinnerSlot3, spinnerSlot4))
        dialogSettings.addItem(Item2Columns(spinnerSlot5, spinnerSlot6))
        dialogSettings.addItem(Item2Columns(spinnerSlot7, spinnerSlot8))
        dialogSettings.addItem(btnSave)
        dialogSettings.show()
    }

    /**
     * Hides every slot and then reveals two per step. For example, rowCount 0 shows slots 1–2,
     * rowCount 1 shows slots 1–4, and 3 or more shows all eight; a negative value hides all.
     */
    private fun setItemRowCount(rowCount: Int) {
        textViewSlot1?.visibility = View.GONE
        textViewSlot2?.visibility = View.GONE
        textViewSlot3?.visibility = View.GONE
        textViewSlot4?.visibility = View.GONE
        textViewSlot5?.visibility = View.GONE
        textViewSlot6?.visibility = View.GONE
        textViewSlot7?.visibility = View.GONE
        textViewSlot8?.visibility = View.GONE

        if (rowCount >= 0) {
            textViewSlot1?.visibility = View.VISIBLE
            textViewSlot2?.visibility = View.VISIBLE
        }
        if (rowCount >= 1) {
            textViewSlot3?.visibility = View.VISIBLE
            textViewSlot4?.visibility = View.VISIBLE
        }
        if (rowCount >= 2) {
            textViewSlot5?.visibility = View.VISIBLE
            textViewSlot6?.visibility = View.VISIBLE
        }
        if (rowCount >= 3) {
            textViewSlot7?.visibility = View.VISIBLE
            textViewSlot8?.visibility = View.VISIBLE
        }
    }

    fun setPdop(pdop: Float) {
        this.pdop = pdop
        update()

    }

    fun setEpoch(epoch: Int) {
        // Formats with Locale.US so the epoch uses ASCII digits whatever the device locale is.
        this.epoch = String.format(Locale.US, "%d", epoch)
        update()
    }

    /**
     * On disconnect the base fields are cleared before update(), so base mode shows empty values,
     * and receiver-based slots show "" through getValue.
     */
    fun setConnected(connected: Boolean) {
        this.isConnected = connected
        if (!connected) {
            setDefaultBaseValues()
        }
        update()
    }

    /**
     * Read from Prefs on every access, so the choice persists across instances and decides which
     * measurement supplies custom attributes.
     */
    val isAuto: Boolean
        get() = Prefs.getBoolean("LAST_IS_AUTO", false)

    fun setAuto(auto: Boolean) {
        Prefs.putBoolean("LAST_IS_AUTO", auto)
        update()
    }

    /**
     * postValue may run on any thread; delivery happens on the main thread, and if several names
     * are posted before delivery only the last one arrives.
     */
    fun setPointName(pointName: String) {
        _lastPointName.postValue(pointName)
    }

    /**
     * Clears the per-update caches first so coordinates are recomputed from the latest position.
     * Each slot is written only if its view exists and, outside base mode, if its value is
     * non-null.
     */
    private fun update() {
        latLonStr = null
        projected = null
        // Base mode writes seven slots with fixed captions; slot 8 is left untouched and
        // onOperationModeChanged hides it.
        if (isBaseMode) {
            if (textViewSlot1 != null) {
                textViewSlot1!!.text =
                    java.lang.String.format(formatStr, context.getString(R.string.base_name), baseName)
            }
            if (textViewSlot2 != null) {
                textViewSlot2!!.text = java.lang.String.format(formatStr, context.getString(R.string.epoch), epoch)
            }
            if (textViewSlot3 != null) {
                textViewSlot3!!.text =
                    java.lang.String.format(formatStr, context.getString(R.string.logging_rate), logRate)
            }
            if (textViewSlot4 != null) {
                textViewSlot4!!.text = java.lang.String.format(formatStr, context.getString(R.string.base_id), baseId)
            }
            if (textViewSlot5 != null) {
                textViewSlot5!!.text =
                    java.lang.String.format(formatStr, context.getString(R.string.point_column_ant_height), baseAntHeight)
            }
            if (textViewSlot6 != null) {
                textViewSlot6!!.text = java.lang.String.format(formatStr, context.getString(R.string.format), correctionFormat)
            }
            if (textViewSlot7 != null) {
                textViewSlot7!!.text = java.lang.String.format(formatStr, context.getString(R.string.rtk_link_type), rtkLink)
            }
        } else {
            // Each slot's caption passes addHrmsImu = true, so an HRMS slot is relabelled while
            // tilt mode is on.
            var value = getValue("KEY_SLOT1")
            if (value != null && textViewSlot1 != null) {
                textViewSlot1?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT1",true), value)
            }
            value = getValue("KEY_SLOT2")
            if (value != null && textViewSlot2 != null) {
                textViewSlot2?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT2",true), value)
            }
            value = getValue("KEY_SLOT3")
            if (value != null && textViewSlot3 != null) {
                textViewSlot3?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT3",true), value)
            }
            value = getValue("KEY_SLOT4")
            if (value != null && textViewSlot4 != null) {
                textViewSlot4?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT4",true), value)
            }
            value = getValue("KEY_SLOT5")
            if (value != null && textViewSlot5 != null) {
                textViewSlot5?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT5",true), value)
            }
            value = getValue("KEY_SLOT6")
            if (value != null && textViewSlot6 != null) {
                textViewSlot6?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT6",true), value)
            }
            value = getValue("KEY_SLOT7")
            if (value != null && textViewSlot7 != null) {
                textViewSlot7?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT7",true), value)
            }
            value = getValue("KEY_SLOT8")
            if (value != null && textViewSlot8 != null) {
                textViewSlot8?.text =
                    java.lang.String.format(formatStr, getSlotLabel("KEY_SLOT8",true), value)
            }

        }
    }

    /**
     * Base mode hides only slot 8; the other slots keep the visibility set by the row count. This
     * method does not call update(), so the new base text appears on the next update-triggering
     * call.
     */
    fun onOperationModeChanged(config: OperationConfig) {
        isBaseMode = config.operationMode == OperationConfig.OperationMode.BASE
        if (isBaseMode) {
            textViewSlot8?.visibility = View.GONE
        } else
            setItemRowCount(Prefs.getInt("status_row_count", 3))

        logRate = config.logRate.valueName
        rtkLink = config.baseLinkType.name

        correctionFormat = config.rtcmType.valueName
        baseName = config.baseName
        baseId = String.format(Locale.US, "%d", config.baseID)
        baseAntHeight = StringFormatUtils.getString(config.antH, 3)
    }

    /**
     * Also clears the epoch, which the EPOCH slot reads outside base mode too.
     */
    private fun setDefaultBaseValues() {
        logRate = ""
        epoch = ""
        baseId = ""
        baseName = ""
        baseAntHeight = ""
        rtkLink = ""
        correctionFormat = ""
    }

    /**
     * Position changes trigger a refresh; the new coordinates are projected and DMS-formatted
     * again because update() clears the caches.
     */
    fun updatePosition(latitude: Double, longitude: Double, height: Double) {
        this.latitude = latitude
        this.longitude = longitude
        this.height = height
        update()
    }
    /**
     * Only stores the tilt position; the distance slot uses it on the next refresh.
     */
    fun updatePositionWithTilt(latitude: Double, longitude: Double) {
        tiltLatitude = latitude
        tiltLongitude = longitude
    }

    /**
     * Stored as Float and formatted to three decimals by getValue.
     */
    fun updateSigmaData(hrms: Float, vrms: Float) {
        this.hrms = hrms
        this.vrms = vrms
        update()
    }

    /**
     * Besides the mode text, navMode gates the tilt distance path (5 or more).
     */
    fun updateSatelliteState(navMode: Int, ageOfDiff: Int, numSatsUsed: Int, numSatsTracked: Int) {
        this.navMode = navMode
        this.age = ageOfDiff
        this.satUsed = numSatsUsed
        this.satTracked = numSatsTracked
        update()
    }

    /**
     * Stores the reference point for the distance slot without refreshing; a later
     * update-triggering call shows the new distance.
     */
    fun updateLastPointLocation(latitude: Double, longitude: Double, height: Double) {
        lastLat = latitude
        lastLon = longitude
        lastHeight = height
    }
    /**
     * Only north and east are used in the HRMS formula; none of the three triggers a refresh.
     */
    fun updateTiltAccuracy(positionAccuracyNorth: Int, positionAccuracyEast: Int, positionAccuracyUp: Int) {
        this.positionAccuracyNorth = positionAccuracyNorth
        this.positionAccuracyEast = positionAccuracyEast
        this.positionAccuracyUp = positionAccuracyUp
    }

    /**
     * Returning the main lifecycle ties the point-name observer to it: delivery pauses when it
     * drops below started and the observer is removed on destroy.
     */
    override val lifecycle: Lifecycle
        get() = mainLifecycle

    /**
     * Persists the name most recently delivered, which init posts again on the next construction;
     * a name posted but not yet delivered is not saved.
     */
    fun saveLastPoint() {
        Prefs.putString("LAST_POINT_NAME", currentPointName)
    }

    /**
     * These strings are stored in Prefs as slot choices, so changing a value makes saved choices
     * fall through to the custom-attribute branch.
     */
    companion object {
        private const val AGE_LABEL_KEY = "AGE_LABEL_KEY"
        private const val ANT_HEIGHT_LABEL_KEY = "ANT_HEIGHT_LABEL_KEY"
        private const val DISTANCE_LABEL_KEY = "DISTANCE_LABEL_KEY"
        private const val EASTING_LABEL_KEY = "EASTING_LABEL_KEY"
        private const val EL_HEIGHT_LABEL_KEY = "EL_HEIGHT_LABEL_KEY"
        private const val EPOCH_LABEL_KEY = "EPOCH_LABEL_KEY"
        private const val HRMS_LABEL_KEY = "HRMS_LABEL_KEY"
        private const val LATITUDE_LABEL_KEY = "LATITUDE_LABEL_KEY"
        private const val LONGITUDE_LABEL_KEY = "LONGITUDE_LABEL_KEY"
        private const val MODE_LABEL_KEY = "MODE_LABEL_KEY"
        private const val NORTHING_LABEL_KEY = "NORTHING_LABEL_KEY"
        private const val PDOP_LABEL_KEY = "PDOP_LABEL_KEY"
        private const val POINT_NAME_LABEL_KEY = "POINT_NAME_LABEL_KEY"
        private const val VRMS_LABEL_KEY = "VRMS_LABEL_KEY"
    }

}
