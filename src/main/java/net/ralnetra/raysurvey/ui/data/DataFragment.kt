/*
 * Shows live receiver status as label/value lines in fixed text slots, and lets the user edit the
 * name, code and description of the next point to be measured. onCreate resolves the label strings
 * and builds the key-to-label map. onViewCreated wires LiveData observers from DataViewModel, and
 * each one copies its values into private fields and calls update(), which rewrites the slots. In
 * base mode slots 1–7 show the base configuration and slots 8–16 are hidden; otherwise slots 1–13
 * each get a label key whose value getSlotValue computes from the cached fields, using
 * tilt-compensated coordinates when isTilt holds. Text edits are copied into MeasureState, and the
 * spatial reference and antenna height are reloaded on resume, on the "UPDATE-SPATIAL" local
 * broadcast and after the antenna dialog closes.
 */
package net.ralnetra.raysurvey.ui.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.obnevik.ui.Toasty
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DataFragmentBinding
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.ui.main.MeasureState
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.toastLong
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig

@AndroidEntryPoint
class DataFragment : Hilt_DataFragment<DataFragmentBinding>(DataFragmentBinding::inflate) {

    /**
     * Supplies every LiveData stream, the spatial reference, the measure mode and the antenna
     * offset read by this fragment.
     */
    private val viewModel: DataViewModel by viewModels()

    /**
     * Localized slot labels resolved in onCreate. update() checks only latitudeLabel before
     * running, so all of these must be assigned together in onCreate before any update can
     * succeed.
     */
    private lateinit var latitudeLabel: String
    private lateinit var longitudeLabel: String
    private lateinit var eastingLabel: String
    private lateinit var northingLabel: String
    private lateinit var hrmsLabel: String
    private lateinit var hrmsTiltLabel: String
    private lateinit var vrmsLabel: String
    private lateinit var ageLabel: String
    private lateinit var epochLabel: String
    private lateinit var elHeightLabel: String
    private lateinit var modeLabel: String
    private lateinit var pdopLabel: String
    private lateinit var distanceLabel: String
    private lateinit var distanceBase: String

    /**
     * Takes a label and then a value; every slot text is built by passing exactly those two
     * arguments with Locale.ENGLISH.
     */
    private lateinit var formatStr: String
    private lateinit var navModeSatFormatStr: String
    /**
     * Filled in onCreate with the reverse of labelKeyToLabel.
     */
    private val labelToLabelKey: HashMap<String, String> = HashMap()
    /**
     * Read by getSlotLabel; a key with no entry is shown as the key text itself.
     */
    private val labelKeyToLabel: HashMap<String, String> = HashMap()

    /**
     * Raw status values copied in by the observers; each stays zero until its first emission, and
     * each is shown only while isConnected is true.
     */
    private var satTracked = 0
    private var satUsed = 0
    private var age = 0
    private var navMode = 0
    private var pdop = 0f
    private var hrms = 0f
    private var vrms = 0f
    /**
     * Loaded from Prefs "ant_height" by reloadInternalData and subtracted from the receiver height
     * in elHeight.
     */
    private var antHeight: Float = 0.toFloat()

    private var latitude = 0.0
    private var longitude = 0.0
    private var height = 0.0
    private var imuErrorValue = 0f

    /**
     * Tilt-compensated position. A zero latitude or longitude counts as "no tilt fix" in isTilt.
     */
    private var tiltLongitude = 0.0
    private var tiltLatitude = 0.0
    private var tiltHeight = 0.0
    /**
     * Position of the most recently stored point, used as the start of the distance slot; zero
     * latitude or longitude means no point has been stored yet.
     */
    private var lastLongitude = 0.0
    private var lastLatitude = 0.0
    private var lastHeight = 0.0

    /**
     * Reference position used by the distance-to-base slot; zero coordinates make that slot show
     * "NaN".
     */
    private var baseLineLatitude = 0.0
    private var baseLineLongitude = 0.0
    private var baseLineHeight = 0.0
    private var baseLineId = 0

    /**
     * Spatial reference handed to MapUtils for projection and grid length; refreshed by
     * reloadInternalData.
     */
    private var projectSpatialRef = 0
    private var isTiltMode = false

    /**
     * Per-update cache so the latitude and longitude slots share one formatAsDms call; update()
     * clears it first so a new position is always reformatted.
     */
    private var latLonStr: Array<String>? = null

    /**
     * Per-update cache shared by the easting and northing slots so the point is projected once per
     * update.
     */
    private var projected: GeoPoint? = null
    private var isConnected = false
    private var correctionFormat: String? = null
    private var rtkLink: String? = null
    /**
     * These lateinit base fields get empty defaults in onCreate, so a base-mode update that runs
     * before operationConfig arrives does not throw.
     */
    private lateinit var logRate: String
    private lateinit var epoch: String
    private var isBaseMode = false
    private lateinit var baseName: String
    private lateinit var baseId: String
    private lateinit var baseAntHeight: String

    /**
     * Called from onCreate before any observer can fire; operationConfig later overwrites these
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
     * The observers below all funnel into update(), which does nothing until onCreate has set the
     * labels.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The code and description inputs are shown only when the view model reports the matching
        // attribute.
        binding.txtCode.visibility = if (viewModel.hasCodeAttribute()) VISIBLE else GONE
        binding.txtDescription.visibility = if (viewModel.hasDescriptionAttribute()) VISIBLE else GONE
        // Loads the spatial reference and antenna height before the observers run, so the first
        // projected values use them.
        reloadInternalData()
        viewModel.getOperationMode()
        binding.fabSetting.setOnClickListener {
            viewModel.showMeasuringSetting()
        }
        binding.fabAntenna.setOnClickListener {
            // Reloads after the dialog, so a changed antenna height reaches both the height field
            // and elHeight.
            AntHeightManager.showDialog(requireContext()) { reloadInternalData() }
        }
        viewModel.position.observe(viewLifecycleOwner) {
            latitude = it.lat
            longitude = it.lon
            height = it.height
            update()
        }
        viewModel.satelliteState.observe(viewLifecycleOwner) {
            age = it.ageOfDiff
            satTracked = it.numSatsTracked
            satUsed = it.numSatsUsed
            navMode = it.navMode
            update()
        }
        viewModel.sigmaData.observe(viewLifecycleOwner) {
            hrms = it.hrms
            vrms = it.vrms
            update()
        }
        viewModel.epochNumber.observe(viewLifecycleOwner) {
            epoch = it.toString()
            update()
        }
        viewModel.pDop.observe(viewLifecycleOwner) {
            pdop = it
            update()
        }
        // A pending code or description held in MeasureState takes precedence; otherwise the one
        // from the last measurement is restored, and nothing is set if neither exists.
        val lastMeasureAttrs = viewModel.getLastMeasureAttrs()
        if (MeasureState.newCode.isNullOrEmpty()) {
            lastMeasureAttrs["code"]?.let { binding.txtCode.editText?.setText(it) }
        } else {
            binding.txtCode.editText?.setText(MeasureState.newCode)
        }

        if (MeasureState.newDescription.isNullOrEmpty()) {
            lastMeasureAttrs["description"]?.let { binding.txtDescription.editText?.setText(it) }
        } else {
            binding.txtDescription.editText?.setText(MeasureState.newDescription)
        }

        MeasureState.lastPointName?.let {
            binding.txtPointName.editText?.setText(it)
        }

        binding.txtHeight.editText?.setText(
            StringFormatUtils.getString(
                antHeight.toDouble(),
                3
            )
        )
        // After a point is stored, the inputs show its attributes and its coordinates become the
        // origin of the distance slot. MeasureState.reset() runs after the setText calls, so
        // anything the text watchers copy from them into MeasureState is then reset.
        viewModel.pointStore.observe(viewLifecycleOwner) { point ->
            binding.txtPointName.editText?.setText(point.name)
            binding.txtCode.editText?.setText(point.customFields["code"])
            binding.txtDescription.editText?.setText(point.customFields["description"])
            lastHeight = point.height
            lastLatitude = point.lat
            lastLongitude = point.lon
            MeasureState.reset()
            update()
        }

        // Inputs and the antenna button are locked for as long as a measurement is running, and
        // the point name shown is the one being measured.
        viewModel.measureStatus.observe(viewLifecycleOwner) { status ->
            if (status.inMeasuring) {
                binding.txtPointName.editText?.setText(status.pointName)
            }
            MeasureState.reset()
            update()
            binding.txtPointName.isEnabled = !status.inMeasuring
            binding.txtCode.isEnabled = !status.inMeasuring
            binding.txtDescription.isEnabled = !status.inMeasuring
            binding.fabAntenna.isEnabled = !status.inMeasuring
        }
        viewModel.tiltValue.observe(viewLifecycleOwner) { tiltValues ->
            tiltLongitude = tiltValues.computedLon
            tiltLatitude = tiltValues.computedLat
            tiltHeight = tiltValues.computedHeight
            imuErrorValue = tiltValues.imuHErrorValue

            update()
        }

        // Tilt mode needs both a valid tilt status and the TILT measure mode; either one alone
        // leaves HRMS and the coordinates untilted.
        viewModel.tiltStatus.observe(viewLifecycleOwner) { tiltStatus ->
            isTiltMode = tiltStatus.isValid &&
                    viewModel.getMeasureMode() == MeasuringConfigs.MeasureMode.TILT

            update()
        }

        // Connection state gates every rover slot value; while disconnected, getSlotValue returns
        // "" for every key.
        viewModel.onDeviceConnected.observe(viewLifecycleOwner) {
            isConnected = it
            update()
        }

        viewModel.deviceDisConnected.observe(viewLifecycleOwner) {
            isConnected = false
            update()
        }

        viewModel.baseLine.observe(viewLifecycleOwner) { baseLine ->
            baseLineLatitude = baseLine.latitude
            baseLineLongitude = baseLine.longitude
            baseLineHeight = baseLine.height
            baseLineId = baseLine.baseID
            update()
        }

        // Switches between the base layout and the rover layout. baseName must be non-null here
        // because !! throws otherwise, while a null link type or correction format is stored as
        // null.
        viewModel.operationConfig.observe(viewLifecycleOwner) { opConfig ->
            isBaseMode = opConfig.operationMode === OperationConfig.OperationMode.BASE
            rtkLink = opConfig.baseLinkType?.name
            correctionFormat = opConfig.rtcmType?.valueName
            baseName = opConfig.baseName!!
            // Formats the base id with Locale.ENGLISH so the digits never depend on the device
            // locale.
            baseId = String.format(Locale.ENGLISH, "%d", opConfig.baseID)
            baseAntHeight = StringFormatUtils.getString(opConfig.antH, 3)

            // Base mode uses only slots 1–7, so slots 8–16 are hidden; rover mode shows them
            // again.
            binding.textViewSlot8.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot9.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot10.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot11.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot12.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot13.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot14.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot15.visibility = if (isBaseMode) GONE else VISIBLE
            binding.textViewSlot16.visibility = if (isBaseMode) GONE else VISIBLE

            update()
        }

        // Sets the initial connection state before any connection event arrives.
        isConnected = this.viewModel.deviceIsConnected()

        // Invalid names raise a toast and are not stored, so MeasureState keeps the last valid
        // name.
        binding.txtPointName.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (!Validator.isValidName(s.toString())) {
                        requireContext().toastLong(R.string.invalid_chars, Toasty.Type.ERROR)
                    } else {
                        MeasureState.newPointName = s.toString()
                    }
                }
            }
        })

        binding.txtCode.editText?.doAfterTextChanged {
            MeasureState.newCode = it.toString()
        }

        binding.txtDescription.editText?.doAfterTextChanged {
            MeasureState.newDescription = it.toString()
        }
        // Rates below 1 keep their fraction and others are truncated to whole numbers; for example
        // 0.5 gives "0.5" and 5.0 gives "5".
        viewModel.config.observe(viewLifecycleOwner) { mainConfig ->
            logRate =
                if (mainConfig.rate < 1) mainConfig.rate.toString() else mainConfig.rate.toInt()
                    .toString()
        }
        // Draws the slots once with whatever state is already known.
        update()
    }

    private fun update() {
        // Called from observers that may fire before onCreate has resolved the labels; this check
        // stops lateinit access errors.
        if (!this::latitudeLabel.isInitialized) return

        // Clears the per-update caches so coordinates are formatted and projected from the current
        // fields.
        latLonStr = null
        projected = null

        // Base mode fills slots 1–7 with configuration values.
        if (isBaseMode) {
            binding.textViewSlot1.text =
                String.format(
                    Locale.ENGLISH,
                    formatStr,
                    getString(R.string.base_name),
                    baseName
                )
            binding.textViewSlot2.text =
                String.format(Locale.ENGLISH, formatStr, getString(R.string.epoch), epoch)
            binding.textViewSlot3.text =
                String.format(Locale.ENGLISH, formatStr, getString(R.string.logging_rate), logRate)
            binding.textViewSlot4.text =
                String.format(Locale.ENGLISH, formatStr, getString(R.string.base_id), baseId)
            binding.textViewSlot5.text =
                String.format(
                    Locale.ENGLISH,
                    formatStr,
                    getString(R.string.point_column_ant_height),
                    baseAntHeight
                )
            binding.textViewSlot6.text =
                String.format(Locale.ENGLISH, formatStr, getString(R.string.format), correctionFormat)
            binding.textViewSlot7.text =
                String.format(
                    Locale.ENGLISH,
                    formatStr,
                    getString(R.string.radio_link_type),
                    rtkLink
                )
        } else {
            // Rover slot order is fixed here; each key maps through getSlotLabel and getSlotValue.
            binding.textViewSlot1.text = getText("HRMS_LABEL_KEY")
            binding.textViewSlot2.text = getText("VRMS_LABEL_KEY")
            binding.textViewSlot3.text = getText("PDOP_LABEL_KEY")
            binding.textViewSlot4.text = getText("AGE_LABEL_KEY")
            binding.textViewSlot5.text = getText("EPOCH_LABEL_KEY")
            binding.textViewSlot6.text = getText("MODE_LABEL_KEY")
            binding.textViewSlot7.text = getText("LATITUDE_LABEL_KEY")
            binding.textViewSlot8.text = getText("LONGITUDE_LABEL_KEY")
            binding.textViewSlot9.text = getText("EASTING_LABEL_KEY")
            binding.textViewSlot10.text = getText("NORTHING_LABEL_KEY")
            binding.textViewSlot11.text = getText("DISTANCE_LABEL_KEY")
            binding.textViewSlot12.text = getText("EL_HEIGHT_LABEL_KEY")
            binding.textViewSlot13.text = getText("DISTANCE_BASE_LABEL_KEY")
        }
    }

    /**
     * Produces "label/value" text for one slot, passing fixRTKLabel as true so HRMS is relabeled
     * in tilt mode.
     */
    private fun getText(labelKey: String): String {
        return String.format(
            Locale.ENGLISH,
            formatStr,
            getSlotLabel(labelKey, true),
            getSlotValue(labelKey)
        )
    }

    /**
     * With fixRTKLabel set and tilt mode on, the HRMS label text is swapped for the IMU variant;
     * for example a label containing hrmsLabel becomes the same text with hrmsTiltLabel in its
     * place.
     */
    private fun getSlotLabel(labelKey: String, fixRTKLabel: Boolean = false): String {
        var l = labelKeyToLabel[labelKey] ?: labelKey
        if (fixRTKLabel && isTiltMode) {
            if (l.contains(hrmsLabel)) {
                l = l.replace(hrmsLabel, hrmsTiltLabel)
            }
        }
        return l
    }

    /**
     * Every key returns "" while disconnected; an unknown key also returns "".
     */
    private fun getSlotValue(labelKey: String?): String? {
        if (labelKey == null) return ""
        return when (labelKey) {
            "LATITUDE_LABEL_KEY" -> if (!isConnected) "" else {
                // Whichever of latitude and longitude is computed first fills latLonStr, and the
                // other reuses it: index 0 is latitude and index 1 is longitude.
                if (latLonStr == null) {
                    latLonStr = if (isTilt)
                        StringFormatUtils.formatAsDms(GeoPoint(tiltLongitude, tiltLatitude))
                    else
                        StringFormatUtils.formatAsDms(GeoPoint(longitude, latitude))
                }
                latLonStr?.get(0)
            }

            "LONGITUDE_LABEL_KEY" -> if (!isConnected) "" else {
                if (latLonStr == null) {
                    latLonStr = if (isTilt)
                        StringFormatUtils.formatAsDms(GeoPoint(tiltLongitude, tiltLatitude))
                    else
                        StringFormatUtils.formatAsDms(GeoPoint(longitude, latitude))
                }
                latLonStr?.get(1)
            }

            "EASTING_LABEL_KEY" -> if (!isConnected) "" else projected?.let {
                StringFormatUtils.getString(it.x, 3)
            } ?: run {
                projected = if (isTilt)
                    MapUtils().project(tiltLongitude, tiltLatitude, projectSpatialRef)
                else
                    MapUtils().project(longitude, latitude, projectSpatialRef)
                projected?.let {
                    StringFormatUtils.getString(it.x, 3)
                }
            }

            "NORTHING_LABEL_KEY" -> if (!isConnected) "" else projected?.let {
                StringFormatUtils.getString(it.y, 3)
            } ?: run {
                projected = if (isTilt)
                    MapUtils().project(tiltLongitude, tiltLatitude, projectSpatialRef)
                else
                    MapUtils().project(longitude, latitude, projectSpatialRef)
                projected?.let {
                    StringFormatUtils.getString(it.y, 3)
                }
            }

            "HRMS_LABEL_KEY" -> if (!isConnected) "" else if (isTiltMode)
                StringFormatUtils.getString(
                    hrms + imuErrorValue,
                    3
                )
            else
                StringFormatUtils.getString(hrms, 3)

            "VRMS_LABEL_KEY" -> if (!isConnected) "" else StringFormatUtils.getString(
                vrms,
                3
            )

            "EL_HEIGHT_LABEL_KEY" -> if (!isConnected) "" else StringFormatUtils.getString(
                elHeight,
                3
            )

            "PDOP_LABEL_KEY" -> if (!isConnected) "" else StringFormatUtils.getString(
                pdop,
                2
            )

            "MODE_LABEL_KEY" -> if (!isConnected) "" else String.format(
                Locale.ENGLISH, navModeSatFormatStr,
                StringFormatUtils.getNavMode(navMode),
                satUsed,
                satTracked
            )

            "AGE_LABEL_KEY" -> if (!isConnected) "" else age.toString()

            "EPOCH_LABEL_KEY" -> if (!isConnected) "" else epoch

            "DISTANCE_LABEL_KEY" -> if (!isConnected) "" else {
                // Grid length from the last stored point to the current position, using the tilt
                // position when isTilt holds. It is empty until a point with nonzero latitude and
                // longitude has been stored, and the current end uses elHeight.
                val points: ArrayList<GeoPoint> = ArrayList()
                if (isTilt && lastLongitude != 0.0 && lastLatitude != 0.0) {
                    points.add(GeoPoint(lastLongitude, lastLatitude, lastHeight))
                    points.add(GeoPoint(tiltLongitude, tiltLatitude, elHeight))
                    StringFormatUtils.getString(
                        MapUtils().gridLength(points, projectSpatialRef),
                        3
                    )
                } else if (lastLongitude != 0.0 && lastLatitude != 0.0) {
                    points.add(GeoPoint(lastLongitude, lastLatitude, lastHeight))
                    points.add(GeoPoint(longitude, latitude, elHeight))
                    StringFormatUtils.getString(
                        MapUtils().gridLength(points, projectSpatialRef),
                        3
                    )
                } else ""
            }

            "DISTANCE_BASE_LABEL_KEY" -> if (!isConnected) "" else if (age == 0) "NaN" else {
                // Shows "NaN" when age is 0 or any coordinate is zero. Otherwise it shows
                // kilometres to 2 decimals, so 12345.6 m becomes l / 1000 = 12.3456, formatted
                // with 2 decimals plus "Km".
                var t = "NaN"
                if (longitude != 0.0 && latitude != 0.0 && baseLineLongitude != 0.0 && baseLineLatitude != 0.0) {
                    val points: ArrayList<GeoPoint> = ArrayList()
                    points.add(GeoPoint(longitude, latitude, height))
                    points.add(GeoPoint(baseLineLongitude, baseLineLatitude, baseLineHeight))
                    val l = MapUtils().gridLength(points, projectSpatialRef)
                    t =
                        StringFormatUtils.getString(l / 1000, 2) + "Km"
                }
                t
            }

            else -> ""
        }
    }

    /**
     * The tilt position is used only when navMode is at least 5, a nonzero tilt fix exists and
     * tilt mode is active.
     */
    private val isTilt: Boolean
        get() = navMode >= 5 && tiltLatitude != 0.0 && tiltLongitude != 0.0 && isTiltMode

    /**
     * Height with the antenna height and the view model's offset removed; for example 102.5 − 1.8
     * − 0.1 = 100.6.
     */
    private val elHeight: Double
        get() = (height - antHeight) - viewModel.antOffset

    /**
     * Runs before onViewCreated, so the labels, the format strings and the base defaults exist
     * before any observer calls update().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        latitudeLabel = getString(R.string.status_latitude_short)
        longitudeLabel = getString(R.string.status_longitude_short)
        eastingLabel = getString(R.string.status_easting)
        northingLabel = getString(R.string.status_northing)
        hrmsLabel = getString(R.string.status_hrms)
        hrmsTiltLabel = getString(R.string.hrms_imu)
        vrmsLabel = getString(R.string.vrms)
        ageLabel = getString(R.string.status_age)
        epochLabel = getString(R.string.status_epoch)
        modeLabel = getString(R.string.status_nav_mode)
        elHeightLabel = getString(R.string.point_column_el_height)
        pdopLabel = getString(R.string.point_column_pdop)
        distanceLabel = getString(R.string.status_distance)
        distanceBase = getString(R.string.status_distance_base)

        // Both format strings are applied with Locale.ENGLISH in update and getSlotValue.
        formatStr = getString(R.string.status_label_value)
        navModeSatFormatStr = getString(R.string.nav_mode_sat_format)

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
        labelToLabelKey[pdopLabel] = PDOP_LABEL_KEY
        labelToLabelKey[distanceLabel] = DISTANCE_LABEL_KEY
        labelToLabelKey[distanceBase] = DISTANCE_BASE_LABEL_KEY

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
        labelKeyToLabel[PDOP_LABEL_KEY] = pdopLabel
        labelKeyToLabel[DISTANCE_LABEL_KEY] = distanceLabel
        labelKeyToLabel[DISTANCE_BASE_LABEL_KEY] = distanceBase
        // Gives the base fields values before base-mode rendering can read them.
        setDefaultBaseValues()
    }

    /**
     * Reacts only to "UPDATE-SPATIAL", reloading the spatial reference and antenna height.
     */
    private val broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    "UPDATE-SPATIAL" -> reloadInternalData()
                }
            }
        }
    }

    /**
     * The receiver is registered only between onResume and onPause, so reloadInternalData is never
     * called from it while the fragment is paused.
     */
    override fun onResume() {
        super.onResume()

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcast,
            IntentFilter().apply {
                addAction("UPDATE-SPATIAL")
            })
        // Rereads the connection state and the stored settings, which may have changed while the
        // fragment was paused.
        isConnected = this.viewModel.deviceIsConnected()
        reloadInternalData()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcast)
    }

    /**
     * Writes to binding, so it must only be called while the view exists; its callers are
     * onViewCreated, onResume, the antenna dialog and the broadcast.
     */
    fun reloadInternalData() {
        projectSpatialRef = viewModel.getSpatialReference()
        antHeight = Prefs.getFloat("ant_height")
        binding.txtHeight.editText?.setText(
            StringFormatUtils.getString(
                antHeight.toDouble(),
                3
            )
        )
    }

    /**
     * These values match the string literals used in update and getSlotValue; changing one
     * requires changing the other.
     */
    companion object {
        private const val LATITUDE_LABEL_KEY: String = "LATITUDE_LABEL_KEY"
        private const val LONGITUDE_LABEL_KEY: String = "LONGITUDE_LABEL_KEY"
        private const val EASTING_LABEL_KEY: String = "EASTING_LABEL_KEY"
        private const val NORTHING_LABEL_KEY: String = "NORTHING_LABEL_KEY"
        private const val HRMS_LABEL_KEY: String = "HRMS_LABEL_KEY"
        private const val VRMS_LABEL_KEY: String = "VRMS_LABEL_KEY"
        private const val AGE_LABEL_KEY: String = "AGE_LABEL_KEY"
        private const val EPOCH_LABEL_KEY: String = "EPOCH_LABEL_KEY"
        private const val MODE_LABEL_KEY: String = "MODE_LABEL_KEY"
        private const val EL_HEIGHT_LABEL_KEY: String = "EL_HEIGHT_LABEL_KEY"
        private const val PDOP_LABEL_KEY: String = "PDOP_LABEL_KEY"
        private const val DISTANCE_LABEL_KEY: String = "DISTANCE_LABEL_KEY"
        private const val DISTANCE_BASE_LABEL_KEY: String = "DISTANCE_BASE_LABEL_KEY"
    }
}
