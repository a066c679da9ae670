/*
 * Turns named column templates into table headers and row cells for survey points, polylines and
 * polygons, and lets the user edit, duplicate and reset those templates. Each template stores
 * stable column keys with per-key visibility flags, and the code translates keys to localized
 * labels only for display. initialize must run first: it keeps the storage manager, fills the
 * key/label maps from string resources and seeds three default templates when the Data List
 * template is missing. A header builder yields an ordered key list, and the matching row builder
 * walks that same list, so cells line up with headers only when both get the same list.
 * Long-pressing a header opens a checkbox dialog that writes visibility back into the template and
 * stores it.
 */
package net.ralnetra.raysurvey.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemSelectableTableRow
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.manager.GeoidGridManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelColumnsTemplate
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * All state lives in this singleton, so the storage manager and labels set by the latest
 * initialize call serve every caller until the next call.
 */
object ColumnsUtil {

    /**
     * Name of the base template: initialize seeds the defaults only when a template with this name
     * is missing, getTemplateForCadastre derives from it, and deleteTemplate refuses to delete it.
     */
    const val DATA_LIST_TEMPLATE_NAME = "Data List"

    /**
     * Column keys are the identifiers stored in templates' column lists and visibility maps, and
     * the row builders match them in their when branches. Changing a key's text makes previously
     * stored templates stop matching, so those columns would yield no built-in value.
     */
    const val POINT_EASTING_KEY = "__POINT_EASTING_KEY__"
    const val POINT_NORTHING_KEY = "__POINT_NORTHING_KEY__"
    const val POINT_EL_HEIGHT_KEY = "__POINT_EL_HEIGHT_KEY__"
    private const val POINT_EASTING_LOCAL_KEY = "__POINT_EASTING_LOCAL_KEY__"
    private const val POINT_NORTHING_LOCAL_KEY = "__POINT_NORTHING_LOCAL_KEY__"
    private const val POINT_LON_KEY = "__POINT_LON_KEY__"
    private const val POINT_LAT_KEY = "__POINT_LAT_KEY__"
    private const val POINT_LOCAL_HEIGHT_KEY = "__POINT_LOCAL_HEIGHT_KEY__"
    private const val POINT_GEOID_HEIGHT_KEY = "__POINT_GEOID_HEIGHT_KEY__"
    private const val POINT_OR_HEIGHT_KEY = "__POINT_OR_HEIGHT_KEY__"
    private const val POINT_HRMS_KEY = "__POINT_HRMS_KEY__"
    private const val POINT_VRMS_KEY = "__POINT_VRMS_KEY__"
    private const val POINT_SCALE_FACTOR_KEY = "__POINT_SCALE_FACTOR_KEY__"
    private const val POINT_ELEVATION_SCALE_FACTOR_KEY = "__POINT_ELEVATION_SCALE_FACTOR_KEY__"
    private const val POINT_GRID_SCALE_FACTOR_KEY = "__POINT_GRID_SCALE_FACTOR_KEY__"
    private const val POINT_NAV_MODE_KEY = "__POINT_NAV_MODE_KEY__"
    const val POINT_ANT_HEIGHT_KEY = "__POINT_ANT_HEIGHT_KEY__"
    private const val POINT_SAT_USED_KEY = "__POINT_SAT_USED_KEY__"
    private const val POINT_SAT_TRACKED_KEY = "__POINT_SAT_TRACKED_KEY__"
    private const val POINT_PDOP_KEY = "__POINT_PDOP_KEY__"
    private const val POINT_BASE_LAT_KEY = "__POINT_BASE_LAT_KEY__"
    private const val POINT_BASE_LON_KEY = "__POINT_BASE_LON_KEY__"
    private const val POINT_BASE_H_KEY = "__POINT_BASE_H_KEY__"
    private const val POINT_CASTER_IP_KEY = "__POINT_CASTER_IP_KEY__"
    private const val POINT_MOUNT_POINT_KEY = "__POINT_MOUNT_POINT_KEY__"
    private const val POINT_AGE_KEY = "__POINT_AGE_KEY__"
    private const val POINT_DATE_TIME_KEY = "__POINT_DATE_TIME_KEY__"
    private const val POINT_TILT_PITCH_KEY = "__POINT_TILT_PITCH_KEY__"
    private const val POINT_TILT_ROLL_KEY = "__POINT_TILT_ROLL_KEY__"
    private const val POINT_TILT_HEAD_KEY = "__POINT_TILT_HEAD_KEY__"
    private const val POINT_IMAGE_KEY = "__POINT_IMAGE_KEY__"
    /**
     * Point keys are spread over the public and private constants here; the label maps built in
     * initialize cover 34 point keys, 7 polyline keys and 8 polygon keys.
     */
    const val POINT_NAME_KEY = "__POINT_NAME_KEY__"
    private const val POINT_CASTER_USERNAME = "__POINT_CASTER_USERNAME__"
    private const val POINT_SIGMA_MODE = "__POINT_SIGMA_MODE__"
    const val POLYLINE_NAME_KEY = "__POLYLINE_NAME_KEY__"
    private const val POLYLINE_NUMBER_POINTS_KEY = "__POLYLINE_NUMBER_POINTS_KEY__"
    private const val POLYLINE_UTM_LENGTH_KEY = "__POLYLINE_UTM_LENGTH_KEY__"
    private const val POLYLINE_GRID_LENGTH_KEY = "__POLYLINE_GRID_LENGTH_KEY__"
    private const val POLYLINE_SLOPE_LENGTH_KEY = "__POLYLINE_SLOPE_LENGTH_KEY__"
    private const val POLYLINE_DATE_TIME_KEY = "__POLYLINE_DATE_TIME_KEY__"
    private const val POLYLINE_IMAGE_KEY = "__POLYLINE_IMAGE_KEY__"
    const val POLYGON_NAME_KEY = "__POLYGON_NAME_KEY__"
    private const val POLYGON_NUMBER_POINTS_KEY = "__POLYGON_NUMBER_POINTS_KEY__"
    private const val POLYGON_PERIMETER_KEY = "__POLYGON_PERIMETER_KEY__"
    private const val POLYGON_LOCAL_PERIMETER_KEY = "__POLYGON_LOCAL_PERIMETER_KEY__"
    private const val POLYGON_AREA_KEY = "__POLYGON_AREA_KEY__"
    private const val POLYGON_DATE_TIME_KEY = "__POLYGON_DATE_TIME_KEY__"
    private const val POLYGON_LOCAL_AREA_KEY = "__POLYGON_LOCAL_AREA_KEY__"
    private const val POLYGON_IMAGE_KEY = "__POLYGON_IMAGE_KEY__"

    /**
     * Stays null until initialize runs; every use goes through safe calls, so earlier calls return
     * null or empty results or do nothing instead of throwing.
     */
    private var storageManager: StorageManager? = null

    // Prefixes that mark custom-field and quick-code columns inside column key lists
    const val CUSTOM_PREFIX = "||CuStOm||"
    /**
     * This prefix is 14 characters long, which is the number hard-coded in getPointHeader's
     * substring call for quick-code headers.
     */
    private const val QUICK_CODE_PREFIX = "||QUICK_CODE||"
    /**
     * Names of the two extra default templates; the names spell out the order of the first point
     * columns, and setupPNEHTemplate only swaps northing ahead of easting.
     */
    const val NAME_EASTING_NORTHING_ELHEIGHT = "Name,Easting,Northing,EL-Height"
    const val NAME_NORTHING_EASTING_ELHEIGHT = "Name,Northing,Easting,EL-Height"

    /**
     * Point columns made visible by getTemplateForCadastre. The final entry "code" matches no
     * built-in key, so it also appears in the custom-field visibility map there.
     */
    private val cadastreColumns = arrayListOf(
        POINT_NAME_KEY,
        POINT_EASTING_KEY,
        POINT_NORTHING_KEY,
        POINT_EL_HEIGHT_KEY,
        POINT_HRMS_KEY,
        POINT_NAV_MODE_KEY,
        POINT_SAT_USED_KEY,
        POINT_PDOP_KEY,
        POINT_AGE_KEY,
        POINT_DATE_TIME_KEY,
        "code"
    )

    /**
     * Reverse maps from localized label back to key, rebuilt by initialize. If two resource
     * strings give the same label, the later put overwrites the earlier entry, so labels must be
     * distinct for a lookup to find the right key.
     */
    private var pointLabelToLabelKey = HashMap<String, String>()
    private var polylineLabelToLabelKey = HashMap<String, String>()
    private var polygonLabelToLabelKey = HashMap<String, String>()

    /**
     * Key-to-label maps read by convertKeysToLabels and by the column dialog; any key not found in
     * all three maps is shown as the key text itself.
     */
    private var pointLabelKeyToLabel = HashMap<String, String>()
    private var polylineLabelKeyToLabel = HashMap<String, String>()
    private var polygonLabelKeyToLabel = HashMap<String, String>()

    /**
     * Localized column labels, empty strings until initialize loads them from resources; they fill
     * both directions of the label maps.
     */
    private var pointName = ""
    private var pointLat = ""
    private var pointLon = ""
    private var pointEasting = ""
    private var pointNorthing = ""
    private var pointEastingLocal = ""
    private var pointNorthingLocal = ""
    private var pointLocalHeight = ""
    private var pointElHeight = ""
    private var pointGeoidHeight = ""
    private var pointOrHeight = ""
    private var pointHrms = ""
    private var pointVrms = ""
    private var pointScaleFactor = ""
    private var pointElevationScaleFactor = ""
    private var pointGridScaleFactor = ""
    private var pointNavMode = ""
    private var pointAntHeight = ""
    private var pointSatUsed = ""
    private var pointSatTracked = ""
    private var pointPdop = ""
    private var pointBaseLat = ""
    private var pointBaseLon = ""
    private var pointBaseH = ""
    private var pointCasterIp = ""
    private var pointMountPoint = ""
    private var pointTiltPitch = ""
    private var pointTiltHead = ""
    private var pointTiltRoll = ""
    private var pointAge = ""
    private var pointDateTime = ""
    private var pointImage = ""
    private var pointCasterUsername = ""
    private var pointSigmaMode = ""

    /**
     * Polyline labels, filled by initialize and used only to build the polyline label maps.
     */
    private var polylineName = ""
    private var polylineNumberPoints = ""
    private var polylineUtmLength = ""
    private var polylineGridLength = ""
    private var polylineSlopeLength = ""
    private var polylineDateTime = ""
    private var polylineImage = ""

    /**
     * Polygon labels; the local area label comes from a resource outside the polygon_column_
     * naming group, but it is used the same way.
     */
    private var polygonName = ""
    private var polygonNumberPoints = ""
    private var polygonPerimeter = ""
    private var polygonLocalPerimeter = ""
    private var polygonArea = ""
    private var polygonDateTime = ""
    private var polygonLocalArea = ""
    private var polygonImage = ""

    /**
     * Must be called with a Context before any header, row or dialog helper, because those read
     * the label maps and the storage manager set here. It can be called again, for instance with a
     * context carrying other strings, and then rebuilds every map from scratch.
     */
    fun initialize(context: Context, storageManager: StorageManager) {
        // Stored first because the Data List lookup at the end of this method, and every template
        // it may seed, go through this field.
        this.storageManager = storageManager
        pointName = context.getString(R.string.point_column_name)
        pointLat = context.getString(R.string.point_column_lat)
        pointLon = context.getString(R.string.point_column_lon)
        pointEasting = context.getString(R.string.point_column_easting)
        pointNorthing = context.getString(R.string.point_column_northing)
        pointEastingLocal = context.getString(R.string.point_column_easting_local)
        pointNorthingLocal = context.getString(R.string.point_column_northing_local)
        pointElHeight = context.getString(R.string.point_column_el_height)
        pointLocalHeight = context.getString(R.string.point_column_height_local)
        pointGeoidHeight = context.getString(R.string.point_column_geoid_height)
        pointOrHeight = context.getString(R.string.point_column_or_height)
        pointHrms = context.getString(R.string.point_column_hrms)
        pointVrms = context.getString(R.string.point_column_vrms)
        pointScaleFactor = context.getString(R.string.point_column_scale_factor)
        pointElevationScaleFactor = context.getString(R.string.point_column_elevation_scale_factor)
        pointGridScaleFactor = context.getString(R.string.point_column_grid_scale_factor)
        pointNavMode = context.getString(R.string.point_column_nav_mode)
        pointAntHeight = context.getString(R.string.point_column_ant_height)
        pointSatUsed = context.getString(R.string.point_column_sat_used)
        pointSatTracked = context.getString(R.string.point_column_sat_tracked)
        pointPdop = context.getString(R.string.point_column_pdop)
        pointBaseLat = context.getString(R.string.point_column_base_lat)
        pointBaseLon = context.getString(R.string.point_column_base_lon)
        pointBaseH = context.getString(R.string.point_column_base_h)
        pointCasterIp = context.getString(R.string.point_column_caster_ip)
        pointMountPoint = context.getString(R.string.point_column_mount_point)
        pointAge = context.getString(R.string.point_column_age)
        pointDateTime = context.getString(R.string.point_column_date_time)
        pointTiltHead = context.getString(R.string.point_column_tilt_head)
        pointTiltRoll = context.getString(R.string.point_column_tilt_roll)
        pointTiltPitch = context.getString(R.string.point_column_tilt_pitch)
        pointImage = context.getString(R.string.point_column_has_photo)
        pointCasterUsername = context.getString(R.string.point_caster_username)
        pointSigmaMode = context.getString(R.string.point_sigma_mode)

        polylineName = context.getString(R.string.polyline_column_name)
        polylineNumberPoints = context.getString(R.string.polyline_column_number_points)
        polylineUtmLength = context.getString(R.string.polyline_column_utm_length)
        polylineGridLength = context.getString(R.string.polyline_column_grid_length)
        polylineSlopeLength = context.getString(R.string.polyline_column_slope_length)
        polylineDateTime = context.getString(R.string.polyline_column_datetime)
        polylineImage = context.getString(R.string.polyline_column_has_photo)

        polygonName = context.getString(R.string.polygon_column_name)
        polygonNumberPoints = context.getString(R.string.polygon_column_number_points)
        polygonPerimeter = context.getString(R.string.polygon_column_perimeter)
        polygonLocalPerimeter = context.getString(R.string.polygon_column_local_perimeter)
        polygonArea = context.getString(R.string.polygon_column_area)
        polygonDateTime = context.getString(R.string.polygon_column_datetime)
        polygonLocalArea = context.getString(R.string.local_area)
        polygonImage = context.getString(R.string.polygon_column_image)

        // Fresh maps on each call mean that labels from an earlier call are not kept once a
        // repeated call loads other strings.
        pointLabelToLabelKey = HashMap()
        polylineLabelToLabelKey = HashMap()
        polygonLabelToLabelKey = HashMap()
        pointLabelKeyToLabel = HashMap()
        polylineLabelKeyToLabel = HashMap()
        polygonLabelKeyToLabel = HashMap()

        // Key-to-label entries; every key that appears in a default template's column list has an
        // entry here, so convertKeysToLabels finds a label for each built-in column.
        pointLabelKeyToLabel[POINT_NAME_KEY] = pointName
        pointLabelKeyToLabel[POINT_LAT_KEY] = pointLat
        pointLabelKeyToLabel[POINT_LON_KEY] = pointLon
        pointLabelKeyToLabel[POINT_EASTING_KEY] = pointEasting
        pointLabelKeyToLabel[POINT_NORTHING_KEY] = pointNorthing
        pointLabelKeyToLabel[POINT_EASTING_LOCAL_KEY] = pointEastingLocal
        pointLabelKeyToLabel[POINT_NORTHING_LOCAL_KEY] = pointNorthingLocal
        pointLabelKeyToLabel[POINT_LOCAL_HEIGHT_KEY] = pointLocalHeight
        pointLabelKeyToLabel[POINT_EL_HEIGHT_KEY] = pointElHeight
        pointLabelKeyToLabel[POINT_GEOID_HEIGHT_KEY] = pointGeoidHeight
        pointLabelKeyToLabel[POINT_OR_HEIGHT_KEY] = pointOrHeight
        pointLabelKeyToLabel[POINT_HRMS_KEY] = pointHrms
        pointLabelKeyToLabel[POINT_VRMS_KEY] = pointVrms
        pointLabelKeyToLabel[POINT_SCALE_FACTOR_KEY] = pointScaleFactor
        pointLabelKeyToLabel[POINT_ELEVATION_SCALE_FACTOR_KEY] = pointElevationScaleFactor
        pointLabelKeyToLabel[POINT_GRID_SCALE_FACTOR_KEY] = pointGridScaleFactor
        pointLabelKeyToLabel[POINT_NAV_MODE_KEY] = pointNavMode
        pointLabelKeyToLabel[POINT_ANT_HEIGHT_KEY] = pointAntHeight
        pointLabelKeyToLabel[POINT_SAT_USED_KEY] = pointSatUsed
        pointLabelKeyToLabel[POINT_SAT_TRACKED_KEY] = pointSatTracked
        pointLabelKeyToLabel[POINT_PDOP_KEY] = pointPdop
        pointLabelKeyToLabel[POINT_BASE_LAT_KEY] = pointBaseLat
        pointLabelKeyToLabel[POINT_BASE_LON_KEY] = pointBaseLon
        pointLabelKeyToLabel[POINT_BASE_H_KEY] = pointBaseH
        pointLabelKeyToLabel[POINT_CASTER_IP_KEY] = pointCasterIp
        pointLabelKeyToLabel[POINT_MOUNT_POINT_KEY] = pointMountPoint
        pointLabelKeyToLabel[POINT_AGE_KEY] = pointAge
        pointLabelKeyToLabel[POINT_DATE_TIME_KEY] = pointDateTime
        pointLabelKeyToLabel[POINT_TILT_PITCH_KEY] = pointTiltPitch
        pointLabelKeyToLabel[POINT_TILT_ROLL_KEY] = pointTiltRoll
        pointLabelKeyToLabel[POINT_TILT_HEAD_KEY] = pointTiltHead
        pointLabelKeyToLabel[POINT_IMAGE_KEY] = pointImage
        pointLabelKeyToLabel[POINT_CASTER_USERNAME] = pointCasterUsername
        pointLabelKeyToLabel[POINT_SIGMA_MODE] = pointSigmaMode

        polylineLabelKeyToLabel[POLYLINE_NAME_KEY] = polylineName
        polylineLabelKeyToLabel[POLYLINE_NUMBER_POINTS_KEY] = polylineNumberPoints
        polylineLabelKeyToLabel[POLYLINE_UTM_LENGTH_KEY] = polylineUtmLength
        polylineLabelKeyToLabel[POLYLINE_GRID_LENGTH_KEY] = polylineGridLength
        polylineLabelKeyToLabel[POLYLINE_SLOPE_LENGTH_KEY] = polylineSlopeLength
        polylineLabelKeyToLabel[POLYLINE_DATE_TIME_KEY] = polylineDateTime
        polylineLabelKeyToLabel[POLYLINE_IMAGE_KEY] = polylineImage

        polygonLabelKeyToLabel[POLYGON_NAME_KEY] = polygonName
        polygonLabelKeyToLabel[POLYGON_NUMBER_POINTS_KEY] = polygonNumberPoints
        polygonLabelKeyToLabel[POLYGON_PERIMETER_KEY] = polygonPerimeter
        polygonLabelKeyToLabel[POLYGON_LOCAL_PERIMETER_KEY] = polygonLocalPerimeter
        polygonLabelKeyToLabel[POLYGON_AREA_KEY] = polygonArea
        polygonLabelKeyToLabel[POLYGON_LOCAL_AREA_KEY] = polygonLocalArea
        polygonLabelKeyToLabel[POLYGON_DATE_TIME_KEY] = polygonDateTime
        polygonLabelKeyToLabel[POLYGON_IMAGE_KEY] = polygonImage

        // The same pairs reversed, label to key, with the duplicate-label caveat noted on the map
        // fields.
        pointLabelToLabelKey[pointName] = POINT_NAME_KEY
        pointLabelToLabelKey[pointLat] = POINT_LAT_KEY
        pointLabelToLabelKey[pointLon] = POINT_LON_KEY
        pointLabelToLabelKey[pointEasting] = POINT_EASTING_KEY
        pointLabelToLabelKey[pointNorthing] = POINT_NORTHING_KEY
        pointLabelToLabelKey[pointEastingLocal] = POINT_EASTING_LOCAL_KEY
        pointLabelToLabelKey[pointNorthingLocal] = POINT_NORTHING_LOCAL_KEY
        pointLabelToLabelKey[pointLocalHeight] = POINT_LOCAL_HEIGHT_KEY
        pointLabelToLabelKey[pointElHeight] = POINT_EL_HEIGHT_KEY
        pointLabelToLabelKey[pointGeoidHeight] = POINT_GEOID_HEIGHT_KEY
        pointLabelToLabelKey[pointOrHeight] = POINT_OR_HEIGHT_KEY
        pointLabelToLabelKey[pointHrms] = POINT_HRMS_KEY
        pointLabelToLabelKey[pointVrms] = POINT_VRMS_KEY
        pointLabelToLabelKey[pointScaleFactor] = POINT_SCALE_FACTOR_KEY
        pointLabelToLabelKey[pointElevationScaleFactor] = POINT_ELEVATION_SCALE_FACTOR_KEY
        pointLabelToLabelKey[pointGridScaleFactor] = POINT_GRID_SCALE_FACTOR_KEY
        pointLabelToLabelKey[pointNavMode] = POINT_NAV_MODE_KEY
        pointLabelToLabelKey[pointAntHeight] = POINT_ANT_HEIGHT_KEY
        pointLabelToLabelKey[pointSatUsed] = POINT_SAT_USED_KEY
        pointLabelToLabelKey[pointSatTracked] = POINT_SAT_TRACKED_KEY
        pointLabelToLabelKey[pointPdop] = POINT_PDOP_KEY
        pointLabelToLabelKey[pointBaseLat] = POINT_BASE_LAT_KEY
        pointLabelToLabelKey[pointBaseLon] = POINT_BASE_LON_KEY
        pointLabelToLabelKey[pointBaseH] = POINT_BASE_H_KEY
        pointLabelToLabelKey[pointCasterIp] = POINT_CASTER_IP_KEY
        pointLabelToLabelKey[pointMountPoint] = POINT_MOUNT_POINT_KEY
        pointLabelToLabelKey[pointAge] = POINT_AGE_KEY
        pointLabelToLabelKey[pointDateTime] = POINT_DATE_TIME_KEY
        pointLabelToLabelKey[pointTiltPitch] = POINT_TILT_PITCH_KEY
        pointLabelToLabelKey[pointTiltRoll] = POINT_TILT_ROLL_KEY
        pointLabelToLabelKey[pointTiltHead] = POINT_TILT_HEAD_KEY
        pointLabelToLabelKey[pointImage] = POINT_IMAGE_KEY
        pointLabelToLabelKey[pointCasterUsername] = POINT_CASTER_USERNAME
        pointLabelToLabelKey[pointSigmaMode] = POINT_SIGMA_MODE

        polylineLabelToLabelKey[polylineName] = POLYLINE_NAME_KEY
        polylineLabelToLabelKey[polylineNumberPoints] = POLYLINE_NUMBER_POINTS_KEY
        polylineLabelToLabelKey[polylineUtmLength] = POLYLINE_UTM_LENGTH_KEY
        polylineLabelToLabelKey[polylineGridLength] = POLYLINE_GRID_LENGTH_KEY
        polylineLabelToLabelKey[polylineSlopeLength] = POLYLINE_SLOPE_LENGTH_KEY
        polylineLabelToLabelKey[polylineDateTime] = POLYLINE_DATE_TIME_KEY
        polylineLabelToLabelKey[polylineImage] = POLYLINE_IMAGE_KEY

        polygonLabelToLabelKey[polygonName] = POLYGON_NAME_KEY
        polygonLabelToLabelKey[polygonNumberPoints] = POLYGON_NUMBER_POINTS_KEY
        polygonLabelToLabelKey[polygonPerimeter] = POLYGON_PERIMETER_KEY
        polygonLabelToLabelKey[polygonLocalPerimeter] = POLYGON_LOCAL_PERIMETER_KEY
        polygonLabelToLabelKey[polygonArea] = POLYGON_AREA_KEY
        polygonLabelToLabelKey[polygonLocalArea] = POLYGON_LOCAL_AREA_KEY
        polygonLabelToLabelKey[polygonDateTime] = POLYGON_DATE_TIME_KEY
        polygonLabelToLabelKey[polygonImage] = POLYGON_IMAGE_KEY


        // The whole default set depends on this one lookup: with no storage manager or project it
        // yields null, and addDefaultTemplates then also finds nothing to store into.
        val dataListTemplate = ColumnsUtil.storageManager?.project?.getColumnsTemplate(
            DATA_LIST_TEMPLATE_NAME
        )

        // Only the absence of Data List triggers seeding, and then all three defaults are stored;
        // if Data List exists but the other two were deleted, they are not recreated here.
        if (dataListTemplate == null) {
            addDefaultTemplates()
        }

    }

    /**
     * Stores the three built-in templates one after another; resetTemplate calls it again after
     * deleting the stored templates.
     */
    private fun addDefaultTemplates() {
        setupDataListTemplate()
        setupPENHTemplate()
        setupPNEHTemplate()
    }

    /**
     * Builds the Data List template: every point, polyline and polygon key in display order, with
     * only a few columns switched on by default.
     */
    private fun setupDataListTemplate() {

        val pointColumns = ArrayList<String>()
        val polylineColumns = ArrayList<String>()
        val polygonColumns = ArrayList<String>()

        // Visibility maps list only the columns that start visible; any key missing from a map
        // counts as hidden, because isColumnVisible treats a missing entry as false.
        val pointColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val polylineColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val polygonColumnsVisibility: HashMap<String, Boolean> = HashMap()
        // One empty map instance is passed in all four slots for custom-field and quick-code
        // visibility.
        val emptyColumnsVisibility: HashMap<String, Boolean> = HashMap()

        // List order is column order: headers, the edit dialog and row cells all follow it. The 34
        // point keys here match the 34 entries in the point label map.
        pointColumns.add(POINT_NAME_KEY)
        pointColumns.add(POINT_EASTING_KEY)
        pointColumns.add(POINT_NORTHING_KEY)
        pointColumns.add(POINT_EASTING_LOCAL_KEY)
        pointColumns.add(POINT_NORTHING_LOCAL_KEY)
        pointColumns.add(POINT_LOCAL_HEIGHT_KEY)
        pointColumns.add(POINT_EL_HEIGHT_KEY)
        pointColumns.add(POINT_LAT_KEY)
        pointColumns.add(POINT_LON_KEY)
        pointColumns.add(POINT_GEOID_HEIGHT_KEY)
        pointColumns.add(POINT_OR_HEIGHT_KEY)
        pointColumns.add(POINT_HRMS_KEY)
        pointColumns.add(POINT_VRMS_KEY)
        pointColumns.add(POINT_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_ELEVATION_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_GRID_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_NAV_MODE_KEY)
        pointColumns.add(POINT_ANT_HEIGHT_KEY)
        pointColumns.add(POINT_SAT_USED_KEY)
        pointColumns.add(POINT_SAT_TRACKED_KEY)
        pointColumns.add(POINT_PDOP_KEY)
        pointColumns.add(POINT_BASE_LAT_KEY)
        pointColumns.add(POINT_BASE_LON_KEY)
        pointColumns.add(POINT_BASE_H_KEY)
        pointColumns.add(POINT_CASTER_IP_KEY)
        pointColumns.add(POINT_MOUNT_POINT_KEY)
        pointColumns.add(POINT_AGE_KEY)
        pointColumns.add(POINT_TILT_PITCH_KEY)
        pointColumns.add(POINT_TILT_ROLL_KEY)
        pointColumns.add(POINT_TILT_HEAD_KEY)
        pointColumns.add(POINT_DATE_TIME_KEY)
        pointColumns.add(POINT_IMAGE_KEY)
        pointColumns.add(POINT_CASTER_USERNAME)
        pointColumns.add(POINT_SIGMA_MODE)

        polylineColumns.add(POLYLINE_NAME_KEY)
        polylineColumns.add(POLYLINE_NUMBER_POINTS_KEY)
        polylineColumns.add(POLYLINE_UTM_LENGTH_KEY)
        polylineColumns.add(POLYLINE_GRID_LENGTH_KEY)
        polylineColumns.add(POLYLINE_SLOPE_LENGTH_KEY)
        polylineColumns.add(POLYLINE_DATE_TIME_KEY)
        polylineColumns.add(POLYLINE_IMAGE_KEY)

        polygonColumns.add(POLYGON_NAME_KEY)
        polygonColumns.add(POLYGON_NUMBER_POINTS_KEY)
        polygonColumns.add(POLYGON_PERIMETER_KEY)
        polygonColumns.add(POLYGON_LOCAL_PERIMETER_KEY)
        polygonColumns.add(POLYGON_AREA_KEY)
        polygonColumns.add(POLYGON_LOCAL_AREA_KEY)
        polygonColumns.add(POLYGON_DATE_TIME_KEY)
        polygonColumns.add(POLYGON_IMAGE_KEY)

        // Unlike the other two defaults, Data List shows latitude and longitude as well as name,
        // easting, northing and ellipsoidal height.
        pointColumnsVisibility[POINT_NAME_KEY] = true
        pointColumnsVisibility[POINT_LAT_KEY] = true
        pointColumnsVisibility[POINT_LON_KEY] = true
        pointColumnsVisibility[POINT_EASTING_KEY] = true
        pointColumnsVisibility[POINT_NORTHING_KEY] = true
        pointColumnsVisibility[POINT_EL_HEIGHT_KEY] = true

        // Image columns are listed for polylines and polygons but get no entry, so they start
        // hidden.
        polylineColumnsVisibility[POLYLINE_NAME_KEY] = true
        polylineColumnsVisibility[POLYLINE_NUMBER_POINTS_KEY] = true
        polylineColumnsVisibility[POLYLINE_UTM_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_GRID_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_SLOPE_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_DATE_TIME_KEY] = true

        polygonColumnsVisibility[POLYGON_NAME_KEY] = true
        polygonColumnsVisibility[POLYGON_NUMBER_POINTS_KEY] = true
        polygonColumnsVisibility[POLYGON_PERIMETER_KEY] = true
        polygonColumnsVisibility[POLYGON_LOCAL_PERIMETER_KEY] = true
        polygonColumnsVisibility[POLYGON_AREA_KEY] = true
        polygonColumnsVisibility[POLYGON_LOCAL_AREA_KEY] = true
        polygonColumnsVisibility[POLYGON_DATE_TIME_KEY] = true

        // Argument order, read from the named properties passed in getTemplateForCadastre: name,
        // then point columns, point visibility and point custom visibility, then the same three
        // for polylines and polygons, and last point quick-code visibility.
        val dataListTemplate = ModelColumnsTemplate(
            DATA_LIST_TEMPLATE_NAME,
            pointColumns,
            pointColumnsVisibility,
            emptyColumnsVisibility,
            polylineColumns,
            polylineColumnsVisibility,
            emptyColumnsVisibility,
            polygonColumns,
            polygonColumnsVisibility,
            emptyColumnsVisibility,
            emptyColumnsVisibility
        )
        storeTemplate(dataListTemplate)
    }

    /**
     * Same column lists as Data List under the name-easting-northing-height name; only the default
     * point visibility differs.
     */
    private fun setupPENHTemplate() {

        val pointColumns = ArrayList<String>()
        val polylineColumns = ArrayList<String>()
        val polygonColumns = ArrayList<String>()

        val pointColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val polylineColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val polygonColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val emptyColumnsVisibility: HashMap<String, Boolean> = HashMap()

        pointColumns.add(POINT_NAME_KEY)
        pointColumns.add(POINT_EASTING_KEY)
        pointColumns.add(POINT_NORTHING_KEY)
        pointColumns.add(POINT_EASTING_LOCAL_KEY)
        pointColumns.add(POINT_NORTHING_LOCAL_KEY)
        pointColumns.add(POINT_LOCAL_HEIGHT_KEY)
        pointColumns.add(POINT_EL_HEIGHT_KEY)
        pointColumns.add(POINT_LAT_KEY)
        pointColumns.add(POINT_LON_KEY)
        pointColumns.add(POINT_GEOID_HEIGHT_KEY)
        pointColumns.add(POINT_OR_HEIGHT_KEY)
        pointColumns.add(POINT_HRMS_KEY)
        pointColumns.add(POINT_VRMS_KEY)
        pointColumns.add(POINT_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_ELEVATION_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_GRID_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_NAV_MODE_KEY)
        pointColumns.add(POINT_ANT_HEIGHT_KEY)
        pointColumns.add(POINT_SAT_USED_KEY)
        pointColumns.add(POINT_SAT_TRACKED_KEY)
        pointColumns.add(POINT_PDOP_KEY)
        pointColumns.add(POINT_BASE_LAT_KEY)
        pointColumns.add(POINT_BASE_LON_KEY)
        pointColumns.add(POINT_BASE_H_KEY)
        pointColumns.add(POINT_CASTER_IP_KEY)
        pointColumns.add(POINT_MOUNT_POINT_KEY)
        pointColumns.add(POINT_AGE_KEY)
        pointColumns.add(POINT_TILT_PITCH_KEY)
        pointColumns.add(POINT_TILT_ROLL_KEY)
        pointColumns.add(POINT_TILT_HEAD_KEY)
        pointColumns.add(POINT_DATE_TIME_KEY)
        pointColumns.add(POINT_IMAGE_KEY)
        pointColumns.add(POINT_CASTER_USERNAME)
        pointColumns.add(POINT_SIGMA_MODE)

        polylineColumns.add(POLYLINE_NAME_KEY)
        polylineColumns.add(POLYLINE_NUMBER_POINTS_KEY)
        polylineColumns.add(POLYLINE_UTM_LENGTH_KEY)
        polylineColumns.add(POLYLINE_GRID_LENGTH_KEY)
        polylineColumns.add(POLYLINE_SLOPE_LENGTH_KEY)
        polylineColumns.add(POLYLINE_DATE_TIME_KEY)
        polylineColumns.add(POLYLINE_IMAGE_KEY)

        polygonColumns.add(POLYGON_NAME_KEY)
        polygonColumns.add(POLYGON_NUMBER_POINTS_KEY)
        polygonColumns.add(POLYGON_PERIMETER_KEY)
        polygonColumns.add(POLYGON_LOCAL_PERIMETER_KEY)
        polygonColumns.add(POLYGON_AREA_KEY)
        polygonColumns.add(POLYGON_LOCAL_AREA_KEY)
        polygonColumns.add(POLYGON_DATE_TIME_KEY)
        polygonColumns.add(POLYGON_IMAGE_KEY)

        pointColumnsVisibility[POINT_NAME_KEY] = true
        // Explicit false has the same effect as leaving the key out, since isColumnVisible
        // defaults to false; the entries make the hidden latitude and longitude plain to read.
        pointColumnsVisibility[POINT_LAT_KEY] = false
        pointColumnsVisibility[POINT_LON_KEY] = false
        pointColumnsVisibility[POINT_EASTING_KEY] = true
        pointColumnsVisibility[POINT_NORTHING_KEY] = true
        pointColumnsVisibility[POINT_EL_HEIGHT_KEY] = true

        polylineColumnsVisibility[POLYLINE_NAME_KEY] = true
        polylineColumnsVisibility[POLYLINE_NUMBER_POINTS_KEY] = true
        polylineColumnsVisibility[POLYLINE_UTM_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_GRID_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_SLOPE_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_DATE_TIME_KEY] = true

        polygonColumnsVisibility[POLYGON_NAME_KEY] = true
        polygonColumnsVisibility[POLYGON_NUMBER_POINTS_KEY] = true
        polygonColumnsVisibility[POLYGON_PERIMETER_KEY] = true
        polygonColumnsVisibility[POLYGON_LOCAL_PERIMETER_KEY] = true
        polygonColumnsVisibility[POLYGON_AREA_KEY] = true
        polygonColumnsVisibility[POLYGON_LOCAL_AREA_KEY] = true
        polygonColumnsVisibility[POLYGON_DATE_TIME_KEY] = true

        val pointElevationTemplate = ModelColumnsTemplate(
            NAME_EASTING_NORTHING_ELHEIGHT,
            pointColumns,
            pointColumnsVisibility,
            emptyColumnsVisibility,
            polylineColumns,
            polylineColumnsVisibility,
            emptyColumnsVisibility,
            polygonColumns,
            polygonColumnsVisibility,
            emptyColumnsVisibility,
            emptyColumnsVisibility
        )

        storeTemplate(pointElevationTemplate)
    }

    /**
     * Identical to setupPENHTemplate except that northing is listed before easting, so tables
     * built from this template show northing first.
     */
    private fun setupPNEHTemplate() {

        val pointColumns = ArrayList<String>()
        val polylineColumns = ArrayList<String>()
        val polygonColumns = ArrayList<String>()

        val pointColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val polylineColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val polygonColumnsVisibility: HashMap<String, Boolean> = HashMap()
        val emptyColumnsVisibility: HashMap<String, Boolean> = HashMap()

        pointColumns.add(POINT_NAME_KEY)
        // The swapped pair here is the only difference from the PENH template.
        pointColumns.add(POINT_NORTHING_KEY)
        pointColumns.add(POINT_EASTING_KEY)
        pointColumns.add(POINT_EASTING_LOCAL_KEY)
        pointColumns.add(POINT_NORTHING_LOCAL_KEY)
        pointColumns.add(POINT_LOCAL_HEIGHT_KEY)
        pointColumns.add(POINT_EL_HEIGHT_KEY)
        pointColumns.add(POINT_LAT_KEY)
        pointColumns.add(POINT_LON_KEY)
        pointColumns.add(POINT_GEOID_HEIGHT_KEY)
        pointColumns.add(POINT_OR_HEIGHT_KEY)
        pointColumns.add(POINT_HRMS_KEY)
        pointColumns.add(POINT_VRMS_KEY)
        pointColumns.add(POINT_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_ELEVATION_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_GRID_SCALE_FACTOR_KEY)
        pointColumns.add(POINT_NAV_MODE_KEY)
        pointColumns.add(POINT_ANT_HEIGHT_KEY)
        pointColumns.add(POINT_SAT_USED_KEY)
        pointColumns.add(POINT_SAT_TRACKED_KEY)
        pointColumns.add(POINT_PDOP_KEY)
        pointColumns.add(POINT_BASE_LAT_KEY)
        pointColumns.add(POINT_BASE_LON_KEY)
        pointColumns.add(POINT_BASE_H_KEY)
        pointColumns.add(POINT_CASTER_IP_KEY)
        pointColumns.add(POINT_MOUNT_POINT_KEY)
        pointColumns.add(POINT_AGE_KEY)
        pointColumns.add(POINT_TILT_PITCH_KEY)
        pointColumns.add(POINT_TILT_ROLL_KEY)
        pointColumns.add(POINT_TILT_HEAD_KEY)
        pointColumns.add(POINT_DATE_TIME_KEY)
        pointColumns.add(POINT_IMAGE_KEY)
        pointColumns.add(POINT_CASTER_USERNAME)
        pointColumns.add(POINT_SIGMA_MODE)

        polylineColumns.add(POLYLINE_NAME_KEY)
        polylineColumns.add(POLYLINE_NUMBER_POINTS_KEY)
        polylineColumns.add(POLYLINE_UTM_LENGTH_KEY)
        polylineColumns.add(POLYLINE_GRID_LENGTH_KEY)
        polylineColumns.add(POLYLINE_SLOPE_LENGTH_KEY)
        polylineColumns.add(POLYLINE_DATE_TIME_KEY)
        polylineColumns.add(POLYLINE_IMAGE_KEY)

        polygonColumns.add(POLYGON_NAME_KEY)
        polygonColumns.add(POLYGON_NUMBER_POINTS_KEY)
        polygonColumns.add(POLYGON_PERIMETER_KEY)
        polygonColumns.add(POLYGON_LOCAL_PERIMETER_KEY)
        polygonColumns.add(POLYGON_AREA_KEY)
        polygonColumns.add(POLYGON_LOCAL_AREA_KEY)
        polygonColumns.add(POLYGON_DATE_TIME_KEY)
        polygonColumns.add(POLYGON_IMAGE_KEY)

        pointColumnsVisibility[POINT_NAME_KEY] = true
        pointColumnsVisibility[POINT_LAT_KEY] = false
        pointColumnsVisibility[POINT_LON_KEY] = false
        pointColumnsVisibility[POINT_EASTING_KEY] = true
        pointColumnsVisibility[POINT_NORTHING_KEY] = true
        pointColumnsVisibility[POINT_EL_HEIGHT_KEY] = true

        polylineColumnsVisibility[POLYLINE_NAME_KEY] = true
        polylineColumnsVisibility[POLYLINE_NUMBER_POINTS_KEY] = true
        polylineColumnsVisibility[POLYLINE_UTM_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_GRID_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_SLOPE_LENGTH_KEY] = true
        polylineColumnsVisibility[POLYLINE_DATE_TIME_KEY] = true

        polygonColumnsVisibility[POLYGON_NAME_KEY] = true
        polygonColumnsVisibility[POLYGON_NUMBER_POINTS_KEY] = true
        polygonColumnsVisibility[POLYGON_PERIMETER_KEY] = true
        polygonColumnsVisibility[POLYGON_LOCAL_PERIMETER_KEY] = true
        polygonColumnsVisibility[POLYGON_AREA_KEY] = true
        polygonColumnsVisibility[POLYGON_LOCAL_AREA_KEY] = true
        polygonColumnsVisibility[POLYGON_DATE_TIME_KEY] = true

        val pointNorthingTemplate = ModelColumnsTemplate(
            NAME_NORTHING_EASTING_ELHEIGHT,
            pointColumns,
            pointColumnsVisibility,
            emptyColumnsVisibility,
            polylineColumns,
            polylineColumnsVisibility,
            emptyColumnsVisibility,
            polygonColumns,
            polygonColumnsVisibility,
            emptyColumnsVisibility,
            emptyColumnsVisibility
        )

        storeTemplate(pointNorthingTemplate)
    }

    /**
     * Hands the template to the project for storage; with no storage manager or open project the
     * call does nothing and gives no signal.
     */
    fun storeTemplate(template: ModelColumnsTemplate) {
        storageManager?.project?.storeColumnsTemplate(
            template
        )
    }

    /**
     * Null when there is no storage manager or open project, which callers must tell apart from an
     * empty list.
     */
    fun getAllTemplateNames(): ArrayList<String>? {
        return storageManager?.project?.getAllColumnsTemplateNames()
    }

    /**
     * Also used to test whether a name is taken: a non-null result means a stored template with
     * that name exists.
     */
    fun getTemplate(templateName: String): ModelColumnsTemplate? {
        return storageManager?.project?.getColumnsTemplate(templateName)
    }

    /**
     * Starts from Data List's stored lists and maps, then replaces the point visibility with the
     * fixed cadastre set. The returned template keeps the Data List name and is not stored here.
     * Returns null when Data List cannot be read.
     */
    fun getTemplateForCadastre(): ModelColumnsTemplate? {
        val dataListTemplate = storageManager?.project?.getColumnsTemplate(DATA_LIST_TEMPLATE_NAME)

        if (dataListTemplate != null) {
            // The new template receives the same list and map objects that the Data List template
            // returned, so the clears below act on the maps that dataListTemplate also holds.
            val cadastreTemplate = ModelColumnsTemplate(
                dataListTemplate.name,
                dataListTemplate.pointColumns,
                dataListTemplate.pointColumnsVisibility,
                dataListTemplate.pointCustomColumnsVisibility,
                dataListTemplate.polylineColumns,
                dataListTemplate.polylineColumnsVisibility,
                dataListTemplate.polylineCustomColumnsVisibility,
                dataListTemplate.polygonColumns,
                dataListTemplate.polygonColumnsVisibility,
                dataListTemplate.polygonCustomColumnsVisibility,
                dataListTemplate.pointQuickCodeColumnsVisibility
            )

            // Both point visibility maps are emptied first, so any column outside cadastreColumns,
            // built-in or custom, ends up hidden.
            cadastreTemplate.pointColumnsVisibility.clear()
            cadastreTemplate.pointCustomColumnsVisibility.clear()
            for (key in cadastreColumns) {
                cadastreTemplate.pointColumnsVisibility[key] = true
            }
            // A custom field named "code" is shown as well; custom visibility is keyed by the bare
            // field name, without CUSTOM_PREFIX.
            cadastreTemplate.pointCustomColumnsVisibility["code"] = true
            return cadastreTemplate
        }
        return dataListTemplate
    }

    /**
     * Returns false for Data List without touching storage, null when there is no project, and
     * otherwise whatever the project's delete reports.
     */
    fun deleteTemplate(templateName: String): Boolean? {
        return if (templateName != DATA_LIST_TEMPLATE_NAME) {
            storageManager?.project?.deleteColumnsTemplate(
                templateName
            )
        } else false
    }

    /**
     * Each key is looked up in the point, polyline and then polygon label maps, and falls back to
     * the key text itself. Unknown keys, including prefixed custom and quick-code keys, therefore
     * come back unchanged for the caller to strip.
     */
    fun convertKeysToLabels(keys: ArrayList<String>): ArrayList<String> {
        val arrayList = ArrayList<String>(keys.size)
        var columnLabel: String?
        for (key in keys) {

            columnLabel = pointLabelKeyToLabel[key]
            if (columnLabel == null) {
                columnLabel = polylineLabelKeyToLabel[key]
            }
            if (columnLabel == null) {
                columnLabel = polygonLabelKeyToLabel[key]
            }
            if (columnLabel == null) {
                columnLabel = key
            }

            // Locale.ENGLISH keeps the comparison independent of the device locale, where
            // lowercasing rules for some letters differ.
            val temp = columnLabel.lowercase(Locale.ENGLISH)
            // A label that trims and lowercases to "name" gets two spaces on each side; for a
            // label reading Name the cell text becomes two spaces, Name, two spaces, which widens
            // that header.
            arrayList.add(
                if (temp.trim { it <= ' ' } == "name")
                    "  $columnLabel  "
                else
                    columnLabel
            )
        }
        return arrayList
    }

    /**
     * Lists every point column the edit dialog offers: all of the template's point keys whether
     * visible or not, then one CUSTOM_PREFIX key per project custom field, then one
     * QUICK_CODE_PREFIX key per quick-code group title. The dialog shows checkboxes in this order.
     */
    private fun getPointAllColumns(
        columnsTemplate: ModelColumnsTemplate,
    ): ArrayList<String> {
        val allCustomFields = storageManager?.project?.allCustomFieldsPoints
        val customColumnsKey = ArrayList<String>()
        // With no project or no custom fields the list stays empty and only built-in and
        // quick-code columns are offered.
        allCustomFields?.let { customFields ->
            for (i in customFields.indices) {
                customColumnsKey.add(
                    CUSTOM_PREFIX + customFields[i].name
                )
            }
        }

        val quickCodeGroups = storageManager?.project?.quickCodeGroupsTitle
        val quickCodeColumns = ArrayList<String>()
        quickCodeGroups?.let { groups ->
            for (groupTitle in groups) {
                quickCodeColumns.add(
                    QUICK_CODE_PREFIX + groupTitle
                )
            }
        }

        val allColumnsKey = ArrayList<String>()
        allColumnsKey.addAll(
            columnsTemplate.pointColumns
        )
        allColumnsKey.addAll(customColumnsKey)
        allColumnsKey.addAll(quickCodeColumns)

        return allColumnsKey
    }

    /**
     * Builds the ordered key list for the point table: visible built-in columns, then visible
     * custom fields and visible quick-code groups, each prefixed. Pass this same list to
     * getPointRowData so each cell sits under its header.
     */
    fun getPointHeaderData(
        template: ModelColumnsTemplate,
    ): ArrayList<String> {
        val allCustomFields = storageManager?.project?.allCustomFieldsPoints
        val allCustomColumns = ArrayList<String>()
        allCustomFields?.let { customFields ->
            for (i in customFields.indices) {
                allCustomColumns.add(customFields[i].name)
            }
        }

        // The template picks which custom field names are visible; names come back bare, which is
        // why the prefix is added afterwards.
        val customColumns = template.getVisiblePointCustomColumns(
            allCustomColumns
        )
        val prefixedCustomColumns = ArrayList<String>()
        customColumns.forEach {
            prefixedCustomColumns.add(
                CUSTOM_PREFIX + it
            )
        }

        val quickCodeGroups = storageManager?.project?.quickCodeGroupsTitle
        // The cast expects the project to supply the group titles as a non-null ArrayList.
        val quickCodeColumns = template.getVisibleQuickCodeColumns(quickCodeGroups as ArrayList<String>)
        val prefixedQuickCodeColumns = ArrayList<String>()
        quickCodeColumns.forEach {
            prefixedQuickCodeColumns.add(
                QUICK_CODE_PREFIX + it
            )
        }

        // The order of these three addAll calls sets the header order, and getPointRowData follows
        // whatever order it is given.
        val visibleColumns = ArrayList<String>()
        visibleColumns.addAll(template.visiblePointColumns)
        visibleColumns.addAll(prefixedCustomColumns)
        visibleColumns.addAll(prefixedQuickCodeColumns)

        return visibleColumns
    }

    /**
     * Returns the template's full polyline key list as is, without applying the visibility map;
     * getPolylineHeader uses the visible list instead.
     */
    fun getPolyLineHeaderData(
        template: ModelColumnsTemplate,
    ): ArrayList<String> {
        return template.polylineColumns
    }

    /**
     * Same for polygons: the full key list, visibility not applied.
     */
    fun getPolygonHeaderData(
        template: ModelColumnsTemplate,
    ): ArrayList<String> {
        return template.polygonColumns
    }

    /**
     * Produces display names from keys: "||CuStOm||Depth" becomes "Depth", a quick-code key loses
     * QUICK_CODE_PREFIX, and any other entry goes through StringFormatUtils.trim. Output order and
     * size match the input.
     */
    fun trimHeaders(headers: ArrayList<String>): ArrayList<String> {
        val trimmedHeaders = ArrayList<String>()
        headers.forEach {
            when {
                it.startsWith(CUSTOM_PREFIX) -> {
                    val trimmed = it.substring(CUSTOM_PREFIX.length)
                    trimmedHeaders.add(trimmed)
                }
                it.startsWith(QUICK_CODE_PREFIX) -> {
                    val trimmed = it.substring(QUICK_CODE_PREFIX.length)
                    trimmedHeaders.add(trimmed)
                }
                else -> {
                    val trimmed = StringFormatUtils.trim(it)
                    trimmedHeaders.add(trimmed)
                }
            }
        }
        return trimmedHeaders
    }

    /**
     * Builds one point's cells in header order. Values that several headers share are computed
     * once per call: the DMS pair for latitude and longitude, the projected easting and northing,
     * and the geoid height. forExport chooses decimal degrees to 9 places over DMS text. Returns
     * an empty row when no project model is available.
     */
    fun getPointRowData(
        point: ModelPoint,
        forExport: Boolean,
        projectSpatialRef: Int,
        headers: ArrayList<String>,
    ): ArrayList<String> {
        val rowData = ArrayList<String>()
        val project = storageManager?.project
        val projectModel = project?.projectModel
        // Without a project model no cell can be built, so the caller gets an empty list rather
        // than a row of blanks.
        projectModel ?: return ArrayList()
        // Localized means localization is switched on and a result exists; local easting, northing
        // and height print "-" when this is false.
        val isLocalized =
            projectModel.localizationEnable && projectModel.localizationResult != null
        val mapUtils = MapUtils()
        // Per-row caches filled on first use, so a row holding both latitude and longitude formats
        // the DMS pair only once.
        var geoPointAsDms:Array<String>? = null
        var geoPointBaseAsDms:Array<String>? = null
        var geoidHeight: Double? = null
        var enGeoPoint: GeoPoint? = null
        for (it in headers) {
            when (it) {
                POINT_NAME_KEY -> rowData.add(point.name)
                POINT_LAT_KEY -> {
                    // DMS formatting takes a GeoPoint built as (lon, lat); index 0 of the result
                    // is read for latitude and index 1 for longitude.
                    if (geoPointAsDms == null)
                        geoPointAsDms = StringFormatUtils.formatAsDms(
                            GeoPoint(
                                point.lon, point.lat
                            )
                        )
                    // Export writes the raw latitude with 9 as the digits argument; display uses
                    // the DMS text.
                    if (forExport)
                        rowData.add(
                            StringFormatUtils.getString(
                                point.lat, 9
                            )
                        )
                    else
                        if (geoPointAsDms.isNotEmpty())
                            rowData.add(
                                geoPointAsDms[0]
                            )
                }
                POINT_LON_KEY -> {
                    if (geoPointAsDms == null)
                        geoPointAsDms = StringFormatUtils.formatAsDms(
                            GeoPoint(
                                point.lon, point.lat
                            )
                        )
                    if (forExport)
                        rowData.add(
                            StringFormatUtils.getString(
                                point.lon, 9
                            )
                        )
                    else
                        if (geoPointAsDms.isNotEmpty())
                            rowData.add(
                                geoPointAsDms[1]
                            )
                }
                POINT_EASTING_KEY -> {
                    // Projection into the project's spatial reference happens once per row and is
                    // reused by northing and both local coordinates.
                    if (enGeoPoint == null)
                        enGeoPoint = mapUtils.project(
                            point.lon, point.lat, projectSpatialRef
                        )
                    rowData.add(
                        StringFormatUtils.getString(enGeoPoint.x, 3)
                    )
                }
                POINT_NORTHING_KEY -> {
                    if (enGeoPoint == null)
                        enGeoPoint =  mapUtils.project(
                            point.lon,
                            point.lat,
                            projectSpatialRef
                        )
                    rowData.add(
                        StringFormatUtils.getString(enGeoPoint.y, 3)
                    )
                }
                // Local height comes from the ellipsoidal height and the project model, and does
                // not need the projected coordinates.
                POINT_LOCAL_HEIGHT_KEY -> {
                    if (isLocalized){
                        val localHeight =
                            LocalizationUtil.getLocalHeight(point.height, projectModel)
                        rowData.add(
                            StringFormatUtils.getString(localHeight, 3)
                        )
                    } else rowData.add("-")
                }
                POINT_EASTING_LOCAL_KEY-> {
                    // Local easting is derived from the projected grid coordinates, so the
                    // projection is run here if no earlier header has already done it.
                    if (isLocalized) {
                        if (enGeoPoint == null)
                            enGeoPoint =  mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                        if (projectModel.localizationResult != null) {
                            val localEasting = LocalizationUtil.getLocalEasting(
                                enGeoPoint.x,
                                enGeoPoint.y,
                                projectModel.localizationResult!!
                            )
                            rowData.add(
                                StringFormatUtils.getString(localEasting, 3)
                            )
                        } else rowData.add("")
                    } else rowData.add("-")
                }
                POINT_NORTHING_LOCAL_KEY-> {
                    if (isLocalized) {
                        if (enGeoPoint == null)
                            enGeoPoint =  mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                        if (projectModel.localizationResult != null) {
                            val localNorthing = LocalizationUtil.getLocalNorthing(
                                enGeoPoint.x,
                                enGeoPoint.y,
                                projectModel.localizationResult!!
                            )
                            rowData.add(
                                StringFormatUtils.getString(localNorthing, 3)
                            )
                        } else rowData.add("")
                    } else rowData.add("-")
                }
                // The ellipsoidal height is printed as stored, with no geoid or localization
                // applied.
                POINT_EL_HEIGHT_KEY -> rowData.add(
                    StringFormatUtils.getString(point.height, 3)
                )
                // The geoid separation is read from the grid once per row and shared with the
                // orthometric height column.
                POINT_GEOID_HEIGHT_KEY -> {
                    if (geoidHeight == null) {
                        try {
                            geoidHeight = GeoidGridManager.at(point.lat, point.lon)
                        } catch (e: IllegalArgumentException) {
                            geoidHeight = Double.NaN
                        }
                    }
                    rowData.add(
                        StringFormatUtils.getString(geoidHeight!!, 4)
                    )
                }
                // Orthometric height is the ellipsoidal height minus the geoid separation, for
                // example 100.0 minus 25.5 gives 74.5, with 4 as the digits argument.
                POINT_OR_HEIGHT_KEY -> {
                    if (geoidHeight == null) {
                        try {
                            geoidHeight = GeoidGridManager.at(point.lat, point.lon)
                        } catch (e: IllegalArgumentException) {
                            geoidHeight = Double.NaN
                        }
                    }
                    rowData.add(
                        StringFormatUtils.getString(point.height - geoidHeight!!, 4)
                    )
                }
                POINT_HRMS_KEY -> {
                    rowData.add(StringFormatUtils.getString(point.hrms.toDouble(), 3))
                }
                POINT_VRMS_KEY -> {
                    rowData.add(
                        StringFormatUtils.getString(point.vrms.toDouble(), 3)
                    )
                }
                // The combined factor is computed from the point's position and height plus the
                // UTM zone number read from the spatial reference id; it is recomputed each time
                // and not cached.
                POINT_SCALE_FACTOR_KEY -> {
                    val combinedScaleFactor = Corrections.combinedScaleFactor(
                        GeoPoint(
                            point.lon, point.lat, point.height
                        ),
                        mapUtils.getUtmZoneNumberById(projectSpatialRef)
                    )
                    rowData.add(StringFormatUtils.getString(combinedScaleFactor, 9))
                }
                POINT_ELEVATION_SCALE_FACTOR_KEY -> {
                    // The same call serves both factor columns: this branch prints the pair's
                    // second value and the grid branch below prints its first.
                    val factors = Corrections.elevationAndGridScaleFactor(
                        GeoPoint(point.lon, point.lat, point.height),
                        mapUtils.getUtmZoneNumberById(projectSpatialRef)
                    )
                    rowData.add(StringFormatUtils.getString(factors.second, 9))
                }
                POINT_GRID_SCALE_FACTOR_KEY -> {
                    val factors = Corrections.elevationAndGridScaleFactor(
                        GeoPoint(point.lon, point.lat, point.height),
                        mapUtils.getUtmZoneNumberById(projectSpatialRef)
                    )
                    rowData.add(StringFormatUtils.getString(factors.first, 9))
                }
                POINT_NAV_MODE_KEY -> rowData.add(
                    StringFormatUtils.getNavMode(point.navMode)
                )
                POINT_ANT_HEIGHT_KEY -> rowData.add(StringFormatUtils.getString(point.antHeight.toDouble(), 3))
                POINT_SAT_USED_KEY-> rowData.add(point.numSatUsed.toString())
                POINT_SAT_TRACKED_KEY-> rowData.add(point.numSatTracked.toString())
                POINT_PDOP_KEY -> rowData.add(StringFormatUtils.getString(point.pdop.toDouble(), 3))
                // Base coordinates use their own DMS cache, separate from the rover's, following
                // the same export and display rules as latitude and longitude.
                POINT_BASE_LAT_KEY -> {
                    if (geoPointBaseAsDms == null)
                        geoPointBaseAsDms = StringFormatUtils.formatAsDms(
                            GeoPoint(
                                point.baseLon, point.baseLat
                            )
                        )
                    if (forExport) {
                        rowData.add(StringFormatUtils.getString(point.baseLat, 9))
                    } else if (geoPointBaseAsDms.isNotEmpty()) {
                        rowData.add(
                            geoPointBaseAsDms[0]
                        )
                    }
                }
                POINT_BASE_LON_KEY -> {
                    if (geoPointBaseAsDms == null)
                        geoPointBaseAsDms = StringFormatUtils.formatAsDms(
                            GeoPoint(
                                point.baseLon, point.baseLat
                            )
                        )
                    if (forExport) {
                        rowData.add(StringFormatUtils.getString(point.baseLon, 9))
                    } else if (geoPointBaseAsDms.isNotEmpty()) {
                        rowData.add(
                            geoPointBaseAsDms[1]
                        )
                    }
                }
                POINT_BASE_H_KEY -> rowData.add(StringFormatUtils.getString(point.baseHeight, 3))
                POINT_CASTER_IP_KEY-> rowData.add(point.casterIP)
                POINT_MOUNT_POINT_KEY-> rowData.add(point.mountPoint)
                POINT_AGE_KEY -> rowData.add(point.age.toString())
                POINT_TILT_PITCH_KEY-> rowData.add(StringFormatUtils.getString(point.pitch.toDouble(), 3))
                POINT_TILT_ROLL_KEY-> rowData.add(StringFormatUtils.getString(point.roll.toDouble(), 3))
                POINT_TILT_HEAD_KEY-> rowData.add(StringFormatUtils.getString(point.head.toDouble(), 3))
                POINT_DATE_TIME_KEY-> rowData.add(point.date)
                // Any null or empty picture URI counts as no photo.
                POINT_IMAGE_KEY-> rowData.add(if (point.pictureURI.isNullOrEmpty()) "NO" else "YES")
                POINT_CASTER_USERNAME -> rowData.add(point.casterUsername)
                POINT_SIGMA_MODE -> rowData.add(point.sigmaMode.title)
                else -> {
                    // Quick-code headers are recognised by containing the prefix, not by starting
                    // with it. The cell holds the point's code only when the header ends with the
                    // point's quick-code group title after the prefix. Otherwise it is empty, so every quick-code
                    // column still gets one cell.
                    if (it.contains(QUICK_CODE_PREFIX)) {
                        val quickCode = point.quickCode
                        if (quickCode != null &&
                            it.substring(it.indexOf(QUICK_CODE_PREFIX) + QUICK_CODE_PREFIX.length) == point.quickCodeGroup
                        ) {
                            rowData.add(quickCode.code)
                        } else {
                            rowData.add("")
                        }
                    } else {
                        val extraVal = point.customFields
                        // The custom field name is taken by cutting CUSTOM_PREFIX's length from
                        // the header; a field the point lacks gives an empty cell.
                        val value = extraVal[it.substring(CUSTOM_PREFIX.length)]
                        rowData.add(value ?: "")
                    }
                }
            }

        }
        return rowData
    }

    /**
     * Builds a stored polyline's cells for the given keys. Vertices are fetched from the project
     * by id for each length column separately. Headers without a branch add no cell, so pass
     * polyline keys only to keep cells aligned.
     */
    fun getPolylineRowData(
        polyline: ModelMultipoint,
        projectSpatialRef: Int,
        headers: ArrayList<String>,
    ): ArrayList<String> {
        val rowData = ArrayList<String>()
        val project = storageManager?.project
        val projectModel = project?.projectModel
        projectModel ?: return ArrayList()
        val isLocalized =
            projectModel.localizationEnable && projectModel.localizationResult != null
        val mapUtils = MapUtils()

        headers.forEach {
            when (it) {
                POLYLINE_NAME_KEY -> rowData.add(polyline.name)
                // The count is the number of stored vertex ids, not the number of points the
                // project returns.
                POLYLINE_NUMBER_POINTS_KEY -> rowData.add(polyline.pointIDs.size.toString())
                POLYLINE_DATE_TIME_KEY -> rowData.add(polyline.date)
                // UTM length uses 2D GeoPoints in the project's spatial reference; heights are
                // left out.
                POLYLINE_UTM_LENGTH_KEY -> {
                    val coordinateSequence = java.util.ArrayList<GeoPoint>()
                    val pointIDs = project?.getPointsByIds(
                        polyline.pointIDs,
                        true
                    )
                    pointIDs?.forEach { point ->
                        coordinateSequence.add(
                            GeoPoint(
                                point.lon, point.lat
                            )
                        )
                    }
                    val utmLength = MapUtils().length(
                        coordinateSequence,
                        projectSpatialRef
                    )
                    rowData.add(StringFormatUtils.getString(utmLength, 3))
                }
                POLYLINE_GRID_LENGTH_KEY -> {
                    // Localized: each vertex is projected, turned into local easting and northing,
                    // and summed as straight planar segments by calculate2DLength. Otherwise
                    // MapUtils.gridLength gets the vertices with heights.
                    if (isLocalized) {
                        val coordinateSequence = ArrayList<Pair<Double, Double>>()
                        val pointIDs = project?.getPointsByIds(
                            polyline.pointIDs,
                            true
                        )
                        pointIDs?.forEach { point ->
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            // The (0, 0) fallback cannot be reached here because isLocalized
                            // already requires a localization result.
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            coordinateSequence.add(enLocal)
                        }
                        val localGridLength = calculate2DLength(
                            coordinateSequence
                        )
                        rowData.add(
                            StringFormatUtils.getString(localGridLength,3 )
                        )
                    } else {
                        val coordinateSequence = java.util.ArrayList<GeoPoint>()
                        val pointIDs = project?.getPointsByIds(
                            polyline.pointIDs,
                            true
                        )
                        pointIDs?.forEach { point ->
                            coordinateSequence.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }
                        val gridLength = MapUtils().gridLength(
                            coordinateSequence,
                            projectSpatialRef
                        )
                        rowData.add(StringFormatUtils.getString(gridLength, 3))
                    }
                }
                POLYLINE_SLOPE_LENGTH_KEY -> {
                    // Localized slope length adds the local height to each local easting and
                    // northing and sums 3D segments; otherwise MapUtils.slopeLength works on
                    // geodetic points with heights and no spatial reference.
                    if (isLocalized) {
                        val coordinateSequence = ArrayList<Pair<Pair<Double, Double>, Double>>()
                        val pointIDs = project?.getPointsByIds(
                            polyline.pointIDs,
                            true
                        )
                        pointIDs?.forEach { point ->
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            val localHeight =
                                LocalizationUtil.getLocalHeight(point.height, projectModel)
                            coordinateSequence.add(Pair(enLocal, localHeight))
                        }
                        val localSlopeLength = calculate3DLength(
                            coordinateSequence
                        )
                        rowData.add(
                            StringFormatUtils.getString(localSlopeLength,3 )
                        )
                    } else {
                        val coordinateSequence = java.util.ArrayList<GeoPoint>()
                        val pointIDs = project?.getPointsByIds(
                            polyline.pointIDs,
                            true
                        )
                        pointIDs?.forEach { point ->
                            coordinateSequence.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }

                        val length = MapUtils().slopeLength(coordinateSequence)
                        rowData.add(StringFormatUtils.getString(length, 3))
                    }
                }
                POLYLINE_IMAGE_KEY-> rowData.add(if (polyline.pictureURI.isEmpty()) "NO" else "YES")
            }

        }
        return rowData
    }

    /**
     * Same columns and formulas as getPolylineRowData, but reads vertices from the in-memory
     * polyline.points instead of loading them by id, so it works for a polyline that has not been
     * stored.
     */
    fun getTempPolylineRowData(
        polyline: ModelMultipoint,
        projectSpatialRef: Int,
        headers: ArrayList<String>,
    ): ArrayList<String> {
        val rowData = ArrayList<String>()
        val project = storageManager?.project
        val projectModel = project?.projectModel
        projectModel ?: return ArrayList()
        val isLocalized =
            projectModel.localizationEnable && projectModel.localizationResult != null
        val mapUtils = MapUtils()

        headers.forEach {
            when (it) {
                POLYLINE_NAME_KEY -> rowData.add(polyline.name)
                // The count here is the size of the in-memory point list.
                POLYLINE_NUMBER_POINTS_KEY -> rowData.add(polyline.points.size.toString())
                POLYLINE_DATE_TIME_KEY -> rowData.add(polyline.date)
                POLYLINE_UTM_LENGTH_KEY -> {
                    val coordinateSequence = java.util.ArrayList<GeoPoint>()
                    val pointIDs = polyline.points
                    pointIDs.forEach { point ->
                        coordinateSequence.add(
                            GeoPoint(
                                point.lon, point.lat
                            )
                        )
                    }
                    val utmLength = MapUtils().length(
                        coordinateSequence,
                        projectSpatialRef
                    )
                    rowData.add(StringFormatUtils.getString(utmLength, 3))
                }
                POLYLINE_GRID_LENGTH_KEY -> {
                    if (isLocalized) {
                        val coordinateSequence = ArrayList<Pair<Double, Double>>()
                        val pointIDs = polyline.points
                        pointIDs.forEach { point ->
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            coordinateSequence.add(enLocal)
                        }
                        val localGridLength = calculate2DLength(
                            coordinateSequence
                        )
                        rowData.add(
                            StringFormatUtils.getString(localGridLength,3 )
                        )
                    } else {
                        val coordinateSequence = java.util.ArrayList<GeoPoint>()
                        val pointIDs = polyline.points
                        pointIDs.forEach { point ->
                            coordinateSequence.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }
                        val gridLength = MapUtils().gridLength(
                            coordinateSequence,
                            projectSpatialRef
                        )
                        rowData.add(StringFormatUtils.getString(gridLength, 3))
                    }
                }
                POLYLINE_SLOPE_LENGTH_KEY -> {
                    if (isLocalized) {
                        val coordinateSequence = ArrayList<Pair<Pair<Double, Double>, Double>>()
                        val pointIDs = polyline.points
                        pointIDs.forEach { point ->
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            val localHeight =
                                LocalizationUtil.getLocalHeight(point.height, projectModel)
                            coordinateSequence.add(Pair(enLocal, localHeight))
                        }
                        val localSlopeLength = calculate3DLength(
                            coordinateSequence
                        )
                        rowData.add(
                            StringFormatUtils.getString(localSlopeLength,3 )
                        )
                    } else {
                        val coordinateSequence = java.util.ArrayList<GeoPoint>()
                        val pointIDs = polyline.points
                        pointIDs.forEach { point ->
                            coordinateSequence.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }

                        val length = MapUtils().slopeLength(coordinateSequence)
                        rowData.add(StringFormatUtils.getString(length, 3))
                    }
                }
                POLYLINE_IMAGE_KEY-> rowData.add(if (polyline.pictureURI.isEmpty()) "NO" else "YES")
            }

        }
        return rowData
    }

    /**
     * Sums straight-line distances between consecutive (easting, northing) pairs; for (0,0),
     * (3,4), (6,8) the two segments are 5 and 5, giving 10. An empty or one-point list gives 0.
     */
    fun calculate2DLength(
        pairs: ArrayList<Pair<Double, Double>>,
    ): Double {
//        at least two points are required to calculate a length
        if (pairs.size < 2)
            return 0.0

        var distance = 0.0
        for (i in pairs.indices) {

            // This condition is i < size - 1, so the last index adds nothing and no closing
            // segment back to the first point is added.
            if (i + 1 <= pairs.size - 1) {
                val p1 = pairs[i]
                val p2 = pairs[i + 1]

                val deltaEasting = p1.first - p2.first
                val deltaNorthing = p1.second - p2.second

                // planar distance between consecutive points
                distance += sqrt(deltaEasting.pow(2) + deltaNorthing.pow(2))
            }
        }
        return distance
    }

    /**
     * As calculate2DLength but including the height difference; for ((0,0),0) and ((3,4),12) the
     * result is sqrt(9 + 16 + 144) = 13.
     */
    fun calculate3DLength(
        pairs: ArrayList<Pair<Pair<Double, Double>, Double>>,
    ): Double {
//        at least two points are required to calculate a length
        if (pairs.size < 2)
            return 0.0

        var distance = 0.0
        for (i in pairs.indices) {

            if (i + 1 <= pairs.size - 1) {
                val p1 = pairs[i]
                val p2 = pairs[i + 1]

                val deltaEasting = p1.first.first - p2.first.first
                val deltaNorthing = p1.first.second - p2.first.second
                val deltaElevation = p1.second - p2.second

                // spatial distance between consecutive points
                distance += sqrt(
                    deltaEasting.pow(2) +
                            deltaNorthing.pow(2) +
                            deltaElevation.pow(2)
                )
            }
        }
        return distance
    }

    /**
     * Builds a stored polygon's cells in header order, loading vertices by id for each geometry
     * column. Perimeter and area values are passed through abs before formatting, so the printed
     * value is not negative whatever sign MapUtils returns. Unmatched headers add no cell.
     */
    fun getPolygonRowData(
        polygon: ModelMultipoint,
        projectSpatialRef: Int,
        headers: ArrayList<String>,
    ): ArrayList<String> {
        val row = ArrayList<String>()
        // One list is reused by every geometry column; each branch clears it first so one column's
        // vertices never leak into the next.
        val geoPoints = java.util.ArrayList<GeoPoint>()
        val project = storageManager?.project
        val projectModel = project?.projectModel
        projectModel ?: return ArrayList()
        val isLocalized =
            projectModel.localizationEnable && projectModel.localizationResult != null
        val mapUtils = MapUtils()
        headers.forEach {
            when (it) {
                POLYGON_NAME_KEY -> row.add(polygon.name)
                POLYGON_NUMBER_POINTS_KEY -> row.add(polygon.pointIDs.size.toString())
                POLYGON_DATE_TIME_KEY -> row.add(polygon.date)
                POLYGON_PERIMETER_KEY -> {
                    geoPoints.clear()
                    val pointIDs = project?.getPointsByIds(
                        polygon.pointIDs,
                        true
                    )
                    pointIDs?.forEach { point ->
                        geoPoints.add(
                            GeoPoint(
                                point.lon, point.lat, point.height
                            )
                        )
                    }
                    // Perimeter is computed from geodetic vertices with heights in the project's
                    // spatial reference.
                    val perimeter: Double = MapUtils().perimeter(
                        geoPoints,
                        projectSpatialRef
                    )
                    row.add(StringFormatUtils.getString(abs(perimeter), 3))
                }
                POLYGON_LOCAL_PERIMETER_KEY -> {
                    geoPoints.clear()
                    val pointIDs = project?.getPointsByIds(
                        polygon.pointIDs,
                        true
                    )
                    // Local perimeter needs both localization and loaded vertices; with
                    // localization but no vertices, the else branch runs on an empty list.
                    if (isLocalized && pointIDs != null) {
                        for (point in pointIDs) {
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            val localHeight =
                                LocalizationUtil.getLocalHeight(point.height, projectModel)
                            // Local easting and northing go into the GeoPoint's first two slots
                            // with local height third, and the call below passes 0 as the spatial
                            // reference.
                            geoPoints.add(
                                GeoPoint(
                                    enLocal.first,
                                    enLocal.second,
                                    localHeight
                                )
                            )
                        }
                        val localPerimeter: Double = MapUtils().perimeter(geoPoints, 0)
                        row.add(StringFormatUtils.getString(abs(localPerimeter), 3))
                    } else {
                        pointIDs?.forEach { point ->
                            geoPoints.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }
                        // Without localization the vertices are first adjusted with scale factors
                        // for the zone found from the spatial reference id, and only the first
                        // element of the returned pair is used for the perimeter.
                        val pairs = Corrections.modifyPointsWithScaleFactor(
                            geoPoints,
                            UTMZone.findZoneByUtmWKId(projectSpatialRef),
                            projectSpatialRef
                        )
                        val areaGridPoints = pairs.first
                        val perimeter: Double = MapUtils().perimeter(
                            areaGridPoints,
                            projectSpatialRef
                        )
                        row.add(StringFormatUtils.getString(abs(perimeter),3))
                    }
                }
                // Plain area is computed from the geodetic vertices without the scale-factor
                // adjustment that the local-area column applies when localization is off.
                POLYGON_AREA_KEY -> {
                    geoPoints.clear()
                    val pointIDs = project?.getPointsByIds(
                        polygon.pointIDs,
                        true
                    )
                    pointIDs?.forEach { point ->
                        geoPoints.add(
                            GeoPoint(
                                point.lon, point.lat, point.height
                            )
                        )
                    }
                    val area: Double = MapUtils().area(
                        geoPoints,
                        projectSpatialRef
                    )
                    row.add(StringFormatUtils.getString(abs(area),3))
                }
                // Local area follows the same two branches as local perimeter: localized vertices
                // with spatial reference 0, or scale-factor-adjusted grid points in the project's
                // spatial reference.
                POLYGON_LOCAL_AREA_KEY-> {
                    geoPoints.clear()
                    val pointIDs = project?.getPointsByIds(
                        polygon.pointIDs,
                        true
                    )

                    if (isLocalized && pointIDs != null) {
                        for (point in pointIDs) {
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            val localHeight =
                                LocalizationUtil.getLocalHeight(point.height, projectModel)
                            geoPoints.add(
                                GeoPoint(
                                    enLocal.first,
                                    enLocal.second,
                                    localHeight
                                )
                            )
                        }
                        val localArea: Double = MapUtils().area(geoPoints, 0)
                        row.add(StringFormatUtils.getString(abs(localArea),3) )
                    } else {
                        pointIDs?.forEach { point ->
                            geoPoints.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }
                        val pairs = Corrections.modifyPointsWithScaleFactor(
                            geoPoints,
                            UTMZone.findZoneByUtmWKId(projectSpatialRef),
                            projectSpatialRef
                        )
                        val areaGridPoints = pairs.first
                        val area: Double = MapUtils().area(areaGridPoints, projectSpatialRef)
                        row.add(StringFormatUtils.getString(abs(area),3))
                    }
                }
                POLYGON_IMAGE_KEY-> row.add(if (polygon.pictureURI.isEmpty()) "NO" else "YES")
            }
        }
        return row
    }

    /**
     * Same columns and branches as getPolygonRowData, but reads vertices from the in-memory
     * polygon.points, so the localized branches need no null check on the list.
     */
    fun getTempPolygonRowData(
        polygon: ModelMultipoint,
        projectSpatialRef: Int,
        headers: ArrayList<String>,
    ): ArrayList<String> {
        val row = ArrayList<String>()
        val geoPoints = java.util.ArrayList<GeoPoint>()
        val project = storageManager?.project
        val projectModel = project?.projectModel
        projectModel ?: return ArrayList()
        val isLocalized =
            projectModel.localizationEnable && projectModel.localizationResult != null
        val mapUtils = MapUtils()
        headers.forEach {
            when (it) {
                POLYGON_NAME_KEY -> row.add(polygon.name)
                POLYGON_NUMBER_POINTS_KEY -> row.add(polygon.points.size.toString())
                POLYGON_DATE_TIME_KEY -> row.add(polygon.date)
                POLYGON_PERIMETER_KEY -> {
                    geoPoints.clear()
                    val pointIDs = polygon.points
                    pointIDs.forEach { point ->
                        geoPoints.add(
                            GeoPoint(
                                point.lon, point.lat, point.height
                            )
                        )
                    }
                    val perimeter: Double = MapUtils().perimeter(
                        geoPoints,
                        projectSpatialRef
                    )
                    row.add(StringFormatUtils.getString(abs(perimeter), 3))
                }
                POLYGON_LOCAL_PERIMETER_KEY -> {
                    geoPoints.clear()
                    val pointIDs = polygon.points
                    if (isLocalized) {
                        for (point in pointIDs) {
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            val localHeight =
                                LocalizationUtil.getLocalHeight(point.height, projectModel)
                            geoPoints.add(
                                GeoPoint(
                                    enLocal.first,
                                    enLocal.second,
                                    localHeight
                                )
                            )
                        }
                        val localPerimeter: Double = MapUtils().perimeter(geoPoints, 0)
                        row.add(StringFormatUtils.getString(abs(localPerimeter), 3))
                    } else {
                        pointIDs.forEach { point ->
                            geoPoints.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }
                        val pairs = Corrections.modifyPointsWithScaleFactor(
                            geoPoints,
                            UTMZone.findZoneByUtmWKId(projectSpatialRef),
                            projectSpatialRef
                        )
                        val areaGridPoints = pairs.first
                        val perimeter: Double = MapUtils().perimeter(
                            areaGridPoints,
                            projectSpatialRef
                        )
                        row.add(StringFormatUtils.getString(abs(perimeter),3))
                    }
                }
                POLYGON_AREA_KEY -> {
                    geoPoints.clear()
                    val pointIDs = polygon.points
                    pointIDs.forEach { point ->
                        geoPoints.add(
                            GeoPoint(
                                point.lon, point.lat, point.height
                            )
                        )
                    }
                    val area: Double = MapUtils().area(
                        geoPoints,
                        projectSpatialRef
                    )
                    row.add(StringFormatUtils.getString(abs(area),3))
                }
                POLYGON_LOCAL_AREA_KEY-> {
                    geoPoints.clear()
                    val pointIDs = polygon.points

                    if (isLocalized) {
                        for (point in pointIDs) {
                            val enPoint = mapUtils.project(
                                point.lon,
                                point.lat,
                                projectSpatialRef
                            )
                            val enLocal: Pair<Double, Double> = if (projectModel.localizationResult != null)
                                LocalizationUtil.getLocalEastingAndNorthing(
                                    enPoint.x,
                                    enPoint.y,
                                    projectModel.localizationResult!!
                                ) else Pair(
                                0.0, 0.0
                            )
                            val localHeight =
                                LocalizationUtil.getLocalHeight(point.height, projectModel)
                            geoPoints.add(
                                GeoPoint(
                                    enLocal.first,
                                    enLocal.second,
                                    localHeight
                                )
                            )
                        }
                        val localArea: Double = MapUtils().area(geoPoints, 0)
                        row.add(StringFormatUtils.getString(abs(localArea),3) )
                    } else {
                        pointIDs.forEach { point ->
                            geoPoints.add(
                                GeoPoint(
                                    point.lon, point.lat, point.height
                                )
                            )
                        }
                        val pairs = Corrections.modifyPointsWithScaleFactor(
                            geoPoints,
                            UTMZone.findZoneByUtmWKId(projectSpatialRef),
                            projectSpatialRef
                        )
                        val areaGridPoints = pairs.first
                        val area: Double = MapUtils().area(areaGridPoints, projectSpatialRef)
                        row.add(StringFormatUtils.getString(abs(area),3))
                    }
                }
                POLYGON_IMAGE_KEY-> row.add(if (polygon.pictureURI.isEmpty()) "NO" else "YES")
            }
        }
        return row
    }

    /**
     * Builds the header row view for points from the visible keys, shows labels with prefixes
     * removed, and opens the column dialog on long press; onSave runs after the dialog stores the
     * template.
     */
    fun getPointHeader(
        template: ModelColumnsTemplate,
        parent: ViewGroup,
        onSave: (() -> Unit)? = null
    ): View {

        val headers = getPointHeaderData(template)

        val convertedHeaders = convertKeysToLabels(headers)

        // Custom and quick-code keys come through convertKeysToLabels unchanged, so their prefixes
        // are stripped here; quick-code titles are also uppercased, custom names are not.
        for (i in convertedHeaders.indices) {
            val header = convertedHeaders[i]
            if (header.startsWith(CUSTOM_PREFIX)) {
                val title = header.substring(CUSTOM_PREFIX.length)
                convertedHeaders[i] = title
            }
            // This literal equals QUICK_CODE_PREFIX, and 14 is its length, so both must change
            // together.
            if (header.startsWith("||QUICK_CODE||")) {
                val title = header.substring(14).uppercase(Locale.ENGLISH)
                convertedHeaders[i] = title
            }
        }

        val dataBinding = ItemSelectableTableRow(
            convertedHeaders,
            isHeader = true,
            context = parent.context
        )

        val view = dataBinding.asView(parent)

        // Returning true marks the long click as handled, so Android does not also treat it as a
        // normal click.
        view.setOnLongClickListener {
            showEditPointColumnsDialog(parent.context, template, onSave)
            true
        }

        return view
    }

    /**
     * Unlike getPolyLineHeaderData, the header view shows only the template's visible polyline
     * columns, with labels from convertKeysToLabels.
     */
    fun getPolylineHeader(
        template: ModelColumnsTemplate,
        parent: ViewGroup,
        callback: (() -> Unit)? = null
    ): View {
        val headers = template.visiblePolylineColumns
        val convertedHeaders = convertKeysToLabels(headers)
        val dataBinding = ItemSelectableTableRow(
            convertedHeaders,
            isHeader = true,
            context = parent.context
        )

        val view = dataBinding.asView(parent)
        view.setOnLongClickListener {
            showEditPolylineColumnsDialog(parent.context, template, callback)
            true
        }
        return view
    }

    /**
     * Polygon counterpart of getPolylineHeader: visible columns only, and a long press opens the
     * polygon column dialog.
     */
    fun getPolygonHeader(
        template: ModelColumnsTemplate,
        parent: ViewGroup,
        onSave: (() -> Unit)? = null
    ): View {
        val headers = template.visiblePolygonColumns
        val convertedHeaders = convertKeysToLabels(headers)

        val dataBinding = ItemSelectableTableRow(
            convertedHeaders,
            isHeader = true,
            context = parent.context
        )

        val view = dataBinding.asView(parent)

        view.setOnLongClickListener {
            showEditPolygonColumnsDialog(parent.context, template, onSave)
            true
        }


        return view
    }

    /**
     * Offers every point column, built-in, custom and quick-code, and edits the template's three
     * point visibility maps; after the dialog has written them, the callback stores the template
     * and then runs onSaved.
     */
    fun showEditPointColumnsDialog(
        context: Context,
        template: ModelColumnsTemplate,
        onSaved: (() -> Unit)? = null
    ) {
        val allColumns = getPointAllColumns(template)
        // Storing comes after the dialog's own onSave loop has updated the maps, so the stored
        // template reflects the new checkboxes before callers refresh.
        val saveCallback: () -> Unit = {
            storeTemplate(template)
            onSaved?.invoke()
        }

        showEditColumnsDialog(
            context,
            allColumns,
            template.pointColumnsVisibility,
            template.pointCustomColumnsVisibility,
            template.pointQuickCodeColumnsVisibility,
            saveCallback
        )
    }

    /**
     * Polylines have no custom or quick-code columns here, so two fresh empty maps fill those
     * slots and nothing reads them afterwards.
     */
    fun showEditPolylineColumnsDialog(
        context: Context,
        template: ModelColumnsTemplate,
        onSaved: (() -> Unit)? = null
    ) {
        val allColumns = template.polylineColumns
        val saveCallback: () -> Unit = {
            storeTemplate(template)
            onSaved?.invoke()
        }

        showEditColumnsDialog(
            context,
            allColumns,
            template.polylineColumnsVisibility,
            HashMap(),
            HashMap(),
            saveCallback
        )
    }

    /**
     * Polygon counterpart: only the built-in visibility map is edited and stored.
     */
    fun showEditPolygonColumnsDialog(
        context: Context,
        template: ModelColumnsTemplate,
        onSaved: (() -> Unit)? = null
    ) {
        val allColumns = template.polygonColumns
        val saveCallback: () -> Unit = {
            storeTemplate(template)
            onSaved?.invoke()
        }

        showEditColumnsDialog(
            context,
            allColumns,
            template.polygonColumnsVisibility,
            HashMap(),
            HashMap(),
            saveCallback
        )
    }

    /**
     * Shows one checkbox per column, tagged with its full key. Maps change only when the dialog's
     * save runs; the select-all and deselect-all menus just toggle the checkboxes.
     */
    private fun showEditColumnsDialog(
        context: Context,
        allColumns: ArrayList<String>,
        columnsVisibility: HashMap<String, Boolean>,
        customColumnsVisibility: HashMap<String, Boolean>,
        quickCodeColumnsVisibility: HashMap<String, Boolean>,
        onSave: (() -> Unit)? = null
    ) {
        val dialog = ConfigDialog(
            context,
            R.string.column_visibility
        )
        // Writes the checked state of every column back into the matching visibility map
        dialog.onSave = {
            for (item in dialog.items) {
                if (item is ItemCheckBox) {
                    // Items without a String tag, such as the guide text, are skipped.
                    val column = item.tag as? String ?: continue
                    when {
                        column.startsWith(CUSTOM_PREFIX) -> setColumnVisible(
                            customColumnsVisibility,
                            column.substring(CUSTOM_PREFIX.length),
                            item.isChecked
                        )
                        column.startsWith(QUICK_CODE_PREFIX) -> setColumnVisible(
                            quickCodeColumnsVisibility,
                            column.substring(QUICK_CODE_PREFIX.length),
                            item.isChecked
                        )
                        else -> setColumnVisible(columnsVisibility, column, item.isChecked)
                    }
                }
            }
            onSave?.invoke()
        }

        val checkColumnsGuide = context.getString(R.string.check_columns_visibility)
        // The guide line is disabled so it reads as an instruction rather than a selectable item.
        dialog.addItem(ItemTextView(checkColumnsGuide).setEnable(false))

        for (column in allColumns) {
            // The label shown is the bare name for custom and quick-code columns, and for built-in
            // keys the first label found in the point, polyline and polygon maps, falling back to
            // the key.
            val columnLabel = when {
                column.startsWith(CUSTOM_PREFIX) -> {
                    column.substring(CUSTOM_PREFIX.length)
                }
                column.startsWith(QUICK_CODE_PREFIX) -> {
                    column.substring(QUICK_CODE_PREFIX.length)
                }
                else -> {
                    val label = pointLabelKeyToLabel[column]
                        ?: polylineLabelKeyToLabel[column]
                        ?: polygonLabelKeyToLabel[column] ?: column
                    StringFormatUtils.trim(label)
                }
            }
            val columnCheckBox = ItemCheckBox(columnLabel)
            // Built-in keys are checked against the main map by key, while custom and quick-code
            // columns are checked by their bare name, matching how save writes them.
            val isChecked = isColumnVisible(columnsVisibility, column)
                    || isColumnVisible(customColumnsVisibility, columnLabel)
                    || isColumnVisible(quickCodeColumnsVisibility, columnLabel)
            if (isChecked)
                columnCheckBox.isChecked = true
            // The tag holds the full key, prefix included, which the save loop uses to route the
            // state.
            columnCheckBox.bindTag(column)

            dialog.addItem(columnCheckBox)
        }

        dialog.show()
        dialog.addMenu(R.string.select_all, true) {
            for (item in dialog.items) {
                if (item is ItemCheckBox) item.isChecked = true
            }
        }
        dialog.addMenu(R.string.deselect_all, true) {
            for (item in dialog.items) {
                if (item is ItemCheckBox) item.isChecked = false
            }
        }
    }

    /**
     * A missing entry counts as hidden, which is why default templates list only their visible
     * columns.
     */
    private fun isColumnVisible(visibilityMap: HashMap<String, Boolean>, key: String) =
        (visibilityMap[key] ?: false)

    /**
     * Unchecked columns are written as explicit false rather than removed, so after one save every
     * offered key has an entry.
     */
    internal fun setColumnVisible(
        visibilityMap: HashMap<String, Boolean>,
        key: String,
        isChecked: Boolean
    ) {
        visibilityMap[key] = isChecked
    }

    /**
     * Copies a stored template under a new name by loading it, renaming it and storing it. Blank
     * names return silently, and an existing target name shows an error toast and stores nothing.
     */
    private fun duplicateTemplate(
        templateName: String?,
        newTemplateName: String?,
        context: Context,
    ) {
        if (templateName.isNullOrEmpty())
            return;
        if (newTemplateName.isNullOrEmpty())
            return;

        // A name already in storage is refused, so a duplicate cannot replace another template
        // through this path.
        val templateExist = getTemplate(newTemplateName) != null

        if (templateExist) {
            showToast(
                context,
                R.string.value_already_exists,
                Toasty.Type.ERROR
            )
        } else {
            // The loaded template is renamed and then stored; if the source name is not found,
            // nothing is stored.
            val template = getTemplate(templateName)
            template?.name = newTemplateName
            template?.let {
                storeTemplate(it)
            }
            showToast(
                context,
                R.string.added_successfully,
                Toasty.Type.SUCCESS
            )
        }
    }

    /**
     * Asks for a name and duplicates originalTemplateName under it. The dialog closes and onSave
     * gets the new name only when the name was free; an empty or taken name keeps the dialog open.
     */
    fun showDuplicateTemplateDialog(
        context: Context,
        originalTemplateName: String?,
        onSave: ((newTemplateName: String) -> Unit)? = null
    ) {
        val dialog = CustomDialog(
            context,
            R.string.new_template,
            mode = CustomDialog.DialogMode.NORMAL
        )
        val nameLabel = context.getString(R.string.template_name)
        val nameInput = ItemTrimmedEditText(nameLabel)
        val btnSave = context.getString(R.string.save)
        val btnCancel = context.getString(R.string.cancel)
        val clickListener = View.OnClickListener { v ->
            if (v.id == R.id.item_btn1) {
                // An empty name gets its own error toast before any lookup or copy is tried.
                if (nameInput.text.isEmpty()) {
                    toastShort(
                        context,
                        R.string.template_name_empty,
                        Toasty.Type.ERROR
                    )
                    return@OnClickListener
                }
                // The check runs before duplicateTemplate because a successful copy would make the
                // name exist, and a check made afterwards would always report it as taken.
                val nameTaken = getTemplate(nameInput.text) != null
                duplicateTemplate(
                    originalTemplateName,
                    nameInput.text,
                    context
                )
                // On a name clash duplicateTemplate has already shown the error toast, and the
                // dialog stays open so the user can enter another name.
                if (nameTaken) return@OnClickListener
                dialog.dismiss()
                onSave?.invoke(nameInput.text)
            } else {
                // Any other button, here Cancel, just closes the dialog.
                dialog.dismiss()
            }
        }
        val buttons = ItemButtons(
            btnSave,
            btnCancel,
            listener = clickListener
        )
        dialog.addItem(nameInput)
        dialog.addItem(buttons)
        dialog.show()
    }

    /**
     * Asks for confirmation, deletes the stored templates through the no-argument delete call and
     * reseeds the three defaults.
     */
    fun resetTemplate(context: Context) {
        val dialog = CustomDialog(
            context,
            R.string.reset_template,
            mode = CustomDialog.DialogMode.ALERT
        )
        val message = context.getString(R.string.reset_template_alert)
        val messageView = ItemTextView(message)
        val btnYes = context.getString(R.string.yes)
        val btnNo = context.getString(R.string.no)
        val btnClickListener = View.OnClickListener { view ->
            if (view.id == R.id.item_btn1) {
                // The result is Boolean?, so a missing project (null) or a failed delete (false)
                // skips reseeding and the success toast.
                val result = storageManager?.project?.deleteColumnsTemplate()
                if (result == true) {
                    // Reseeding right after the delete means the Data List template exists again
                    // before any table asks for it.
                    addDefaultTemplates()
                    showToast(
                        context,
                        R.string.reset_successfully_template,
                        Toasty.Type.SUCCESS
                    )
                }

            }
            // Runs for both buttons, so the dialog closes whether or not the reset succeeded.
            dialog.dismiss()
        }
        val buttons = ItemButtons(
            btnYes,
            btnNo,
            listener = btnClickListener
        )
        dialog.addItem(messageView)
        dialog.addItem(buttons)
        dialog.show()
    }
}
