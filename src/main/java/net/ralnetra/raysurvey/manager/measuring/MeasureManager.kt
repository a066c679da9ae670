/*
 * MeasureManager runs point measurement against a Bluetooth GNSS receiver. Receiver callbacks feed
 * satellite, position, DOP, sigma, baseline and tilt data into a MeasuredData buffer, and the UI
 * asks for single, averaged or automatic points through measure and autoMeasure. A measurement
 * first stores a placeholder point so it has a project id. Topo and tilt then start locally, while
 * average mode can send a start-log request and wait for onBluetoothLoggingStarted. Stopping runs
 * qualityStop, which averages the buffer against the saved quality limits and either stores the
 * point through StoreManager or shows a continue/store/discard dialog. init must run before any
 * other call.
 */
package net.ralnetra.raysurvey.manager.measuring

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.InputType
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import java.util.Locale
import java.util.regex.Pattern

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemAutoComplete
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTextView
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.LatLon
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.bluetooth.OnBluetoothConnectionChanged
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingConfigReceived
import net.ralnetra.raysurvey.bluetooth.OnIroLoggingStatusChanged
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.manager.SoundManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.ui.logging.ActSettingLog
import net.ralnetra.raysurvey.ui.main.DeviceState
import net.ralnetra.raysurvey.utils.AlertDialog
import net.ralnetra.raysurvey.utils.CustomProgressDialog
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.showStartLoggingError
import net.ralnetra.raysurvey.utils.showStopLoggingError
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.Utils

import ralnetra.com.irobluetoothconnector.messages.logging.IroLogType
import ralnetra.com.irobluetoothconnector.messages.logging.MsgLogging
import ralnetra.com.irobluetoothconnector.messages.oper.OperationConfig
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline
import ralnetra.com.irobluetoothconnector.messages.tilt.MsgTilt
import ralnetra.com.irobluetoothconnector.messages.tilt.OnTiltMessageReceived
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus
import ralnetra.com.irobluetoothconnector.messages.tilt.TiltValues

import timber.log.Timber

/**
 * Implements five receiver listener interfaces; init registers the instance with registerManager,
 * and the buffer receives data only through these callbacks.
 */
class MeasureManager(
    private val registerManager: ActivityRegisterManager,
    private val onMeasureStatusChanged: OnMeasureStatusChanged,
    private val storage: StorageManager,
    private val bluetoothService: MyBluetoothService
) : OnIroLoggingStatusChanged, OnIroLoggingConfigReceived, OnIroPositionDataReceived,
        OnTiltMessageReceived, OnBluetoothConnectionChanged {

    /**
     * Assigned in init. Only showManualPoint and clearLastMeasureAttrs check isInitialized, so
     * every other member that reads config needs init to have run first.
     */
    lateinit var config: MeasuringConfigs
    lateinit var storeManager: StoreManager
    /**
     * Collects every incoming epoch. The measured, averaged and auto points are all derived from
     * this one buffer.
     */
    private val measuredData = MeasuredData()
    /**
     * True while automatic measuring runs; onSatelliteStateReceived then tests each epoch with
     * checkAutoData.
     */
    var isAuto: Boolean = false
        private set
    private var isCogo: Boolean = false // for cogo measurement
    /**
     * Set by measure, and set to true when a stop is discarded. When true, stopMeasuring stores
     * the point as INVALID under the discard name instead of dropping it.
     */
    private var isDiscard = false
    private var isLocalization: Boolean = false
    /**
     * Mirrors whether the receiver reports that it is logging. prepareStopLogging uses it to
     * choose between a stop-log request and a direct local stop.
     */
    private var isLogMeasuring: Boolean = false
    /**
     * True between start and stop. In topo and tilt modes, the next satellite epoch ends the
     * measurement while this is set.
     */
    var isMeasure: Boolean = false
        private set
    /**
     * True while a quality dialog is open; onSmartAntennaEpochChanged skips the auto-average stop
     * during that time.
     */
    private var isShowQualityControl: Boolean = false
    private var isStakeout: Boolean = false
    /**
     * Starts true, so average mode asks the receiver to log until onConfigReceived reports a
     * DISABLE log type.
     */
    private var isEnableLogData = true
    private var isVisibleTiltView: Boolean = false // this is tilt view visibility
    /**
     * Latest tilt solution. measure and onPositionReceived ignore it unless isValid is true.
     */
    private var lastTilt: TiltValues? = null
    /**
     * Log rate from the receiver config. It is multiplied by the epoch count to get elapsed
     * averaging seconds.
     */
    private var loggingRateSeconds = 0f
    private lateinit var mContext: Context
    private var modelQuickCode: ModelQuickCode? = null
    var qualityErrorAction: QualityErrorAction? = null
    private var tiltIsValid = false
    private var tiltState: TiltState? = null
    /**
     * Placeholder point, stored with class INVALID so it gets a project id. It is reused until a
     * stop or clearTmpData sets it to null.
     */
    private var tmpPoint: ModelPoint? = null
    /**
     * Recomputed from every position fix by Corrections.declination.
     */
    private var declination: Double = 4.75
    private lateinit var dialogSnap: CustomProgressDialog
    /**
     * Selects which hardware key starts logging in the start dialog: key code 224 on key-up for
     * this device, volume-down on key-down for all others.
     */
    private val isSenterPDA: Boolean = Build.MANUFACTURER + ":" + Build.MODEL == "SENTER:PDA"
    /**
     * Splits a name into a lazily matched prefix, a run of leading zeros and the trailing digits.
     * "pnt0012" gives "pnt", "00" and "12"; "pnt000" gives "pnt", "000" and an empty digit group.
     */
    private val pointNamePattern = Pattern.compile("^(.*?)([0]*)(\\d*)$")
    /**
     * Asks the service live each time and caches nothing.
     */
    val isConnected : Boolean
        get() = bluetoothService.isConnected()

    /**
     * Returns ">" only when s is strictly above s2, otherwise "≤". The quality dialog treats ">"
     * as meeting a minimum.
     */
    private fun getGreaterThanSymbol(s: Float, s2: Float): String {
        return if (s > s2) {
            ">"
        } else {
            "\u2264"
        }
    }

    /**
     * Returns "<" only when s is strictly below s2, otherwise "≥". The quality dialog paints a row
     * red unless it gets "<".
     */
    private fun getLessThanSymbol(s: Float, s2: Float): String {
        return if (s < s2) {
            "<"
        } else {
            "\u2265"
        }
    }

    /**
     * Wires the manager up: it registers for callbacks, builds StoreManager and MeasuringConfigs,
     * and syncs the tilt mode. The listener passed in must also implement OnFeatureStored, or the
     * cast throws ClassCastException.
     */
    fun init(context: Context) {
        registerManager.register(this)
        mContext = context
        storeManager = StoreManager(mContext, onMeasureStatusChanged as OnFeatureStored, storage)
        // The lambda runs whenever the config changes tilt visibility. It refreshes the tilt
        // indicator and, on RAY_MAX only, asks the receiver to switch tilt mode to match.
        config = MeasuringConfigs(mContext) { visibility ->
            setTiltView(visibility)
            if (DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX) {
                bluetoothService.writeData(
                    MsgTilt.makeTiltModeRequest(visibility),
                    27
                )

            }


        }
        // The first tilt indicator state comes from the saved measure mode.
        isVisibleTiltView = config.measureMode == MeasuringConfigs.MeasureMode.TILT
        // Brings the RAY_MAX receiver's tilt mode in line with the saved mode at startup.
        if (DeviceState.deviceModel == DeviceState.DeviceModel.RAY_MAX) {
            bluetoothService.writeData(
                MsgTilt.makeTiltModeRequest(config.measureMode == MeasuringConfigs.MeasureMode.TILT),
                27
            )
        }

        // Progress dialog shown while a topo or tilt measurement waits for its epoch.
        dialogSnap = CustomProgressDialog(mContext)
        dialogSnap.setStyle(0)
    }

    /**
     * Drops only the reference. The placeholder record already stored in the project stays there,
     * and the next measure stores a new one.
     */
    fun clearTmpData() {
        tmpPoint = null
    }

    /**
     * Latest position and quality values, taken through copy() of the buffer's current point.
     */
    val currentLocation: ModelPoint
        get() = measuredData.currentData.copy()

    /**
     * Clears only the measuring flag. tmpPoint, isAuto and the status shown to the listener stay
     * as they were.
     */
    override fun onBluetoothDisconnect(byUser: Boolean) {
        if (isMeasure)
            isMeasure = false
    }

    /**
     * Toggles measuring. While a measurement runs, any call stops it, and discard decides whether
     * the result is marked INVALID. When idle, a discard call only records the flag. Otherwise the
     * call checks tilt and satellites, prepares tmpPoint and starts logging.
     */
    fun measure(discard: Boolean, isStakeout: Boolean, pointName: String?) {
        if (hasError()) return
        isDiscard = discard
        if (isMeasure) {
            prepareStopLogging()
        } else if (!discard) {
            if (isTilt) {
                // Tilt mode cannot start without a valid tilt solution from the receiver.
                if (lastTilt == null || !lastTilt!!.isValid) {
                    toastShort(
                        mContext,
                        R.string.tilt_is_not_initialized,
                        Toasty.Type.ERROR
                    )
                    return
                }
            }
            // An hrms of exactly 0 or fewer than 5 tracked satellites counts as no usable fix. For
            // example, 4 tracked satellites shows the warning and nothing starts.
            if (measuredData.currentData.hrms == 0f || measuredData.currentData.numSatTracked < 5) {
                AlertDialog.show(
                    mContext,
                    R.string.warning,
                    R.string.no_satellite_exist,
                    CustomDialog.DialogMode.WARNING
                )
                return
            }


            // The placeholder is stored first so its id exists; startLog sends that id, and
            // measuredData.startMeasuring records it.
            if (tmpPoint == null) {
                tmpPoint = ModelPoint(PointClass.INVALID)
                tmpPoint!!.name = "tmp"
                tmpPoint!!.antHeight = AntHeightManager.antHeight
                val res = storage.project.storePoint(tmpPoint!!)
                Timber.d("temp point creation result:$res and id is:${tmpPoint?.id}")
                // On a failed store the placeholder is forgotten, so the next call tries again
                // with a new one.
                if (!res) {
                    tmpPoint = null
                    return
                }

            }

            // The mode flags are kept mutually exclusive. A stakeout call overrides cogo or
            // localization flags left by earlier calls, and an explicit pointName always wins over
            // the generated name.
            if (isStakeout) {
                tmpPoint!!.name = pointName
                    ?: getNextPointName(PointClass.MEASURE_STAKEOUT)
                tmpPoint!!.classType = PointClass.MEASURE_STAKEOUT
                this.isStakeout = true
                isCogo = false
                isLocalization = false
            } else if (isCogo) {
                tmpPoint!!.name = pointName ?: getNextPointName(PointClass.COGO_AUXILIARY)
                tmpPoint!!.classType = PointClass.COGO_AUXILIARY
                this.isStakeout = false
                isLocalization = false
            } else if (isLocalization) {
                tmpPoint!!.name = pointName ?: getNextPointName(PointClass.MEASURE)
                isCogo = false
                this.isStakeout = false
            } else {
                tmpPoint!!.name = pointName ?: getNextPointName(PointClass.MEASURE)
                this.isStakeout = false
                isCogo = false
            }

            prepareStartLogging()
        }
    }

    /**
     * The flag is set before measure so it takes the COGO_AUXILIARY branch. If measure returns
     * early, the flag stays set for the next measure.
     */
    fun measureForCogo() {
        isCogo = true
        measure(false, false, null)
    }

    fun measureForLocalization() {
        isLocalization = true
        measure(false, false, null)
    }

    /**
     * Toggles auto measuring. With confirmStop false, a running auto session ends silently, which
     * storeAutoPoint uses after a quality failure. When idle, the call checks for a fix and opens
     * the setup dialog.
     */
    fun autoMeasure(confirmStop: Boolean = true) {
        if (hasError()) return
        if (isAuto) {

            if (confirmStop) {
                val dialog = CustomDialog(
                    mContext,
                    R.string.confirm,
                    mode = CustomDialog.DialogMode.WARNING
                )
                dialog.addItem(
                    ItemTextView(
                        mContext.getString(R.string.confirm_stop_auto)
                    )
                )
                dialog.addItem(
                    ItemButtons(
                        mContext.getString(R.string.yes),
                        mContext.getString(R.string.no),
                        listener = View.OnClickListener { v ->
                            if (v.id == R.id.item_btn1) {
                                // Only the Yes button ends auto mode; any button closes the
                                // dialog.
                                isAuto = false
                                updateMeasuringStatus()
                                toastShort(
                                    mContext,
                                    R.string.auto_measuring_stoped,
                                    Toasty.Type.INFO
                                )
                            }
                            dialog.dismiss()
                        }
                    )
                )
                dialog.show()

            } else {
                isAuto = false
                updateMeasuringStatus()
            }
        } else {
            if (measuredData.currentData.hrms == 0f || measuredData.currentData.numSatTracked < 5) {
                AlertDialog.show(
                    mContext,
                    R.string.warning,
                    R.string.no_satellite_exist,
                    CustomDialog.DialogMode.WARNING
                )
                return
            }
            showAutoMeasureDialog()
        }
    }

    /**
     * Builds the auto setup dialog, prefilled from the saved values: last mode and value, the next
     * AUTO point name, and the last attribute values.
     */
    private fun showAutoMeasureDialog() {


        val autoMeasureDialog = CustomDialog(
            mContext,
            R.string.auto_measure,
            mode = CustomDialog.DialogMode.NORMAL
        )
        // auto point name
        val inputAutoPointName = ItemTrimmedEditText(
            mContext.getString(R.string.auto_point_prefix),
            getNextPointName(PointClass.AUTO)
        )
        val inputAutoValue = ItemTrimmedEditText(
            "",
            config.lastAutoValue.toString()
        )

        val autoModes = arrayOf(
            mContext.getString(R.string.by_distance),
            mContext.getString(R.string.by_time)
        )
        val autoModeTitles = arrayOf(
            mContext.getString(R.string.auto_point_by_distance),
            mContext.getString(R.string.auto_point_by_time)
        )

        // Index 0 is distance and index 1 is time, matching the order of autoModes and
        // autoModeTitles. Selecting a mode retitles the value field.
        val autoModeSpinner = ItemSpinner(
            mContext.getString(R.string.auto_measuring),
            autoModes,
            config.lastAutoMode,
            onItemSelected = { index: Int, _: Long ->
                inputAutoValue.title = autoModeTitles[index]
            }
        )
        // Gives the value field the title of the preselected mode without waiting for a selection
        // event.
        if (autoModeSpinner.selectedIndex >= 0) {
            inputAutoValue.title = autoModeTitles[autoModeSpinner.selectedIndex]
        }
        inputAutoValue.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        // get all of active attributes
        val activeCustomFieldList =
            storage.project.allCustomFieldsPoints.filter {
                Prefs.getVisibilityBoolean(
                    it.id.toString(),
                    true
                )
            }

        val autoCustomFieldItems = mutableListOf<ItemAutoComplete>()
        for (customField in activeCustomFieldList) {
            val activeCustomFieldItem =
                ItemAutoComplete(
                    customField.name,
                    mContext
                )
            // Each field offers its default values as suggestions and starts with the last auto
            // value. It is tagged with the field name so the Start handler can build the attribute
            // map.
            activeCustomFieldItem.setDataList(customField.defaultValues)
            activeCustomFieldItem.setText(config.getLastAutoAttr(customField.name))
            activeCustomFieldItem.bindTag(customField.name)
            autoCustomFieldItems.add(
                activeCustomFieldItem
            )
        }

        val autoMeasureButtons = ItemButtons(
            mContext.getString(R.string.start),
            mContext.getString(R.string.cancel),
            listener = View.OnClickListener { v ->
                if (v.id == R.id.item_btn1) {
                    // The prefix is checked in order for being empty, having invalid characters
                    // and already existing. The first failure shows a toast and keeps the dialog
                    // open.
                    val pointPrefix = inputAutoPointName.text
                    if (pointPrefix == "") {

                        toastShort(
                            mContext, R.string.please_insert_point_name,
                            Toasty.Type.ERROR
                        )
                        return@OnClickListener

                    } else if (!Validator.isValidName(inputAutoPointName.text)) {
                        toastLong(
                            mContext, R.string.invalid_chars,
                            Toasty.Type.ERROR
                        )
                        return@OnClickListener
                    } else if (storage.project
                            .checkPointNameIsExist(pointPrefix)
                    ) {
                        toastShort(
                            mContext,
                            R.string.point_name_exists_change_it,
                            Toasty.Type.WARNING
                        )
                        return@OnClickListener
                    }

                    // Distance must be above 0 and a time interval at least 1. For example, 0.5
                    // passes in distance mode but is rejected in time mode.
                    if (inputAutoValue.text.toDoubleOrZero() <= 0 && autoModeSpinner.selectedIndex == 0) {
                        toastShort(
                            mContext,
                            R.string.insert_valid_distance,
                            Toasty.Type.ERROR
                        )
                        return@OnClickListener
                    } else if (inputAutoValue.text.toDoubleOrZero() < 1 && autoModeSpinner.selectedIndex == 1) {
                        toastShort(
                            mContext,
                            R.string.insert_valid_interval,
                            Toasty.Type.ERROR
                        )
                        return@OnClickListener
                    }
                    // Auto mode is switched on and the auto buffer prepared before the settings
                    // are saved and the first store is tried.
                    isAuto = true
                    measuredData.prepareAutoMeasuring()
                    val autoValue: Float?
                    try {
                        autoValue = inputAutoValue.text.toFloatOrNull()
                    } catch (e: Exception) {
                        val format = String.format(
                            Locale.ENGLISH,
                            mContext.getString(R.string.check_input),
                            inputAutoValue.title
                        )
                        showToast(
                            mContext,
                            format,
                            Toasty.Type.INFO
                        )
                        return@OnClickListener
                    }
                    // Builds the attribute map from each field's tag (the field name) to its
                    // current text.
                    val attrsValueMap = HashMap<String, String>()
                    for (item in autoCustomFieldItems) {
                        attrsValueMap[item.getTag() as String] = item.text
                    }
                    // Saves the prefix, the value (0 if it does not parse), the mode index and the
                    // attributes; onSatelliteStateReceived later reads the mode and value back for
                    // checkAutoData.
                    config.updateLastAutoPref(
                        inputAutoPointName.text,
                        autoValue ?: 0f,
                        autoModeSpinner.selectedIndex,
                        attrsValueMap
                    )


                    // Tries at once to store the newest buffered auto point under the typed
                    // prefix. With an empty auto list it returns false and stores nothing.
                    storeAutoPoint(
                        measuredData,
                        config.lastAutoAttrs(storage.project.allCustomFieldsPoints),
                        inputAutoPointName.text
                    )

                    toastShort(
                        mContext,
                        R.string.auto_measuring_started,
                        Toasty.Type.INFO
                    )
                    updateMeasuringStatus()
                }
                autoMeasureDialog.dismiss()

            }

        )
        // Order in the dialog: mode, value, prefix, an attributes header, one field per attribute,
        // then the buttons.
        autoMeasureDialog.addItem(autoModeSpinner)
        autoMeasureDialog.addItem(inputAutoValue)
        autoMeasureDialog.addItem(inputAutoPointName)
        autoMeasureDialog.addItem(
            ItemTextView(
                mContext.getString(R.string.attributes)
            ).setEnable(false)
        )
        for (item in autoCustomFieldItems) {
            autoMeasureDialog.addItem(item)
        }
        autoMeasureDialog.addItem(autoMeasureButtons)

        autoMeasureDialog.show()
    }

    /**
     * Settings open only while idle. The callback refreshes the status after a change; during a
     * measurement a warning asks the user to stop first.
     */
    fun showSettings(onTilt: (tiltValue: Double) -> Unit) {
        if (!isMeasure) {
            config.showSettings(storage.project.allCustomFieldsPoints, onTilt) {
                updateMeasuringStatus()
            }
        } else {
            val warningDialog = CustomDialog(
                mContext,
                R.string.warning,
                mode = CustomDialog.DialogMode.WARNING
            )
            warningDialog.addItem(
                ItemTextView(
                    mContext.getString(R.string.stop_measuring_at_first)
                )
            )
            warningDialog.addItem(
                ItemButtons(
                    mContext.getString(R.string.back),
                    listener = View.OnClickListener { warningDialog.dismiss() }
                )
            )
            warningDialog.show()
        }
    }

    /**
     * Pushes the whole state to the listener. The tilt indicator is sent as 1 for shown and 2 for
     * hidden; without tmpPoint the name is empty and the antenna height 0.
     */
    fun updateMeasuringStatus() {
        var showTiltIndicator = false
        if (isVisibleTiltView) {
            showTiltIndicator = true
        } else {
            showTiltIndicator = false
        }
        val enableLine = storeManager.isEnableLine()
        val enablePolygon = storeManager.isEnablePolygon()
        onMeasureStatusChanged.onMeasureStatusChanged(
            isMeasure, if (showTiltIndicator) 1 else 2, enableLine, enablePolygon, isAuto,
            tmpPoint?.name ?: "",
            config.measureMode,
            tmpPoint?.antHeight ?: 0f
        )

    }

    /**
     * In average mode the receiver logs if its log is enabled. Otherwise the app warns if that
     * warning is still on, or else averages locally. Every other mode starts locally at once.
     */
    private fun prepareStartLogging() {
        if (hasError()) return
        if (config.measureMode == MeasuringConfigs.MeasureMode.AVERAGE) { // NOTE: Average Mode
            if (isEnableLogData) {
                startLogRequest()
            } else if (config.isEnableWarningLogDisabled) {
                showWarningLogDisable()
            } else {
                startMeasuring()
            }
        } else {
            startMeasuring()
        }
    }

    /**
     * Dialog that asks for the point name before sending the start-log request. It is prefilled
     * with tmpPoint's name.
     */
    private fun startLogRequest() {
        val logRequestDialog = CustomDialog(
            mContext,
            R.string.confirm,
            mode = CustomDialog.DialogMode.NORMAL
        )
        logRequestDialog.addItem(
            ItemTextView(
                mContext.getString(R.string.confirm_start_avg_measure)
            )
        )
        val logRequestItemPointName = ItemEditText(
            mContext.getString(R.string.point_name),
            tmpPoint?.name ?: ""
        )
        logRequestDialog.addItem(
            logRequestItemPointName
        )

        // Start needs a name that is non-empty, at most 30 characters, made of valid characters and
        // not already used; a failed check leaves the dialog open for correction. startLog only
        // sends the request, so the dialog closes on a successful send while measuring starts on
        // the device's confirmation. The Start button, volume-down and the PDA key all start here.
        fun startWithCheckedName() {
            if (logRequestItemPointName.text == "") {
                toastShort(
                    mContext,
                    R.string.please_insert_point_name,
                    Toasty.Type.ERROR
                )
            } else if (logRequestItemPointName.text.length > 30) {
                toastLong(
                    mContext,
                    R.string.point_name_extra_char,
                    Toasty.Type.ERROR
                )
            } else if (!Validator.isValidName(logRequestItemPointName.text)) {
                toastLong(
                    mContext, R.string.invalid_chars,
                    Toasty.Type.ERROR
                )
            } else if (storage.project
                    .checkPointNameIsExist(logRequestItemPointName.text)
            ) {
                toastShort(
                    mContext,
                    R.string.point_name_exists_change_it,
                    Toasty.Type.INFO
                )
            } else if (!startLog(logRequestItemPointName)) {
                toastShort(
                    mContext,
                    R.string.could_not_start,
                    Toasty.Type.ERROR
                )
            } else
                logRequestDialog.dismiss()
        }

        logRequestDialog.addItem(
            ItemButtons(
                mContext.getString(R.string.start),
                mContext.getString(R.string.cancel),
                listener = View.OnClickListener { v ->
                    if (v.id == R.id.item_btn1) startWithCheckedName() else logRequestDialog.dismiss()
                }
            )
        )

        // Hardware keys run the same checked start as the Start button.
        logRequestDialog.addKeyListener(object : CustomDialog.KeyManager {
            override fun onKeyDown(keyCode: Int, event: KeyEvent) {
                if ((!isSenterPDA).and(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                    startWithCheckedName()
                }
            }

            override fun onKeyUp(keyCode: Int, event: KeyEvent) {
                if ((isSenterPDA).and(event.keyCode == 224)) {
                    startWithCheckedName()
                }
            }

        })

        logRequestDialog.show()
        // Focuses the name field as soon as the dialog is shown.
        logRequestItemPointName.requestFocus(true)
    }

    /**
     * Renames tmpPoint to the typed name and sends a start-log request with its id, name and
     * antenna height. It returns false when tmpPoint is null or the request cannot be built; true
     * means only that the request was written.
     */
    private fun startLog(logRequestItemPointName: ItemEditText): Boolean {
        tmpPoint?.let {
            it.name = logRequestItemPointName.text
            Timber.d(
                "request start log for id:${tmpPoint?.id}, name:${tmpPoint?.name}, antH:${tmpPoint?.antHeight} sent to blt"
            )

            val msg = MsgLogging.createStartLogRequest(
                it.id,
                it.name, it.antHeight
            )
            if (msg != null) {
                bluetoothService.writeData(msg, 7)
                return true
            }
        }

        return false
    }

    /**
     * Starts a stop. With receiver logging, qualityStop averages the buffer and the callbacks
     * record the chosen action before sending the stop-log request; the storing waits for
     * onBluetoothLoggingStopped. Without receiver logging, stopMeasuring runs directly with no
     * preset action.
     */
    private fun prepareStopLogging() {
        qualityErrorAction = null
        // Sends the stop-log request with the averaged position, or zeros when there is no point.
        val finalAction = { mp: ModelPoint? ->
            if (mp != null) {
                val msg = MsgLogging.createStopLogRequest(mp.lat, mp.lon, mp.height)
                if (msg != null) {
                    bluetoothService.writeData(msg, 7)
                }
            } else {
                val msg = MsgLogging.createStopLogRequest(0.0, 0.0, 0.0)
                if (msg != null) {
                    bluetoothService.writeData(msg, 7)
                }
            }
        }

        if (isLogMeasuring) {
            // A discard presets STORE, so a failed quality check skips the dialog and sends the
            // stop request. isDiscard then marks the stored point INVALID.
            if (isDiscard) {
                this.qualityErrorAction = QualityErrorAction.STORE
            }
            qualityStop(
                qualityErrorAction, false,
                {
                    qualityErrorAction =
                        QualityErrorAction.CONTINUE
                },
                { mp: ModelPoint? ->
                    // the chosen action is applied once the device confirms the log stop
                    qualityErrorAction = QualityErrorAction.STORE
                    finalAction(mp)
                },
                { mp: ModelPoint? ->
                    qualityErrorAction = QualityErrorAction.STOP
                    finalAction(mp)
                }
            )
        } else {
            stopMeasuring(null)
        }


    }


    /**
     * Warns that receiver logging is off. Yes averages locally, Settings opens the log settings,
     * and the checkbox saves the inverse of its state as the warning preference.
     */
    private fun showWarningLogDisable() {

        val warningDialog = CustomDialog(
            mContext,
            R.string.warning,
            mode = CustomDialog.DialogMode.WARNING
        )
        warningDialog.addItem(
            ItemTextView(
                mContext.getString(
                    R.string.warning_log_disable
                )
            )
        )

        warningDialog.addItem(
            ItemCheckBox(
                mContext.getString(R.string.dont_show_again),
                listener = { _, isChecked -> config.setLogWarning(!isChecked) }
            )
        )

        warningDialog.addItem(
            ItemButtons(
                mContext.getString(R.string.yes),
                mContext.getString(R.string.no),
                mContext.getString(R.string.settings),
                View.OnClickListener { v ->
                    if (v.id == R.id.item_btn1) {
                        startMeasuring()
                    } else if (v.id == R.id.item_btn3) {
                        mContext.startActivity(Intent(mContext, ActSettingLog::class.java))
                    }
                    warningDialog.dismiss()
                }
            )
        )

        warningDialog.show()
    }

    /**
     * Marks measuring and starts buffering under tmpPoint's name, antenna height, last attributes
     * and id. If tmpPoint is null, isMeasure is still set but the buffer is not restarted.
     */
    private fun startMeasuring() {

        if (isTopo || isTilt) {
            dialogSnap.justShow(
            )
        }
        isMeasure = true
        tmpPoint?.let {

            it.customFields = Prefs.lastMeasureAttrs
            measuredData.startMeasuring(
                it.name,
                it.antHeight,
                it.customFields,
                it.id
            )
        }

        updateMeasuringStatus()
    }

    /**
     * Ends a measurement by averaging through qualityStop. The lambda stores the result, and in
     * every case it clears the quick code, the placeholder and the measuring flag.
     */
    private fun stopMeasuring(qualityErrorAction: QualityErrorAction?) {

        if (isTopo || isTilt) {
            dialogSnap.dismiss()
        }

        // A null point means nothing is stored; the state is still reset below.
        val finalAction = { mPoint: ModelPoint? ->
            if (mPoint != null) { // point!=null means store data
                if (isStakeout) {
                    mPoint.classType = PointClass.MEASURE_STAKEOUT
                } else if (isCogo) {
                    mPoint.classType = PointClass.COGO_AUXILIARY
                } else if (isLocalization) {
                    mPoint.classType = PointClass.MEASURE
                }
                // The sigma mode comes from the "key_measure_sigma" preference; any value other
                // than "TWO", its default, gives one sigma.
                mPoint.sigmaMode =
                    if (Prefs.getString("key_measure_sigma", "TWO")
                        == "TWO"
                    ) ModelPoint.SigmaMode.TwoSigma else ModelPoint.SigmaMode.OneSigma
                if (isDiscard) {
                    mPoint.classType = PointClass.INVALID
                    mPoint.name = mContext.getString(R.string.discard_point_name)
                }

                // Adds a mode offset to the navigation mode: 10 for tilt, 20 for topo, 30 for
                // average. For example, navMode 4 measured in average mode is stored as 34.
                when (config.measureMode) {
                    MeasuringConfigs.MeasureMode.TILT -> {
                        mPoint.navMode = mPoint.navMode + 10
                    }
                    MeasuringConfigs.MeasureMode.TOPO -> {
                        mPoint.navMode = mPoint.navMode + 20
                    }
                    MeasuringConfigs.MeasureMode.AVERAGE -> {
                        mPoint.navMode = mPoint.navMode + 30
                    }
                    else -> {
                    }

                }
                // A failed store deletes the project record with the point's id. Only a successful
                // store clears the cogo and localization flags.
                if (!storeManager.storePoint(mPoint, modelQuickCode)) {
                    storage.project.deletePoint(mPoint.id)
                } else {
                    isCogo = false
                    isLocalization = false
                }
            }
            modelQuickCode = null
            tmpPoint = null
            isMeasure = false
            updateMeasuringStatus()
        }
        // The discard path sets isDiscard before storing, so the point is still written, but as
        // INVALID under the discard name.
        qualityStop(qualityErrorAction, true, {}, finalAction, { mp ->
            isDiscard = true
            finalAction(mp)
        })


    }

    private val isTopo: Boolean
        get() = config.measureMode == MeasuringConfigs.MeasureMode.TOPO

    val isTilt: Boolean
        get() = config.measureMode == MeasuringConfigs.MeasureMode.TILT

    /**
     * Completes the newest buffered auto point (name, antenna height, AUTO class, attributes) and
     * checks it against the quality limits. It returns true only when the point passes and
     * StoreManager stores it.
     */
    private fun storeAutoPoint(
        data: MeasuredData?,
        attrs: HashMap<String, String>,
        pointName: String? = null
    ): Boolean {
        if (data == null || data.autoPointList.size == 0) return false

        val p = data.autoPointList[data.autoPointList.size - 1]
        // With no name given, each point continues the AUTO sequence. For example, a last AUTO
        // name of "auto12" yields "auto13".
        p.name = pointName ?: getNextPointName(PointClass.AUTO)
        p.antHeight = AntHeightManager.antHeight
        p.classType = PointClass.AUTO
        p.customFields = attrs

        val values = QualityValues.fromSharedPref(Prefs.getQualityControlPref())

        // autoMeasure(false) below has already cleared isAuto by the time this runs, so
        // autoMeasure() here reopens the setup dialog.
        val onFinalAction = { _: ModelPoint? ->
            storeManager.storeAutoPoint(p)
            autoMeasure()
        }
        // discarding the auto point just restarts auto measuring
        val onStopAction = { _: ModelPoint? ->
            autoMeasure()
        }

        // On failure the manager beeps, shows the store/discard dialog and stops auto mode; the
        // stored result is then decided by the dialog.
        try {
            values.assertValid(p, -1)
            return storeManager.storeAutoPoint(p)
        } catch (e: QualityException) {
            SoundManager.playNotifySound()
            showQualityErrorDialog(e, true, p, null, onFinalAction, onStopAction)
            autoMeasure(false)
        }
        return false
    }

    /**
     * Averages the buffer against the saved limits, with a minimum of one point in topo and tilt.
     * On success finalAction gets the point. When a QualityException is thrown, the buffer is
     * averaged again without limits, and the result goes to the dialog or to the preset action.
     */
    private fun qualityStop(
        qualityErrorAction: QualityErrorAction?,
        showSTD: Boolean,
        continueMeasuring: () -> Unit,// just on topo
        finalAction: (ModelPoint?) -> Unit,
        stopMeasuring: (ModelPoint?) -> Unit
    ) {
        try {
            val values: QualityValues = QualityValues.fromSharedPref(Prefs.getQualityControlPref())
            if (isTopo || isTilt) {
                values.minPointsCount = 1
            }
            measuredData.getAveragePoint(
                storage.project
                    .spatialReference, mContext, values, showSTD,
                { mp: ModelPoint? -> finalAction(mp) },
                { stopMeasuring(null) }
            )
        } catch (qualityException: QualityException) {
            if (isTopo || isTilt) {
                measuredData.getAveragePoint(
                    storage.project
                        .spatialReference,
                    mContext,
                    null,
                    showSTD,
                    { mp: ModelPoint? ->
                        showQualityErrorDialog(
                            qualityException,
                            true,
                            mp,
                            null,
                            finalAction,
                            stopMeasuring
                        )
                        // Topo and tilt leave measuring state as the dialog opens, so the
                        // following epochs do not trigger another stop while the user decides.
                        isMeasure = false
                        updateMeasuringStatus()
                    },
                    { stopMeasuring(null) }
                )
            } else {
                measuredData.getAveragePoint(
                    storage.project
                        .spatialReference,
                    mContext,
                    null,
                    showSTD,
                    { mp: ModelPoint? ->
                        if (qualityErrorAction != null) {
                            when (qualityErrorAction) {
                                QualityErrorAction.CONTINUE -> continueMeasuring()
                                QualityErrorAction.STORE -> finalAction(mp)
                                QualityErrorAction.STOP -> stopMeasuring(mp)
                            }
                        } else {
                            showQualityErrorDialog(
                                qualityException,
                                false,
                                mp,
                                continueMeasuring,
                                finalAction,
                                stopMeasuring
                            )
                        }
                    },
                    { stopMeasuring(null) }
                )
            }
        }
    }

    /**
     * Lists each limit that is nonzero as value, symbol, limit, and adds store/discard buttons
     * (with continue outside topo). For example, hrms 0.035 against 0.02 shows "≥" on a red row.
     */
    private fun showQualityErrorDialog(
        qualityException: QualityException, isTopo: Boolean,
        mp: ModelPoint?, continueMeasuring: (() -> Unit)?,
        finalAction: (ModelPoint?) -> Unit,
        stopMeasuring: (ModelPoint?) -> Unit
    ) {

        val qualityDialog = CustomDialog(
            mContext,
            R.string.quality_control,
            mode = CustomDialog.DialogMode.WARNING
        )
        val dialogBackgroundColor = ContextCompat.getColor(
            mContext,
            R.color.dialog_background
        )
        val errorBackgroundColor = ContextCompat.getColor(mContext, R.color.textBackgroundRed)
        if (qualityException.maxAge != 0) {
            val lessThanSymbol =
                getLessThanSymbol(qualityException.age.toFloat(), qualityException.maxAge.toFloat())
            val ageBackgroundColor =
                if (lessThanSymbol == "<") dialogBackgroundColor else errorBackgroundColor
            // An age of 0 is shown as "0" on red; compared normally it would get "<" and look like
            // a pass.
            val item: ItemTextView = if (qualityException.age == 0) {
                ItemTextView(
                    mContext.getString(R.string.age),
                    "0",
                    false,
                    true,
                    errorBackgroundColor
                )
            } else {
                ItemTextView(
                    mContext.getString(R.string.age),
                    qualityException.age.toString() + " " +
                            lessThanSymbol + " " + qualityException.maxAge,
                    false,
                    true,
                    ageBackgroundColor
                )
            }
            qualityDialog.addItem(item)
        }
        if (qualityException.maxHrms != 0f) {
            val lessThanSymbol =
                getLessThanSymbol(qualityException.hrms, qualityException.maxHrms)
            val hrmsBackgroundColor =
                if (lessThanSymbol == "<") dialogBackgroundColor else errorBackgroundColor
            val item = ItemTextView(
                mContext.getString(R.string.hrms),
                StringFormatUtils.getString(qualityException.hrms.toDouble(), 3) + " " + lessThanSymbol + " " +
                        qualityException.maxHrms,
                false,
                true,
                hrmsBackgroundColor
            )
            qualityDialog.addItem(item)
        }
        if (qualityException.maxVrms != 0f) {
            val lessThanSymbol =
                getLessThanSymbol(qualityException.vrms, qualityException.maxVrms)
            val vrmsBackgroundColor =
                if (lessThanSymbol == "<") dialogBackgroundColor else errorBackgroundColor
            val item = ItemTextView(
                mContext.getString(R.string.vrms),
                StringFormatUtils.getString(qualityException.vrms.toDouble(), 3) + " " + lessThanSymbol + " " + qualityException.maxVrms,
                false,
                true,
                vrmsBackgroundColor
            )
            qualityDialog.addItem(item)
        }
        if (qualityException.maxPdop != 0f) {
            val lessThanSymbol =
                getLessThanSymbol(qualityException.pdop, qualityException.maxPdop)
            val pdopBackgroundColor =
                if (lessThanSymbol == "<") dialogBackgroundColor else errorBackgroundColor
            val item = ItemTextView(
                mContext.getString(R.string.pdop),
                StringFormatUtils.getString(qualityException.pdop.toDouble(), 2)
                        + " " + lessThanSymbol + " " + StringFormatUtils.getString(
                    qualityException.maxPdop.toDouble(),
                    2
                ),
                false,
                true,
                pdopBackgroundColor
            )
            qualityDialog.addItem(item)
        }
        // The point count appears only outside topo and when "auto_stop_average" is off. The count
        // must be strictly greater, so 10 against a minimum of 10 shows "≤" on red.
        if (qualityException.minNumberPoints != 0 && !isTopo) {
            val autoStopAverage = Prefs.getBoolean("auto_stop_average")
            if (!autoStopAverage) {
                val greaterThanSymbol = getGreaterThanSymbol(
                    qualityException.numberPoints.toFloat(),
                    qualityException.minNumberPoints.toFloat()
                )
                val minNumberPointsBackgroundColor =
                    if (greaterThanSymbol == ">") dialogBackgroundColor else errorBackgroundColor
                val item = ItemTextView(
                    mContext.getString(R.string.points_count),
                    qualityException.numberPoints.toString() + " " + greaterThanSymbol + " " + qualityException.minNumberPoints,
                    false,
                    true,
                    minNumberPointsBackgroundColor
                )
                qualityDialog.addItem(item)
            }
        }
        // Topo offers only Store and Discard; the other modes also offer Continue, which calls
        // continueMeasuring when it is not null.
        if (isTopo) {
            qualityDialog.addItem(
                ItemButtons(
                    mContext.getString(R.string.store),
                    mContext.getString(R.string.discard),
                    listener = View.OnClickListener { v ->
                        if (v.id == R.id.item_btn1) {
                            finalAction(mp)
                        } else if (v.id == R.id.item_btn2) {
                            stopMeasuring(mp)
                        }
                        qualityDialog.dismiss()
                    }
                )
            )
        } else {
            qualityDialog.addItem(
                ItemButtons(
                    mContext.getString(R.string.continue1),
                    mContext.getString(R.string.store),
                    mContext.getString(R.string.discard),
                    View.OnClickListener { v ->
                        when (v.id) {
                            R.id.item_btn1 -> continueMeasuring?.invoke()
                            R.id.item_btn2 -> finalAction(mp)
                            R.id.item_btn3 -> stopMeasuring(mp)
                        }
                        qualityDialog.dismiss()
                    }
                )
            )
        }

        // The flag stays true from show until dismiss, whichever button closes the dialog.
        qualityDialog.setOnDismissListener { isShowQualityControl = false }
        isShowQualityControl = true
        qualityDialog.show()
    }

    /**
     * Preset response to a failed quality check. prepareStopLogging records it and stopMeasuring
     * passes it to qualityStop.
     */
    enum class QualityErrorAction {
        CONTINUE,
        STORE,
        STOP
    }

    /**
     * True when the connection check fails. It gates measure, autoMeasure and prepareStartLogging.
     */
    private fun hasError(): Boolean {
        if (!bluetoothService.checkBluetoothConnection(mContext)) {
            return true
        }
        return false
    }

    /**
     * Notified with false when the receiver disables tilt and the mode falls back to topo.
     */
    interface TiltState {
        fun onTiltStateChangeConfig(haveTilt: Boolean)
    }

    enum class QualityMeasureMode {
        NORMAL, HIGH
    }

    override fun onBluetoothConnected(device: BluetoothDevice) {
    }

    override fun onBluetoothError(device: BluetoothDevice?, message: String?, errorCode: Int) {
    }

    /**
     * The receiver confirmed logging, so buffering starts now rather than when the request was
     * sent.
     */
    override fun onBluetoothLoggingStarted() {
        Timber.i("onBluetoothLoggingStarted")
        isLogMeasuring = true
        startMeasuring()
    }

    /**
     * The receiver confirmed the stop, and the action recorded in prepareStopLogging now decides
     * the storing.
     */
    override fun onBluetoothLoggingStopped() {
        Timber.i("onBluetoothLoggingStopped")
        isLogMeasuring = false
        stopMeasuring(qualityErrorAction)
    }

    /**
     * Operation type 0 reports a start failure and 1 a stop failure. Other values and a null
     * message are ignored.
     */
    override fun onBluetoothLoggingError(operType: Int, logging: MsgLogging?) {
        logging?.let {
            when (operType) {
                0 -> showStartLoggingError(mContext, logging)
                1 -> showStopLoggingError(mContext, logging)
            }
        }
    }

    /**
     * Both flags become true only in ROVER mode with a nonzero epoch, so a receiver that is
     * already logging puts the app into measuring state.
     */
    override fun onBluetoothLoggingEpochReceived(epoch: Int, operMode: OperationConfig.OperationMode?) {
        isLogMeasuring = operMode == OperationConfig.OperationMode.ROVER && epoch != 0
        isMeasure = operMode == OperationConfig.OperationMode.ROVER && epoch != 0
        updateMeasuringStatus()
    }

    /**
     * Reads the log type and rate; a DISABLE type makes average mode skip the start-log request.
     */
    override fun onConfigReceived(config: MsgLogging.IroConfig) {
        isEnableLogData = config.logType != IroLogType.DISABLE
        loggingRateSeconds = config.rate
    }

    /**
     * While the receiver reports logging enabled, tmpPoint takes the receiver's name, antenna
     * height and index, and buffering restarts under them. A point is created if none exists.
     */
    override fun onStatusReceived(status: MsgLogging.IroStatus) {
        Timber.d(
            "name:%s, index:%d, enable:%s, epoch:%d",
            status.name,
            status.index,
            status.isEnable,
            status.epoch
        )

        isLogMeasuring = status.isEnable
        if (!status.isEnable) {
            return
        }
        if (tmpPoint == null) {
            tmpPoint = ModelPoint(PointClass.INVALID)
        }
        tmpPoint?.also {
            it.name = status.name
            it.antHeight = status.antH
            it.id = status.index
            it.customFields = Prefs.lastMeasureAttrs
            measuredData.startMeasuring(
                it.name, it.antHeight,
                it.customFields, status.index
            )
        }
        updateMeasuringStatus()
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
    }

    override fun onTiltCmdResponseReceived(isSuccess: Boolean) {
    }

    /**
     * After a successful config change, the config is requested again so onConfigReceived
     * refreshes the log settings.
     */
    override fun onChangeConfigResponseReceived(isSuccess: Boolean, errorCode: Int) {
        if (isSuccess) {
            bluetoothService.writeData(
                MsgLogging.crateConfigRequest(),
                7
            )
        } else {
            Timber.w(
                "Could not change iro configuration. Error code:%s",
                errorCode.toString()
            )
        }
    }

    /**
     * Per-epoch handling: the satellite data is buffered, then an active measurement is synced or
     * stopped, or auto mode is checked, and NMEA data is built in every case.
     */
    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
        measuredData.addSatInfo(
            numSatsUsed,
            numSatsTracked,
            ageOfDiff,
            navMode,
            gpsWeek,
            gpsTimeOfWeek
        )
        if (isMeasure) {
            measuredData.syncMeasureData()
            // Topo and tilt stop on the first epoch after start, so they record a single epoch.
            if (isTopo || isTilt) {
                prepareStopLogging()
            } else if (config.measureMode == MeasuringConfigs.MeasureMode.AVERAGE) {
                // For local averaging, the number of buffered measure points is reported as the
                // epoch count. The listener must also implement OnIroPositionDataReceived.
                if (!isLogMeasuring) {
                    (onMeasureStatusChanged as OnIroPositionDataReceived)
                        .onSmartAntennaEpochChanged(measuredData.measurePointList.size)
                }
            }
        } else if (isAuto) {
            if (measuredData.checkAutoData(
                    config.lastAutoMode,
                    config.lastAutoValue,
                    storage.project
                        .spatialReference
                )
            ) {
                val b = storeAutoPoint(
                    measuredData,
                    config.lastAutoAttrs(storage.project.allCustomFieldsPoints)
                )
                // The auto buffer is reset only after a successful store; a failed or rejected
                // point leaves it as it is.
                if (b) {
                    measuredData.prepareAutoMeasuring()
                }
            }
        }
        measuredData.createNMEAData()
    }

    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
        // Tilt mode buffers the tilt-computed coordinates and ignores the raw fix. Without a valid
        // tilt solution the epoch adds no position.
        if (isTilt) {
            if (lastTilt != null && lastTilt!!.isValid) {
                measuredData.addTiltCorrectedPosition(
                    lastTilt!!.computedLat,
                    lastTilt!!.computedLon,
                    lastTilt!!.computedHeight
                )
                declination = Corrections.declination(
                    LatLon(
                        lastTilt!!.computedLat, lastTilt!!.computedLon,
                        lastTilt!!.computedHeight
                    ), 2018.0
                )
            }
        } else {
            measuredData.addPosition(lat, lon, height)
            declination = Corrections.declination(LatLon(lat, lon, height), 2018.0)
        }
    }

    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
        measuredData.addDop(hdop, vdop, pdop)
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
        Timber.d("onSmartAntennaEpochChanged received: %s", epochNumber)
        // For example, 60 epochs at 0.5 s make 30 s, which triggers onAutoAverageStop when the
        // limit is 30. The call repeats on every later epoch while measuring.
        if (config.autoStopAverage && isMeasure && !isShowQualityControl) {
            val seconds = epochNumber * loggingRateSeconds
            if (config.autoStopAverageSeconds <= seconds) {
                onMeasureStatusChanged.onAutoAverageStop()
            }
        }
    }

    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {
        measuredData.addSigma(hrms, vrms)
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
        measuredData.addBaseInfo(baseline.latitude, baseline.longitude, baseline.height)
    }

    /**
     * Losing tilt on the receiver switches a tilt-mode session to topo and notifies tiltState.
     */
    override fun onTiltIsDisable() {
        isVisibleTiltView = false
        if (isTilt) {
            config.measureMode = MeasuringConfigs.MeasureMode.TOPO
            tiltState?.onTiltStateChangeConfig(false)
        }
    }

    override fun onTiltStatusReceived(
        isValid: Boolean,
        status: TiltStatus,
        calibrationStat: Int,
        height: Float,
        error: Int
    ) {
        // Counts as valid only when the receiver says so and the mode is tilt.
        tiltIsValid = isValid && isTilt
    }

    /**
     * Each tilt sample is buffered with the last reported validity.
     */
    override fun onTiltDataReceived(values: TiltValues) {
        lastTilt = values
        measuredData.addTiltValue(values, tiltIsValid)
    }


    fun setTiltView(visibility: Boolean) {
        this.isVisibleTiltView = visibility
        updateMeasuringStatus()
    }

    /**
     * Builds the next name from the last name of the class. "pnt009" splits into "pnt", "00" and
     * "9", and pads 10 to width 3, giving "pnt010". "pnt999" has no zero run, so it gives
     * "pnt1000". With no last name, MEASURE starts from "pnt000" and gets "pnt001".
     */
    fun getNextPointName(pointClass: PointClass): String {
        var prefix = if (pointClass == PointClass.MEASURE) "pnt000" else pointClass.label
        val lastPoint =
            storage.project.getLastPointName(pointClass) ?: ""

        val defaultPrefix = if (lastPoint.isEmpty())
            if (pointClass == PointClass.MEASURE) "pnt000" else pointClass.label
        else
            lastPoint

        val matcher = pointNamePattern.matcher(defaultPrefix)
        // The pattern fits any single-line name. Names it cannot match get the project's next
        // point id appended instead.
        if (matcher.matches() && matcher.groupCount() == 3) {
            val namePrefix = matcher.group(1)
            val numbers0 = matcher.group(2)
            val numbers = matcher.group(3)
            if (null != numbers && null != numbers0) {
                // An empty digit run counts as 0, so "abc" becomes "abc1". A digit run beyond the
                // range of Long makes toLong throw.
                val next = (if (numbers.isEmpty()) 0 else numbers.toLong()) + 1
                val zPad = if (numbers0.isEmpty()) {
                    ""
                } else {
                    "0${numbers0.length + numbers.length}"
                }
                prefix = String.format(
                    Locale.ENGLISH,
                    "%s%" + zPad + "d",
                    namePrefix,
                    next
                )
            }
        } else {
            prefix = defaultPrefix + storage.project.nextPointId
        }
        return prefix
    }

    /**
     * Does nothing before init; otherwise it opens manual point entry with the next MANUAL name.
     */
    fun showManualPoint(context: Context) {
        if (this::config.isInitialized)
            Utils.showManualPoint(
                context, onMeasureStatusChanged as OnFeatureStored, storage,
                getNextPointName(PointClass.MANUAL), config
            )

    }

    /**
     * The quick code is stored with the next measured point and cleared once that stop finishes.
     */
    fun setQuickCode(modelQuickCode: ModelQuickCode?) {
        this.modelQuickCode = modelQuickCode
    }

    fun setTiltState(tiltState: TiltState) {
        this.tiltState = tiltState
    }

    /**
     * Only requests garbage collection; no listener or state is released here.
     */
    fun stop() {
        System.gc()
    }

    fun setCogoMeasure(cogo: Boolean) {

        isCogo = cogo

    }

    fun clearLastMeasureAttrs() {
        if (this::config.isInitialized)
            config.clearLastMeasureAttrs()
    }
}
