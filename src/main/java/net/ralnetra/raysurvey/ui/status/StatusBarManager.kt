/*
 * Drives a status strip of sixteen text slots, each showing a label and a value through one shared
 * resource pattern. Receiver callbacks store raw values in fields for position, tilt, sigma,
 * satellites, base line and connection, and most of them call update. update clears its per-pass
 * coordinate caches, reloads the project model and asks getValue for every slot's text. The
 * quantity a slot shows is a label key kept in Prefs under KEY_SLOT1 to KEY_SLOT16: built-in keys
 * map to localized labels, and project custom fields use their own name as both key and label. A
 * settings dialog picks the key per slot and the number of visible two-slot rows, and base mode
 * puts fixed operation details in the slots instead.
 */
package net.ralnetra.raysurvey.ui.status

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.calibration.LocalizationUtil
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelProject
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.obnevik.ui.ConfigDialog
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemSpinner
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

/**
 * The class is its own LifecycleOwner by forwarding to mainLifecycle, so the point-name observer
 * registered in init follows the host's lifecycle. measuringConfigs may be null; auto-mode custom
 * field slots then yield null and keep their previous text. onPointInfo runs when the edit-name
 * button is tapped.
 */
class StatusBarManager(
    private val measuringConfigs: MeasuringConfigs?,
    private val storage: StorageManager,
    private val context: Context,
    private val mainLifecycle: Lifecycle,
    private val bluetoothService: MyBluetoothService,
    private val onPointInfo: () -> Unit,
) : LifecycleOwner {

    /**
     * Slot views stay null until setView binds them. Every write uses ?., so text or visibility
     * changes that arrive earlier are dropped without effect.
     */
    private var textViewSlot1: TextView? = null
    private var textViewSlot2: TextView? = null
    private var textViewSlot3: TextView? = null
    private var textViewSlot4: TextView? = null
    private var textViewSlot5: TextView? = null
    private var textViewSlot6: TextView? = null
    private var textViewSlot7: TextView? = null
    private var textViewSlot8: TextView? = null
    private var textViewSlot9: TextView? = null
    private var textViewSlot10: TextView? = null
    private var textViewSlot11: TextView? = null
    private var textViewSlot12: TextView? = null
    private var textViewSlot13: TextView? = null
    private var textViewSlot14: TextView? = null
    private var textViewSlot15: TextView? = null
    private var textViewSlot16: TextView? = null
    /**
     * The point name passes through this LiveData so setPointName can be called from any thread.
     * postValue hands the value to the main thread, where the observer stores it in
     * currentPointName and redraws the point-name slot.
     */
    private val _lastPointName = MutableLiveData<String>()
    private val lastPointName: LiveData<String> = _lastPointName
    /**
     * Only the observer writes this. saveLastPoint therefore persists the last delivered name, not
     * one still queued by postValue.
     */
    private var currentPointName: String = ""
    /**
     * Maps a slot pref key such as "KEY_SLOT3" to the label key that slot shows. initDataSets
     * rebuilds it from Prefs, so any change to the slot prefs must be followed by initDataSets
     * before update sees it.
     */
    private var slotLabelKey = HashMap<String, String>()

    /**
     * Raw receiver values. They keep their last value across disconnects; getValue hides most of
     * them behind isConnected instead of clearing them.
     */
    private var pdop = 0.0f
    private var age = 0
    private var satUsed = 0
    private var satTracked = 0
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Null only until init runs setDefaultBaseValues, which sets it to an empty string.
     */
    private var epoch: String? = null
    private var hrms = 0f
    private var vrms = 0f
    private var height = 0.0
    /**
     * Localized labels are resolved once at construction. They serve as spinner entries and as
     * keys of labelToLabelKey, so two resources with identical text would collapse into one map
     * entry.
     */
    private val pointNameLabel = context.getString(R.string.status_point)
    private val latitudeLabel = context.getString(R.string.status_latitude_short)
    private val longitudeLabel = context.getString(R.string.status_longitude_short)
    private val eastingLabel = context.getString(R.string.status_easting)
    private val northingLabel = context.getString(R.string.status_northing)
    private val hrmsLabel = context.getString(R.string.status_hrms)
    /**
     * getSlotLabel puts this in place of hrmsLabel while tilt mode is on, to match the HRMS value,
     * which then includes the IMU error.
     */
    private val hrmsTiltLabel = context.getString(R.string.hrms_imu)
    private val vrmsLabel = context.getString(R.string.vrms)
    private val ageLabel = context.getString(R.string.status_age)
    private val epochLabel = context.getString(R.string.status_epoch)
    private val modeLabel = context.getString(R.string.status_nav_mode)
    private val elHeightLabel = context.getString(R.string.point_column_el_height)
    private val antHeightLabel = context.getString(R.string.point_column_ant_height)
    private val pdopLabel = context.getString(R.string.point_column_pdop)
    private val distanceLabel = context.getString(R.string.status_distance)
    private val distanceToBase = context.getString(R.string.status_distance_base)
    private val eastingLabelLocal = context.getString(R.string.status_easting_local)
    private val northingLabelLocal = context.getString(R.string.status_northing_local)
    private val heightLabelLocal = context.getString(R.string.status_height_local)
    /**
     * Applied with two arguments, label then value, for every slot in both normal and base mode.
     */
    private val formatStr = context.getString(R.string.status_label_value)
    /**
     * Takes three arguments: the nav mode text from StringFormatUtils.getNavMode, then the used
     * and tracked satellite counts.
     */
    private val navModeSatFormatStr = context.getString(R.string.nav_mode_sat_format)
    /**
     * The eighteen built-in labels in a fixed order. getAllLabels appends custom field names after
     * them, and spinner indices are positions in that combined list.
     */
    private val slotLabels: ArrayList<String> = ArrayList()
    /**
     * Turns a spinner's selected label back into the key stored in Prefs when the dialog is saved.
     * A custom field name has no entry here and is stored as itself.
     */
    internal val labelToLabelKey: HashMap<String, String> = HashMap()
    /**
     * The reverse of labelToLabelKey. getSlotLabel falls back to the key itself when no entry
     * exists, which is how custom fields get their caption.
     */
    private var labelKeyToLabel = HashMap<String, String>()
    /**
     * Spatial reference passed to every MapUtils projection and grid length. It stays 0 until
     * reloadInternalData supplies the project's value.
     */
    private var projectSpatialRef = 0
    /**
     * Set from outside. It changes the HRMS value and caption together, and it is one of the
     * conditions checked in isTilt.
     */
    var isTiltMode = false
    private var imuErrorValue = 0f
    /**
     * Tilt-corrected position, written by updatePositionWithTilt without a redraw. Zero in either
     * coordinate makes isTilt false.
     */
    private var tiltLatitude = 0.0
    private var tiltLongitude = 0.0
    /**
     * Position of the last stored point, the start of the DISTANCE slot. Zero latitude or
     * longitude means no point yet.
     */
    private var lastLat = 0.0
    private var lastLon = 0.0
    private var lastHeight = 0.0

    /**
     * Navigation mode code from updateSatelliteState. isTilt requires it to be at least 5, and the
     * MODE slot prints it through StringFormatUtils.getNavMode.
     */
    var navMode = 0
    /**
     * Created anew each time showSettingsDialog opens. setSpinnerVisibilities and resetPrefs use
     * them, so calling either before the first dialog throws UninitializedPropertyAccessException.
     */
    internal lateinit var spinnerSlot1: ItemSpinner
    internal lateinit var spinnerSlot2: ItemSpinner
    internal lateinit var spinnerSlot3: ItemSpinner
    internal lateinit var spinnerSlot4: ItemSpinner
    internal lateinit var spinnerSlot5: ItemSpinner
    internal lateinit var spinnerSlot6: ItemSpinner
    internal lateinit var spinnerSlot7: ItemSpinner
    internal lateinit var spinnerSlot8: ItemSpinner
    internal lateinit var spinnerSlot9: ItemSpinner
    internal lateinit var spinnerSlot10: ItemSpinner
    internal lateinit var spinnerSlot11: ItemSpinner
    internal lateinit var spinnerSlot12: ItemSpinner
    internal lateinit var spinnerSlot13: ItemSpinner
    internal lateinit var spinnerSlot14: ItemSpinner
    internal lateinit var spinnerSlot15: ItemSpinner
    internal lateinit var spinnerSlot16: ItemSpinner

    //for base mode
    private var isBaseMode = false
    /**
     * Base-mode display strings. onOperationModeChanged and setLoggingRate fill them,
     * setDefaultBaseValues empties them on disconnect, and update prints them as-is in base mode.
     */
    private var rtkLink: String? = null
    private var correctionFormat: String? = null
    private var logRate: String? = null
    private var baseName: String? = null
    private var baseId: String? = null
    private var baseAntHeight: String? = null
    /**
     * Per-pass caches that update resets to null first. Within one redraw, the latitude and
     * longitude slots share one DMS formatting, and the easting and northing slots share one
     * projection.
     */
    private var latLonStr: Array<String>? = null
    private var projected: GeoPoint? = null
    /**
     * Reloaded from storage on every update. isLocalization is true only when localization is
     * enabled and a result exists, and the local-coordinate branches of getValue rely on that.
     */
    private var model: ModelProject? = null
    private var isLocalization = false
    /**
     * Copied from AntHeightManager in reloadInternalData. It is shown in the ANT_HEIGHT slot and
     * subtracted in getElHeight.
     */
    private var antHeight: Float = 0f

    /**
     * Gates almost every receiver-derived slot value: while false, those slots show an empty
     * string.
     */
    private var isConnected = false

    //baseLine
    private var baseLineId = 0
    /**
     * Base station position from updateBasePosition, the far end of the DISTANCE_BASE slot. A
     * baseLineId of 0 is treated as no base known yet.
     */
    private var baseLineLatitude: Double = 0.0
    private var baseLineLongitude: Double = 0.0
    private var baseLineHeight: Double = 0.0

    /**
     * Order matters here. The label fields above must exist before the maps are filled. Prefs
     * defaults must be written before initDataSets reads them. The observer is attached last, so
     * its first delivery finds slotLabelKey populated.
     */
    init {
        // The order of this list sets the spinner order in the settings dialog and the indices
        // that saved selections resolve against.
        slotLabels.add(pointNameLabel)
        slotLabels.add(latitudeLabel)
        slotLabels.add(longitudeLabel)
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
        slotLabels.add(distanceToBase)
        slotLabels.add(eastingLabelLocal)
        slotLabels.add(northingLabelLocal)
        slotLabels.add(heightLabelLocal)

        labelToLabelKey[pointNameLabel] = POINT_NAME_LABEL_KEY
        labelToLabelKey[latitudeLabel] = LATITUDE_LABEL_KEY
        labelToLabelKey[longitudeLabel] = LONGITUDE_LABEL_KEY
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
        labelToLabelKey[distanceToBase] = DISTANCE_BASE_LABEL_KEY
        labelToLabelKey[eastingLabelLocal] = EASTING_LABEL_LOCAL_KEY
        labelToLabelKey[northingLabelLocal] = NORTHING_LABEL_LOCAL_KEY
        labelToLabelKey[heightLabelLocal] = HEIGHT_LABEL_LOCAL_KEY

        labelKeyToLabel = HashMap()
        labelKeyToLabel[POINT_NAME_LABEL_KEY] = pointNameLabel
        labelKeyToLabel[LATITUDE_LABEL_KEY] = latitudeLabel
        labelKeyToLabel[LONGITUDE_LABEL_KEY] = longitudeLabel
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
        labelKeyToLabel[DISTANCE_BASE_LABEL_KEY] = distanceToBase
        labelKeyToLabel[EASTING_LABEL_LOCAL_KEY] = eastingLabelLocal
        labelKeyToLabel[NORTHING_LABEL_LOCAL_KEY] = northingLabelLocal
        labelKeyToLabel[HEIGHT_LABEL_LOCAL_KEY] = heightLabelLocal

        // Writes defaults only for missing slot prefs, so earlier user choices survive.
        // initDataSets then loads all sixteen.
        initPref()
        initDataSets()

        // Gives the base strings empty values before any operation details arrive.
        setDefaultBaseValues()

        // This class is the owner, so deliveries happen only while mainLifecycle is at least
        // started. The chain updates only the first slot, in slot order, whose key is the point
        // name. For example, if slots 3 and 7 both show it, only slot 3 changes here; slot 7
        // catches up at the next update.
        lastPointName.observe(this) {
            currentPointName = it
            if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT1")) {
                textViewSlot1?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT1", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT2")) {
                textViewSlot2?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT2", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT3")) {
                textViewSlot3?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT3", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT4")) {
                textViewSlot4?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT4", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT5")) {
                textViewSlot5?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT5", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT6")) {
                textViewSlot6?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT6", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT7")) {
                textViewSlot7?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT7", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT8")) {
                textViewSlot8?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT8", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT9")) {
                textViewSlot9?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT9", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT10")) {
                textViewSlot10?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT10", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT11")) {
                textViewSlot11?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT11", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT12")) {
                textViewSlot12?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT12", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT13")) {
                textViewSlot13?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT13", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT14")) {
                textViewSlot14?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT14", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT15")) {
                textViewSlot15?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT15", true), it
                )
            } else if (POINT_NAME_LABEL_KEY == getSlotLabelKey("KEY_SLOT16")) {
                textViewSlot16?.text = String.format(
                    Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT16", true), it
                )
            }
        }
        // Seeds the observer with the name stored by saveLastPoint. postValue defers delivery to
        // the main thread, so currentPointName is still empty when the constructor returns.
        _lastPointName.postValue(Prefs.getString("LAST_POINT_NAME"))
    }

    /**
     * Rebuilds the slot-to-key map from Prefs, using the same defaults as initPref. Slots 15 and
     * 16 default to "code" and "description". These have no built-in label, so getSlotLabel shows
     * them as written and getValue sends them to its custom-attribute branch.
     */
    internal fun initDataSets() {
        slotLabelKey = HashMap()
        slotLabelKey["KEY_SLOT1"] = Prefs.getString("KEY_SLOT1", HRMS_LABEL_KEY)
        slotLabelKey["KEY_SLOT2"] = Prefs.getString("KEY_SLOT2", VRMS_LABEL_KEY)
        slotLabelKey["KEY_SLOT3"] = Prefs.getString("KEY_SLOT3", PDOP_LABEL_KEY)
        slotLabelKey["KEY_SLOT4"] = Prefs.getString("KEY_SLOT4", AGE_LABEL_KEY)
        slotLabelKey["KEY_SLOT5"] = Prefs.getString("KEY_SLOT5", EPOCH_LABEL_KEY)
        slotLabelKey["KEY_SLOT6"] = Prefs.getString("KEY_SLOT6", MODE_LABEL_KEY)
        slotLabelKey["KEY_SLOT7"] = Prefs.getString("KEY_SLOT7", POINT_NAME_LABEL_KEY)
        slotLabelKey["KEY_SLOT8"] = Prefs.getString("KEY_SLOT8", ANT_HEIGHT_LABEL_KEY)
        slotLabelKey["KEY_SLOT9"] = Prefs.getString("KEY_SLOT9", DISTANCE_LABEL_KEY)
        slotLabelKey["KEY_SLOT10"] = Prefs.getString("KEY_SLOT10", DISTANCE_BASE_LABEL_KEY)
        slotLabelKey["KEY_SLOT11"] = Prefs.getString("KEY_SLOT11", LATITUDE_LABEL_KEY)
        slotLabelKey["KEY_SLOT12"] = Prefs.getString("KEY_SLOT12", LONGITUDE_LABEL_KEY)
        slotLabelKey["KEY_SLOT13"] = Prefs.getString("KEY_SLOT13", EASTING_LABEL_KEY)
        slotLabelKey["KEY_SLOT14"] = Prefs.getString("KEY_SLOT14", NORTHING_LABEL_KEY)
        slotLabelKey["KEY_SLOT15"] = Prefs.getString("KEY_SLOT15", CODE_LABEL_KEY)
        slotLabelKey["KEY_SLOT16"] = Prefs.getString("KEY_SLOT16", DESCRIPTION_LABEL_KEY)
    }


    /**
     * Must run before any slot text can appear. It binds the sixteen views and the two floating
     * buttons; the buttons are looked up in the root view and the non-null assertion throws if
     * either is absent. It then applies the saved row-count position, default 3, which shows four
     * rows. The context passed here, not the constructor one, is used to build the settings
     * dialog.
     */
    fun setView(statusView: View, context: Context) {
        val btnHide: FloatingActionButton =
            statusView.rootView.findViewById(R.id.fab_status)!!
        val btnEditName: FloatingActionButton =
            statusView.rootView.findViewById(R.id.fab_edit_name)!!

        // One shared Runnable instance, so removeCallbacks can cancel a pending hide before a new
        // one is posted.
        val hideAllButton = Runnable {
            btnHide.hide()
            btnEditName.hide()
        }

        textViewSlot1 = statusView.findViewById(R.id.text_view_slot1)
        textViewSlot2 = statusView.findViewById(R.id.text_view_slot2)
        textViewSlot3 = statusView.findViewById(R.id.text_view_slot3)
        textViewSlot4 = statusView.findViewById(R.id.text_view_slot4)
        textViewSlot5 = statusView.findViewById(R.id.text_view_slot5)
        textViewSlot6 = statusView.findViewById(R.id.text_view_slot6)
        textViewSlot7 = statusView.findViewById(R.id.text_view_slot7)
        textViewSlot8 = statusView.findViewById(R.id.text_view_slot8)
        textViewSlot9 = statusView.findViewById(R.id.text_view_slot9)
        textViewSlot10 = statusView.findViewById(R.id.text_view_slot10)
        textViewSlot11 = statusView.findViewById(R.id.text_view_slot11)
        textViewSlot12 = statusView.findViewById(R.id.text_view_slot12)
        textViewSlot13 = statusView.findViewById(R.id.text_view_slot13)
        textViewSlot14 = statusView.findViewById(R.id.text_view_slot14)
        textViewSlot15 = statusView.findViewById(R.id.text_view_slot15)
        textViewSlot16 = statusView.findViewById(R.id.text_view_slot16)
        // Each tap toggles the two buttons. When they appear, any pending hide is cancelled and a
        // new one is posted, so they vanish 3000 ms after the latest reveal. In base mode taps are
        // ignored.
        statusView.setOnClickListener {
            if (isBaseMode) return@setOnClickListener
            if (btnHide.visibility == View.VISIBLE) {
                btnHide.hide()
                btnEditName.hide()
            } else {
                btnHide.show()
                btnEditName.show()
                btnHide.removeCallbacks(hideAllButton)
                btnHide.postDelayed(hideAllButton, 3000)
            }
        }
        btnHide.setOnClickListener {
            showSettingsDialog(context)
        }
        btnEditName.setOnClickListener { onPointInfo() }
        setItemRowCount(Prefs.getInt("status_row_count", 3))
    }

    /**
     * Checks each key on its own, so a partly filled pref set keeps its existing entries and only
     * gaps get defaults.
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
        if (!Prefs.contains("KEY_SLOT9"))
            Prefs.putString("KEY_SLOT9", DISTANCE_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT10"))
            Prefs.putString("KEY_SLOT10", DISTANCE_BASE_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT11"))
            Prefs.putString("KEY_SLOT11", LATITUDE_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT12"))
            Prefs.putString("KEY_SLOT12", LONGITUDE_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT13"))
            Prefs.putString("KEY_SLOT13", EASTING_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT14"))
            Prefs.putString("KEY_SLOT14", NORTHING_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT15"))
            Prefs.putString("KEY_SLOT15", CODE_LABEL_KEY)
        if (!Prefs.contains("KEY_SLOT16"))
            Prefs.putString("KEY_SLOT16", DESCRIPTION_LABEL_KEY)
    }

    /**
     * Picks up the spatial reference used by every projection and distance, and the current
     * antenna height, then redraws all slots.
     */
    fun reloadInternalData(projectSpatialRef: Int) {
        this.projectSpatialRef = projectSpatialRef
        this.antHeight = AntHeightManager.antHeight
        update()
    }


    /**
     * Resolves a slot's caption: the key's localized label, or the key itself for custom fields.
     * With checkTilt and tilt mode on, the HRMS label text is replaced by the IMU variant. The
     * dialog calls this without checkTilt, so the result matches an entry of slotLabels. Example:
     * HRMS_LABEL_KEY in tilt mode shows the hrms_imu text on screen but the plain status_hrms text
     * in the dialog.
     */
    private fun getSlotLabel(slotKey: String, checkTilt: Boolean = false): String {
        val labelKey = getSlotLabelKey(slotKey)
        var label: String? = labelKeyToLabel[labelKey]
        if (label == null) label = labelKey
        if (checkTilt && isTiltMode && label.contains(hrmsLabel))
            label = label.replace(hrmsLabel, hrmsTiltLabel)
        return label
    }

    /**
     * An unknown slot key maps to an empty label key. That matches no named branch in getValue and
     * falls through to the custom-attribute lookup.
     */
    private fun getSlotLabelKey(slotKey: String): String {
        return slotLabelKey[slotKey] ?: ""
    }

    /**
     * Builds one slot's text from the current fields. It returns "" to blank a slot, "-" or "NaN"
     * as markers, or null. On null, update leaves the slot's previous text in place. The return
     * statements inside branches exit getValue directly.
     */
    private fun getValue(slotKey: String): String? {
        val labelKey = getSlotLabelKey(slotKey)
        return when (labelKey) {
            // Age, PDOP, epoch, sigmas, coordinates and mode are empty while disconnected. The
            // point name, the antenna height and custom fields do not depend on the connection.
            AGE_LABEL_KEY -> if (isConnected) age.toString() else ""
            POINT_NAME_LABEL_KEY -> currentPointName
            PDOP_LABEL_KEY -> if (isConnected) StringFormatUtils.getString(pdop, 2) else ""
            // Grid distance from the last stored point to the current position, with three
            // decimals. The last point keeps its stored height, and the current end uses the
            // elevation height from getElHeight.
            DISTANCE_LABEL_KEY -> {
                if (!isConnected)
                    return ""

                val pointList = ArrayList<GeoPoint>()
                // In tilt the distance runs from the last stored point to the tilt position.
                // Either way it needs a last point whose latitude and longitude are both nonzero,
                // since exactly 0.0 means no point yet.
                return if (isTilt() && lastLon != 0.0 && lastLat != 0.0) {
                    pointList.add(GeoPoint(lastLon, lastLat, lastHeight))
                    pointList.add(GeoPoint(tiltLongitude, tiltLatitude, getElHeight()))
                    StringFormatUtils.getString(MapUtils().gridLength(pointList, projectSpatialRef), 3)
                } else if (lastLon != 0.0 && lastLat != 0.0) {
                    pointList.add(GeoPoint(lastLon, lastLat, lastHeight))
                    pointList
                        .add(GeoPoint(longitude, latitude, getElHeight()))
                    StringFormatUtils.getString(MapUtils().gridLength(pointList, projectSpatialRef), 3)
                } else {
                    ""
                }
            }

            // Rover-to-base grid distance, divided by 1000 and given the suffix "Km". An age of 0
            // gives "NaN" before any coordinate is checked, and so does a zero coordinate on
            // either end. Example: a grid length of 12345.6 becomes 12.3456 before two-decimal
            // formatting. Unlike DISTANCE, the rover end uses the raw height, not getElHeight.
            DISTANCE_BASE_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                if (age == 0) {
                    return "NaN"
                }
                return if (longitude != 0.0 && latitude != 0.0 &&
                    baseLineLongitude != 0.0 && baseLineLatitude != 0.0
                ) {
                    val pointList = ArrayList<GeoPoint>()
                    pointList.add(GeoPoint(longitude, latitude, height))
                    pointList.add(GeoPoint(baseLineLongitude, baseLineLatitude, baseLineHeight))
                    val distance = MapUtils().gridLength(pointList, projectSpatialRef) / 1000
                    StringFormatUtils.getString(distance, 2) + "Km"
                } else {
                    "NaN"
                }
            }

            // Shown even while disconnected, using the value copied in reloadInternalData.
            ANT_HEIGHT_LABEL_KEY -> StringFormatUtils.getString(antHeight, 3)
            // A null epoch would give null and leave the slot unchanged. After init it is always a
            // string.
            EPOCH_LABEL_KEY -> if (isConnected) epoch else ""
            EL_HEIGHT_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                StringFormatUtils.getString(getElHeight(), 3)
            }

            VRMS_LABEL_KEY -> if (isConnected) StringFormatUtils.getString(vrms, 3) else ""
            // In tilt mode the IMU error is added to the horizontal sigma: hrms 0.012 plus
            // imuErrorValue 0.008 shows 0.020. The isTiltMode flag decides this, not isTilt, so
            // the sum appears even before any tilt position arrives.
            HRMS_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                return if (isTiltMode) {
                    StringFormatUtils.getString(hrms + imuErrorValue, 3)
                } else {
                    StringFormatUtils.getString(hrms, 3)
                }
            }

            // Formats latitude and longitude together once per update into latLonStr, with index 0
            // for latitude and 1 for longitude. It uses the tilt position when isTilt holds and
            // the plain position otherwise; the longitude slot then reuses the cached pair.
            LATITUDE_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                if (latLonStr == null) {
                    latLonStr = if (isTilt()) {
                        StringFormatUtils.formatAsDms(GeoPoint(tiltLongitude, tiltLatitude))
                    } else {
                        StringFormatUtils
                            .formatAsDms(GeoPoint(longitude, latitude))
                    }
                }
                latLonStr?.get(0)
            }

            // Mirrors the latitude branch; whichever of the two slots runs first fills latLonStr.
            LONGITUDE_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                if (latLonStr == null)
                    latLonStr = if (isTilt()) {
                        StringFormatUtils.formatAsDms(GeoPoint(tiltLongitude, tiltLatitude))
                    } else {
                        StringFormatUtils
                            .formatAsDms(GeoPoint(longitude, latitude))
                    }

                latLonStr?.get(1)
            }

            // Projects once per update into projected, from the tilt position when isTilt holds. x
            // gives easting and y gives northing, each with three decimals. A null projection
            // gives null and keeps the old text.
            EASTING_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                if (projected == null)
                    projected = if (isTilt()) {
                        MapUtils().project(tiltLongitude, tiltLatitude, projectSpatialRef)
                    } else {
                        MapUtils().project(longitude, latitude, projectSpatialRef)
                    }
                return projected?.let { StringFormatUtils.getString(it.x, 3) }
            }

            NORTHING_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                if (projected == null) {
                    projected = if (isTilt()) {
                        MapUtils().project(tiltLongitude, tiltLatitude, projectSpatialRef)
                    } else {
                        MapUtils().project(longitude, latitude, projectSpatialRef)
                    }
                }
                return projected?.let { StringFormatUtils.getString(it.y, 3) }
            }

            // Needs an enabled localization with a result, otherwise shows "-". The plain position
            // is projected and then transformed by LocalizationUtil; the tilt position is not used
            // for local coordinates.
            EASTING_LABEL_LOCAL_KEY -> {
                if (!isConnected)
                    return ""
                if (isLocalization) {
                    val point = MapUtils().project(longitude, latitude, projectSpatialRef)
                    return if (model?.localizationResult != null) {
                        val localEasting = LocalizationUtil.getLocalEasting(
                            point.x,
                            point.y,
                            model?.localizationResult!!
                        )
                        StringFormatUtils.getString(localEasting, 3)
                    } else {
                        ""
                    }
                }
                return "-"
            }

            // Same path as the local easting branch, ending in LocalizationUtil.getLocalNorthing.
            NORTHING_LABEL_LOCAL_KEY -> {
                if (!isConnected)
                    return ""
                if (isLocalization) {
                    val point = MapUtils().project(longitude, latitude, projectSpatialRef)
                    return if (model?.localizationResult != null) {
                        val localNorthing = LocalizationUtil.getLocalNorthing(
                            point.x,
                            point.y,
                            model?.localizationResult!!
                        )
                        StringFormatUtils.getString(localNorthing, 3)
                    } else {
                        ""
                    }
                }
                return "-"
            }

            // Converts the elevation height through the project model. model is non-null whenever
            // isLocalization is true, because update derives that flag from
            // model?.localizationEnable == true.
            HEIGHT_LABEL_LOCAL_KEY -> {
                if (!isConnected)
                    return ""
                if (isLocalization) {
                    val elHeight = getElHeight()
                    val localHeight = LocalizationUtil.getLocalHeight(elHeight, model!!)
                    return StringFormatUtils.getString(localHeight, 3)
                }
                return "-"
            }

            // Prints the nav mode text, the used satellite count and the tracked satellite count,
            // in that order, through nav_mode_sat_format.
            MODE_LABEL_KEY -> {
                if (!isConnected)
                    return ""
                return String.format(
                    Locale.ENGLISH,
                    navModeSatFormatStr,
                    StringFormatUtils.getNavMode(navMode),
                    satUsed,
                    satTracked
                )
            }

            else -> {
                // Any other key is a custom field name. In auto mode the value is the last auto
                // attribute from measuringConfigs; otherwise it is the last manually measured
                // attribute from Prefs. A null result keeps the slot's previous text.
                if (!isAuto())
                    Prefs.getLastMeasureAttr(labelKey)
                else
                    measuringConfigs?.getLastAutoAttr(labelKey)
            }
        }
    }

    /**
     * The tilt position is used only when all four conditions hold: tilt mode on, nav mode at
     * least 5, and both tilt coordinates nonzero. Example: navMode 4 with valid tilt coordinates
     * still uses the plain position.
     */
    private fun isTilt(): Boolean {
        return (navMode >= 5) && (tiltLatitude != 0.0) && (tiltLongitude != 0.0) && isTiltMode
    }

    /**
     * Height minus pole antenna height minus the receiver's antenna offset; the offset is taken
     * only while the Bluetooth service is connected. Example: 105.300 − 1.800 − 0.065 = 103.435.
     */
    private fun getElHeight(): Double {
        val antennaOffset = if (bluetoothService.isConnected())
            bluetoothService.getAntennaOffset() else 0.0f
        return height - antHeight - antennaOffset
    }

    /**
     * Built-in labels first, then the project's custom point field names. Spinner preselection and
     * the save handler both index into this order.
     */
    private fun getAllLabels(): ArrayList<String> {
        val allLabel: ArrayList<String> = ArrayList(slotLabels)
        storage.getProject().allCustomFieldsPoints.forEach {
            allLabel.add(it.name)
        }
        return allLabel
    }

    /**
     * Created in showSettingsDialog. setSpinnerVisibilities and resetPrefs call
     * notifyDataSetChanged on it, so they need a dialog that has already been opened.
     */
    internal lateinit var dialog: ConfigDialog

    /**
     * Builds a fresh dialog on every opening: sixteen slot spinners over one shared label array,
     * preselected from the current slot keys, plus a row-count spinner. A label not found in the
     * list gives index -1. For example, slot 15 with the default "code" gets -1 when the project
     * has no such custom field.
     */
    private fun showSettingsDialog(context: Context) {

        dialog = ConfigDialog(context, R.string.select_items)

        val allLabel: ArrayList<String> = getAllLabels()
        val labelArray = allLabel.toTypedArray()

        spinnerSlot1 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot2 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot3 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot4 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot5 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot6 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot7 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot8 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot9 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot10 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot11 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot12 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot13 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot14 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot15 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }
        spinnerSlot16 = ItemSpinner("", labelArray).apply {
            setSpinnerMode(ItemSpinner.Mode.MODE_DIALOG)
        }

        spinnerSlot1.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT1")))
        spinnerSlot2.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT2")))
        spinnerSlot3.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT3")))
        spinnerSlot4.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT4")))
        spinnerSlot5.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT5")))
        spinnerSlot6.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT6")))
        spinnerSlot7.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT7")))
        spinnerSlot8.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT8")))
        spinnerSlot9.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT9")))
        spinnerSlot10.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT10")))
        spinnerSlot11.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT11")))
        spinnerSlot12.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT12")))
        spinnerSlot13.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT13")))
        spinnerSlot14.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT14")))
        spinnerSlot15.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT15")))
        spinnerSlot16.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT16")))

        // Row spinner positions 0 to 7 stand for 1 to 8 rows. Its listener shows the matching slot
        // spinners, which is why those spinners are created before it.
        val itemRows = ItemSpinner(
            context.getString(R.string.row_count),
            arrayOf("1", "2", "3", "4", "5", "6", "7", "8")
        ) { pos, _ -> setSpinnerVisibilities(pos) }
        // The pref holds the spinner position, not the row count, so the default 3 means four
        // rows.
        itemRows.setSelectedIndex(Prefs.getInt("status_row_count", 3))

        // stores the chosen row count and the label key of every slot
        dialog.setOnSave {
            // Selections left at -1 are skipped by getOrNull, and their pref stays unchanged. A
            // custom field label is stored as its own name, because labelToLabelKey has no entry
            // for it.
            val rowCount = itemRows.getSelectedIndex()
            Prefs.putInt("status_row_count", rowCount)
            val slotSpinners = arrayOf(
                spinnerSlot1, spinnerSlot2, spinnerSlot3, spinnerSlot4,
                spinnerSlot5, spinnerSlot6, spinnerSlot7, spinnerSlot8,
                spinnerSlot9, spinnerSlot10, spinnerSlot11, spinnerSlot12,
                spinnerSlot13, spinnerSlot14, spinnerSlot15, spinnerSlot16
            )
            slotSpinners.forEachIndexed { index, spinner ->
                allLabel.getOrNull(spinner.getSelectedIndex())?.let { label ->
                    Prefs.putString("KEY_SLOT${index + 1}", labelToLabelKey[label] ?: label)
                }
            }
            // Reloads the map from the freshly written prefs, then applies the row visibility and
            // redraws, so the choice shows at once.
            initDataSets()
            setItemRowCount(rowCount)
            update()
        }

        dialog.addItem(itemRows)
        dialog.addItem(Item2Columns(spinnerSlot1, spinnerSlot2))
        dialog.addItem(Item2Columns(spinnerSlot3, spinnerSlot4))
        dialog.addItem(Item2Columns(spinnerSlot5, spinnerSlot6))
        dialog.addItem(Item2Columns(spinnerSlot7, spinnerSlot8))
        dialog.addItem(Item2Columns(spinnerSlot9, spinnerSlot10))
        dialog.addItem(Item2Columns(spinnerSlot11, spinnerSlot12))
        dialog.addItem(Item2Columns(spinnerSlot13, spinnerSlot14))
        dialog.addItem(Item2Columns(spinnerSlot15, spinnerSlot16))
        // Visibility is applied once the dialog is shown. The reset menu is added afterwards; it
        // rewrites prefs and reselects spinners while the dialog stays open.
        dialog.show()
        setSpinnerVisibilities(itemRows.getSelectedIndex())

        dialog.addMenu(R.string.reset, true) { resetPrefs() }
    }

    /**
     * Rewrites every slot pref, rereads them into slotLabelKey and moves each spinner to match.
     * Because it uses dialog and the spinners, it is reached only from the dialog's reset menu.
     * The prefs change immediately, but the status view text changes only at the next update.
     */
    private fun resetPrefs() {
        Prefs.putString("KEY_SLOT1", HRMS_LABEL_KEY)
        Prefs.putString("KEY_SLOT2", VRMS_LABEL_KEY)
        Prefs.putString("KEY_SLOT3", PDOP_LABEL_KEY)
        Prefs.putString("KEY_SLOT4", AGE_LABEL_KEY)
        Prefs.putString("KEY_SLOT5", EPOCH_LABEL_KEY)
        Prefs.putString("KEY_SLOT6", MODE_LABEL_KEY)
        Prefs.putString("KEY_SLOT7", POINT_NAME_LABEL_KEY)
        Prefs.putString("KEY_SLOT8", ANT_HEIGHT_LABEL_KEY)
        Prefs.putString("KEY_SLOT9", DISTANCE_LABEL_KEY)
        Prefs.putString("KEY_SLOT10", DISTANCE_BASE_LABEL_KEY)
        Prefs.putString("KEY_SLOT11", LATITUDE_LABEL_KEY)
        Prefs.putString("KEY_SLOT12", LONGITUDE_LABEL_KEY)
        Prefs.putString("KEY_SLOT13", EASTING_LABEL_KEY)
        Prefs.putString("KEY_SLOT14", NORTHING_LABEL_KEY)
        // Unlike initPref and initDataSets, which always default to "code", the reset checks the
        // current project's custom fields.
        Prefs.putString(
            "KEY_SLOT15",
            if (!storage.getProject().customFields().contains(CODE_LABEL_KEY)) EL_HEIGHT_LABEL_KEY
            else CODE_LABEL_KEY
        ) // fallback for slot 15 is EL_HEIGHT_LABEL_KEY, unless custom field is "code" exist
        Prefs.putString(
            "KEY_SLOT16",
            if (!storage.getProject()
                    .customFields()
                    .contains(DESCRIPTION_LABEL_KEY)
            ) HEIGHT_LABEL_LOCAL_KEY
            else DESCRIPTION_LABEL_KEY
        )// fallback for slot 16 is HEIGHT_LABEL_LOCAL_KEY, unless custom field is "description" exist
        initDataSets()
        val allLabel: ArrayList<String> = getAllLabels()
        spinnerSlot1.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT1")))
        spinnerSlot2.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT2")))
        spinnerSlot3.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT3")))
        spinnerSlot4.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT4")))
        spinnerSlot5.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT5")))
        spinnerSlot6.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT6")))
        spinnerSlot7.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT7")))
        spinnerSlot8.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT8")))
        spinnerSlot9.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT9")))
        spinnerSlot10.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT10")))
        spinnerSlot11.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT11")))
        spinnerSlot12.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT12")))
        spinnerSlot13.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT13")))
        spinnerSlot14.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT14")))
        spinnerSlot15.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT15")))
        spinnerSlot16.setSelectedIndex(allLabel.indexOf(getSlotLabel("KEY_SLOT16")))
        dialog.notifyDataSetChanged()
    }

    /**
     * pos is the row spinner position. All sixteen spinners are hidden, then one pair is shown per
     * row up to pos. Example: pos 2 shows slots 1 to 6, and a negative pos hides all of them.
     */
    private fun setSpinnerVisibilities(pos: Int) {
        spinnerSlot1.setVisible(false)
        spinnerSlot2.setVisible(false)
        spinnerSlot3.setVisible(false)
        spinnerSlot4.setVisible(false)
        spinnerSlot5.setVisible(false)
        spinnerSlot6.setVisible(false)
        spinnerSlot7.setVisible(false)
        spinnerSlot8.setVisible(false)
        spinnerSlot9.setVisible(false)
        spinnerSlot10.setVisible(false)
        spinnerSlot11.setVisible(false)
        spinnerSlot12.setVisible(false)
        spinnerSlot13.setVisible(false)
        spinnerSlot14.setVisible(false)
        spinnerSlot15.setVisible(false)
        spinnerSlot16.setVisible(false)

        if (pos >= 0) {
            spinnerSlot1.setVisible(true)
            spinnerSlot2.setVisible(true)
        }
        if (pos >= 1) {
            spinnerSlot3.setVisible(true)
            spinnerSlot4.setVisible(true)
        }
        if (pos >= 2) {
            spinnerSlot5.setVisible(true)
            spinnerSlot6.setVisible(true)
        }
        if (pos >= 3) {
            spinnerSlot7.setVisible(true)
            spinnerSlot8.setVisible(true)
        }
        if (pos >= 4) {
            spinnerSlot9.setVisible(true)
            spinnerSlot10.setVisible(true)
        }
        if (pos >= 5) {
            spinnerSlot11.setVisible(true)
            spinnerSlot12.setVisible(true)
        }
        if (pos >= 6) {
            spinnerSlot13.setVisible(true)
            spinnerSlot14.setVisible(true)
        }
        if (pos >= 7) {
            spinnerSlot15.setVisible(true)
            spinnerSlot16.setVisible(true)
        }
        dialog.notifyDataSetChanged()
    }

    /**
     * Applies the same row rule to the status views: selectedPos 3 shows slots 1 to 8. Unbound
     * views are skipped. onOperationModeChanged uses this to restore the layout when leaving base
     * mode.
     */
    internal fun setItemRowCount(selectedPos: Int) {
        textViewSlot1?.visibility = View.GONE
        textViewSlot2?.visibility = View.GONE
        textViewSlot3?.visibility = View.GONE
        textViewSlot4?.visibility = View.GONE
        textViewSlot5?.visibility = View.GONE
        textViewSlot6?.visibility = View.GONE
        textViewSlot7?.visibility = View.GONE
        textViewSlot8?.visibility = View.GONE
        textViewSlot9?.visibility = View.GONE
        textViewSlot10?.visibility = View.GONE
        textViewSlot11?.visibility = View.GONE
        textViewSlot12?.visibility = View.GONE
        textViewSlot13?.visibility = View.GONE
        textViewSlot14?.visibility = View.GONE
        textViewSlot15?.visibility = View.GONE
        textViewSlot16?.visibility = View.GONE

        if (selectedPos >= 0) {
            textViewSlot1?.visibility = View.VISIBLE
            textViewSlot2?.visibility = View.VISIBLE
        }
        if (selectedPos >= 1) {
            textViewSlot3?.visibility = View.VISIBLE
            textViewSlot4?.visibility = View.VISIBLE
        }
        if (selectedPos >= 2) {
            textViewSlot5?.visibility = View.VISIBLE
            textViewSlot6?.visibility = View.VISIBLE
        }
        if (selectedPos >= 3) {
            textViewSlot7?.visibility = View.VISIBLE
            textViewSlot8?.visibility = View.VISIBLE
        }
        if (selectedPos >= 4) {
            textViewSlot9?.visibility = View.VISIBLE
            textViewSlot10?.visibility = View.VISIBLE
        }
        if (selectedPos >= 5) {
            textViewSlot11?.visibility = View.VISIBLE
            textViewSlot12?.visibility = View.VISIBLE
        }
        if (selectedPos >= 6) {
            textViewSlot13?.visibility = View.VISIBLE
            textViewSlot14?.visibility = View.VISIBLE
        }
        if (selectedPos >= 7) {
            textViewSlot15?.visibility = View.VISIBLE
            textViewSlot16?.visibility = View.VISIBLE
        }
    }

    /**
     * Each setter that calls update redraws all sixteen slots, so every receiver message costs one
     * full pass.
     */
    fun setPdop(pdop: Float) {
        this.pdop = pdop
        update()
    }

    /**
     * Formatting with Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    fun setEpoch(epoch: Int) {
        this.epoch = String.format(Locale.ENGLISH, "%d", epoch)
        update()
    }

    /**
     * Disconnecting blanks the base strings and redraws. Connection-gated slots turn empty, and
     * base mode shows empty values.
     */
    fun setConnected(isConnected: Boolean) {
        this.isConnected = isConnected
        if (!isConnected)
            setDefaultBaseValues()
        update()
    }

    /**
     * Read on every custom-field slot evaluation to choose between measuringConfigs and Prefs as
     * the source.
     */
    fun isAuto(): Boolean {
        return Prefs.getBoolean("LAST_IS_AUTO", false)
    }

    fun setAuto(isAuto: Boolean) {
        Prefs.putBoolean("LAST_IS_AUTO", isAuto)
        update()
    }

    /**
     * postValue queues delivery to the main thread. The observer, active only while mainLifecycle
     * is started, then updates currentPointName and the slot.
     */
    fun setPointName(pointName: String) {
        _lastPointName.postValue(pointName)
    }

    /**
     * Clears the caches, refreshes the project model and the localization flag, then fills the
     * slots. In normal mode a slot is written only when getValue returns non-null. An exception
     * stops the pass, so the failing slot and all later slots keep their old text.
     */
    internal fun update() {
        try {
            latLonStr = null
            projected = null
            model = storage.getProject().getProjectModel()
            isLocalization = model?.localizationEnable == true && model?.localizationResult != null

            // Base mode writes only slots 1 to 7, with fixed captions; onOperationModeChanged
            // hides slots 8 to 16 for it.
            if (isBaseMode) {
                textViewSlot1?.text = String.format(
                    Locale.ENGLISH, formatStr, context.getString(R.string.base_name), baseName
                )
                textViewSlot2?.text = String.format(
                    Locale.ENGLISH, formatStr, context.getString(R.string.epoch), epoch
                )
                textViewSlot3?.text = String.format(
                    Locale.ENGLISH, formatStr, context.getString(R.string.logging_rate), logRate
                )
                textViewSlot4?.text = String.format(
                    Locale.ENGLISH, formatStr, context.getString(R.string.base_id), baseId
                )
                textViewSlot5?.text = String.format(
                    Locale.ENGLISH, formatStr,
                    context.getString(R.string.point_column_ant_height), baseAntHeight
                )
                textViewSlot6?.text = String.format(
                    Locale.ENGLISH, formatStr, context.getString(R.string.format), correctionFormat
                )
                textViewSlot7?.text = String.format(
                    Locale.ENGLISH, formatStr, context.getString(R.string.radio_link_type), rtkLink
                )
            } else {
                val value1 = getValue("KEY_SLOT1")
                if (value1 != null) {
                    textViewSlot1?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT1", true), value1
                    )
                }
                val value2 = getValue("KEY_SLOT2")
                if (value2 != null) {
                    textViewSlot2?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT2", true), value2
                    )
                }
                val value3 = getValue("KEY_SLOT3")
                if (value3 != null) {
                    textViewSlot3?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT3", true), value3
                    )
                }
                val value4 = getValue("KEY_SLOT4")
                if (value4 != null) {
                    textViewSlot4?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT4", true), value4
                    )
                }
                val value5 = getValue("KEY_SLOT5")
                if (value5 != null) {
                    textViewSlot5?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT5", true), value5
                    )
                }
                val value6 = getValue("KEY_SLOT6")
                if (value6 != null) {
                    textViewSlot6?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT6", true), value6
                    )
                }
                val value7 = getValue("KEY_SLOT7")
                if (value7 != null) {
                    textViewSlot7?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT7", true), value7
                    )
                }
                val value8 = getValue("KEY_SLOT8")
                if (value8 != null) {
                    textViewSlot8?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT8", true), value8
                    )
                }
                val value9 = getValue("KEY_SLOT9")
                if (value9 != null) {
                    textViewSlot9?.text = String.format(
                        Locale.ENGLISH, formatStr, getSlotLabel("KEY_SLOT9", true), value9
                    )
                }
                val value10 = getValue("KEY_SLOT10")
                if (value10 != null) {
                    textViewSlot10?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT10", true),
                        value10
                    )
                }
                val value11 = getValue("KEY_SLOT11")
                if (value11 != null) {
                    textViewSlot11?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT11", true),
                        value11
                    )
                }
                val value12 = getValue("KEY_SLOT12")
                if (value12 != null) {
                    textViewSlot12?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT12", true),
                        value12
                    )
                }
                val value13 = getValue("KEY_SLOT13")
                if (value13 != null) {
                    textViewSlot13?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT13", true),
                        value13
                    )
                }
                val value14 = getValue("KEY_SLOT14")
                if (value14 != null) {
                    textViewSlot14?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT14", true),
                        value14
                    )
                }
                val value15 = getValue("KEY_SLOT15")
                if (value15 != null) {
                    textViewSlot15?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT15", true),
                        value15
                    )
                }
                val value16 = getValue("KEY_SLOT16")
                if (value16 != null) {
                    textViewSlot16?.text = String.format(
                        Locale.ENGLISH,
                        formatStr,
                        getSlotLabel("KEY_SLOT16", true),
                        value16
                    )
                }
            }
        } catch (e: Exception) {
            // avoid any crash during update
        }
    }

    /**
     * Sets base mode from the operation config and stores its base details. In base mode slots 8
     * to 16 are hidden, while 1 to 7 keep the visibility the row count gave them. Leaving base
     * mode restores the saved row count. Nothing is redrawn here; the new strings appear at the
     * next update.
     */
    fun onOperationModeChanged(operationConfig: OperationConfig) {
        isBaseMode = operationConfig.operationMode == OperationConfig.OperationMode.BASE
        if (isBaseMode) {
            textViewSlot8?.visibility = View.GONE
            textViewSlot9?.visibility = View.GONE
            textViewSlot10?.visibility = View.GONE
            textViewSlot11?.visibility = View.GONE
            textViewSlot12?.visibility = View.GONE
            textViewSlot13?.visibility = View.GONE
            textViewSlot14?.visibility = View.GONE
            textViewSlot15?.visibility = View.GONE
            textViewSlot16?.visibility = View.GONE
        } else {
            setItemRowCount(Prefs.getInt("status_row_count", 3))
        }
        rtkLink = operationConfig.baseLinkType?.name
        correctionFormat = operationConfig.rtcmType?.valueName
        baseName = operationConfig.baseName
        // The id is formatted in Locale.ENGLISH and the antenna height with three decimals,
        // matching how update prints the other base fields.
        baseId = String.format(Locale.ENGLISH, "%d", operationConfig.baseID)
        baseAntHeight = StringFormatUtils.getString(operationConfig.antH, 3)
    }

    /**
     * Empties every base-mode string, including epoch, so a disconnected base view shows blank
     * values.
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
     * Stores the plain position. getElHeight reduces this height for the elevation-based slots,
     * but the base distance uses it unchanged.
     */
    fun updatePosition(latitude: Double, longitude: Double, height: Double) {
        this.latitude = latitude
        this.longitude = longitude
        this.height = height
        update()
    }

    /**
     * Calls onBaseLineChange before storing the new values in two cases: the base id switches from
     * one known id to another, or both latitude and longitude differ from the stored ones.
     * Example: stored (0, 0) and incoming (48.1, 11.5) differ in both, so the first call fires
     * too. A change in latitude alone does not fire.
     */
    fun updateBasePosition(
        latitude: Double,
        longitude: Double,
        height: Double,
        baseId: Int,
        onBaseLineChange: () -> Unit
    ) {
        if (((baseLineId != 0 && baseLineId != baseId) || (baseLineLatitude != latitude &&
                    baseLineLongitude != longitude))
        ) {
            onBaseLineChange()
        }
        baseLineId = baseId
        baseLineLatitude = latitude
        baseLineLongitude = longitude
        baseLineHeight = height
        update()
    }

    /**
     * Only stores the tilt position; it reaches the screen at the next update that another setter
     * triggers.
     */
    fun updatePositionWithTilt(latitude: Double, longitude: Double) {
        this.tiltLatitude = latitude
        this.tiltLongitude = longitude
    }

    /**
     * hrms and vrms feed the HRMS and VRMS slots; in tilt mode hrms is raised by imuErrorValue
     * when shown.
     */
    fun updateSigmaData(hrms: Float, vrms: Float) {
        this.hrms = hrms
        this.vrms = vrms
        update()
    }

    /**
     * Satellite state also decides isTilt through navMode, and an ageOfDiff of 0 turns the base
     * distance into "NaN".
     */
    fun updateSatelliteState(
        navMode: Int,
        ageOfDiff: Int,
        numberOfUsedSatellites: Int,
        numberOfTrackedSatellites: Int
    ) {
        this.navMode = navMode
        age = ageOfDiff
        satUsed = numberOfUsedSatellites
        satTracked = numberOfTrackedSatellites
        update()
    }

    /**
     * No redraw here; the DISTANCE slot reads these at the next update. Zero latitude or longitude
     * means no last point.
     */
    fun updateLastPointLocation(latitude: Double, longitude: Double, height: Double) {
        this.lastLat = latitude
        this.lastLon = longitude
        this.lastHeight = height
    }

    /**
     * No redraw here; the value is added to hrms at the next update while tilt mode is on.
     */
    fun updateTiltAccuracy(imuErrorValue: Float) {
        this.imuErrorValue = imuErrorValue
    }

    /**
     * Forwarding to mainLifecycle lets this class register LiveData observers without being a UI
     * component itself.
     */
    override val lifecycle: Lifecycle
        get() = mainLifecycle

    /**
     * Persists the name the observer last delivered; init reads it back under the same key.
     */
    fun saveLastPoint() {
        Prefs.putString("LAST_POINT_NAME", currentPointName)
    }

    /**
     * Rates below 1 keep their decimal form, and others drop the fraction: 0.5 gives "0.5", 5.0
     * gives "5", and 2.5 gives "2". No redraw happens here.
     */
    fun setLoggingRate(measurementRate: Float) {
        logRate = if (measurementRate < 1f) measurementRate.toString()
        else measurementRate.toInt().toString()
    }

    /**
     * Built-in keys are stored in Prefs by value. Renaming a string here would orphan saved slot
     * choices: getSlotLabel would then show the raw stored key, and getValue would treat it as a
     * custom field. code and description are lowercase because they are matched against project
     * custom field names.
     */
    companion object {
        private const val HRMS_LABEL_KEY = "HRMS_LABEL_KEY"
        private const val CODE_LABEL_KEY = "code"
        private const val DESCRIPTION_LABEL_KEY = "description"
        private const val VRMS_LABEL_KEY = "VRMS_LABEL_KEY"
        private const val AGE_LABEL_KEY = "AGE_LABEL_KEY"
        private const val EPOCH_LABEL_KEY = "EPOCH_LABEL_KEY"
        private const val MODE_LABEL_KEY = "MODE_LABEL_KEY"
        private const val EL_HEIGHT_LABEL_KEY = "EL_HEIGHT_LABEL_KEY"
        private const val ANT_HEIGHT_LABEL_KEY = "ANT_HEIGHT_LABEL_KEY"
        private const val PDOP_LABEL_KEY = "PDOP_LABEL_KEY"
        private const val DISTANCE_LABEL_KEY = "DISTANCE_LABEL_KEY"
        private const val DISTANCE_BASE_LABEL_KEY = "DISTANCE_BASE_LABEL_KEY"
        private const val POINT_NAME_LABEL_KEY = "POINT_NAME_LABEL_KEY"
        private const val LATITUDE_LABEL_KEY = "LATITUDE_LABEL_KEY"
        private const val LONGITUDE_LABEL_KEY = "LONGITUDE_LABEL_KEY"
        private const val EASTING_LABEL_KEY = "EASTING_LABEL_KEY"
        private const val NORTHING_LABEL_KEY = "NORTHING_LABEL_KEY"
        private const val EASTING_LABEL_LOCAL_KEY = "EASTING_LABEL_LOCAL_KEY"
        private const val NORTHING_LABEL_LOCAL_KEY = "NORTHING_LABEL_LOCAL_KEY"
        private const val HEIGHT_LABEL_LOCAL_KEY = "HEIGHT_LABEL_LOCAL_KEY"
    }

}
