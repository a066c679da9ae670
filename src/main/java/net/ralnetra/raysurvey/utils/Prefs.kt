/*
 * Wraps Android SharedPreferences: initPrefs opens several named preference files once, and typed
 * get/put helpers read and write them, most against the default file. Every lateinit handle is
 * assigned only in initPrefs, so any other call made before it throws
 * UninitializedPropertyAccessException. Writes go through apply, so the new value is visible in
 * memory at once while the disk write is queued. NTRIP profiles live in their own file as string
 * sets of "name:value" entries, built by createDataSet and parsed back by createConfig, and
 * restoreConfig seeds a default profile when none exist.
 */
package net.ralnetra.raysurvey.utils

import android.content.Context
import android.content.SharedPreferences
import net.ralnetra.raysurvey.ntrip.NtripConfig
import timber.log.Timber

object Prefs {

    /**
     * File name of the main store that backs the untyped helpers such as getString, putInt and
     * contains.
     */
    const val defaultPrefName = "RaySurvey"

    /**
     * These public key constants are only names that this object never reads itself. Which file a
     * value lands in depends on the helper the caller picks.
     */
    const val KeyLoadShapeFiles = "LOAD_SHAPE_FILES"
    const val KeyLoadRasterFiles = "LOAD_RASTER_FILES"
    const val keyMeasureMode = "measureMode"
    const val keySplashStep = "KEY_SPLASH_STEP"

    /**
     * File names passed to getSharedPreferences in initPrefs, kept private because only this
     * object opens those files.
     */
    private const val LAST_MEASURE_PREF_NAME = "LAST_MEASURE_PREF_NAME"
    private const val QUALITY_CONTROL_PREF_NAME = "measure_quality_control"
    private const val CUSTOM_ATTRIBUTES_VISIBILITY_PREF_NAME = "measure_custom_attrs"

    /**
     * Each handle points at a separate preference file, so the same key string in two files holds
     * two unrelated values.
     */
    private lateinit var pref: SharedPreferences
    private lateinit var prefCustomAttribute: SharedPreferences
    private lateinit var prefsMeasureConfig: SharedPreferences
    private lateinit var prefMeasureAuto: SharedPreferences
    private lateinit var prefsNtrip: SharedPreferences
    private lateinit var lastMeasureAttrsPref: SharedPreferences
    private lateinit var visibilityPref: SharedPreferences
    private lateinit var qualityControlPref: SharedPreferences

    const val keyMeasureSoundEnable = "sound_measure_enable"
    const val keyLabel = "LABEL_KEY"
    const val keyPointLayer = "KEY_POINT_LAYER"
    const val keyLineLayer = "KEY_LINE_LAYER"
    const val keyAreaLayer = "KEY_AREA_LAYER"
    const val keyLineAndAreaLabel = "LABEL_LINE_AREA_KEY"
    const val keyLineAndAreaToolsConfig = "KEY_LINE_AREA_TOOLS_CONFIG"
    const val keyZoomScaleLevel = "ZOOM_TO_SCALE_T_LEVEL"
    const val keyLabelZoomScaleLevel = "KEY_LABEL_ZOOM_TO_SCALE_T_LEVEL"
    const val keyVoiceGender = "VOICE_GENER"
    const val keyVoiceEnable = "VOICE_ENABLE"
    const val keyVibrateEnable = "VIBRATE_ENABLE"
    const val keyDisplayAlwaysOn = "KEY_DISPLAY_ALWAYS_ON"
    const val keyAutoReConnectNtrip = "auto_reconnect_ntrip"
    const val keyBaseMap = "BASEMAP_KEY"
    const val keyDeviceIconSize = "KEY_IRO_ICON_SIZE"
    const val keyShowPointDialog = "showPointDialog"
    const val keyMinPointsCount = "MIN_POINTS_COUNT"
    const val keyMAX_PDOP = "MAX_PDOP"
    const val keyMAX_VDOP = "MAX_VDOP"
    const val keyMAX_HDOP = "MAX_HDOP"
    const val keyMAX_HRMS = "MAX_HRMS"
    const val keyMAX_VRMS = "MAX_VRMS"
    const val keyResetRtk = "KEY_RESET_RTK"
    const val keyIsInternal4GActive = "KEY_IS_INTERNAL_4G"
    const val keyAutoCheckInternet = "key_auto_check_internet"
    const val keyProjectSortBy = "project_sort_by"
    const val keyDataSortBy = "data_sort_by"
    const val keyLogFilesSortBy = "LOG_FILES_SORT_BY"
    const val keySlot1 = "KEY_SLOT1"
    const val keySlot2 = "KEY_SLOT2"
    const val keySlot3 = "KEY_SLOT3"
    const val keySlot4 = "KEY_SLOT4"
    const val keySlot5 = "KEY_SLOT5"
    const val keySlot6 = "KEY_SLOT6"
    const val keySlot7 = "KEY_SLOT7"
    const val keySlot8 = "KEY_SLOT8"
    const val keySlot9 = "KEY_SLOT9"
    const val keySlot10 = "KEY_SLOT10"
    const val keySlot11 = "KEY_SLOT11"
    const val keySlot12 = "KEY_SLOT12"
    const val keySlot13 = "KEY_SLOT13"
    const val keySlot14 = "KEY_SLOT14"
    const val keySlot15 = "KEY_SLOT15"
    const val keySlot16 = "KEY_SLOT16"
    const val keyShowCompass = "show_compass"
    const val keyStatusRowCount = "status_row_count"
    const val keyTiltVisible: String = "always visible"
    const val keyTiltMode: String = "key_tilt_mode"
    const val keyStandardDeviationMode: String = "key_standard_deviation_mode"
    const val keyMeasureSigma: String = "key_measure_sigma"

    const val keyRadioFreq = "radio_freq"
    const val keyRadioSpacing = "radio_spacingl"
    const val keyTxRadioFreq = "radio_freq_tx"

    const val keyDefaultHost = "key_default_host"
    const val keyInternetHost = "key_internet_host"
    const val keyProjectName = "project"
    const val keyBluetoothAddress = "address"
    const val keyAntHeightKey = "ant_height"

    const val keyIsTracking = "key_is_tracking"
    const val keyLastAutoValue = "LAST_AUTO_VALUE"
    const val keyLastAutoPrefix = "LAST_AUTO_PREFIX"
    const val keyAutoConnectBluetooth = "auto_connect_bluetooth"
    const val keyMeasureButtonMode = "key_float_measure_button"
    const val keyAutoStopAverage = "auto_stop_average"
    const val keyAutoStopAverageTime = "auto_stop_average_time"

    const val keySelectedTheme = "KEY_CURRENT_THEME"
    const val keySelectedLanguage = "selected_language"
    const val keySelectedLanguageIndex = "key_current_language"

    const val keyLastIsAuto = "LAST_IS_AUTO"
    const val keyLastAutoMode = "LAST_AUTO_MODE"
    const val keyCheck = "CHECK"
    const val keyLastLicenseFilesPath = "last_license_files_path"
    const val keyLastOEMLicenseFilesPath = "KEY_LAST_OEM_LICENSE_PATH"
    const val keyLastUpdateFilesPath = "KEY_LAST_UPDATE_FILES_PATH"
    const val keyLastProjectFilesPath = "last_project_files_path"
    const val keyLastLocalizationFilesPath = "last_localization_files_path"
    const val keyLastKMLFilesPath = "last_kml_files_path"
    const val keyLastDXFFilesPath = "last_dxf_files_path"
    const val keyLastGEOJSONFilesPath = "last_geojson_files_path"
    const val keyLastCSVFilesPath = "last_csv_files_path"
    const val keyRepeatPointName = "key_repeat_point_name"
    const val keyLastPointName = "LAST_POINT_NAME"
    const val keyLastVersionChangeLogShown = "last-version-changelog-shown"
    const val keyAddedDefaultAttr = "added-default-attributes"

    /**
     * Opens eight files in private mode. Calling it again simply reassigns the handles to the same
     * named files, and it must run before any other member is used.
     */
    fun initPrefs(context: Context) {
        prefsMeasureConfig = context.getSharedPreferences("MeasureConfig", Context.MODE_PRIVATE)
        prefCustomAttribute = context.getSharedPreferences("CustomAttribute", Context.MODE_PRIVATE)
        prefMeasureAuto = context.getSharedPreferences("MeasureAuto", Context.MODE_PRIVATE)
        prefsNtrip = context.getSharedPreferences("NtripConfig", Context.MODE_PRIVATE)
        pref = context.getSharedPreferences(defaultPrefName, Context.MODE_PRIVATE)
        lastMeasureAttrsPref =
            context.getSharedPreferences(LAST_MEASURE_PREF_NAME, Context.MODE_PRIVATE)
        visibilityPref =
            context.getSharedPreferences(CUSTOM_ATTRIBUTES_VISIBILITY_PREF_NAME, Context.MODE_PRIVATE)
        qualityControlPref =
            context.getSharedPreferences(QUALITY_CONTROL_PREF_NAME, Context.MODE_PRIVATE)
    }

    fun contains(key: String): Boolean {
        return pref.contains(key)
    }

    /**
     * If the key holds a non-String value, the platform getter throws ClassCastException. The
     * elvis turns the platform's nullable result into a non-null String.
     */
    fun getString(key: String, defValue: String = ""): String {
        return pref.getString(key, defValue) ?: defValue
    }

    /**
     * Each put opens its own editor and applies it, so several puts in a row are separate
     * asynchronous writes rather than one batch.
     */
    fun putString(key: String, value: String) {
        pref.edit().also {
            it.putString(key, value)
            it.apply()
        }
    }

    fun getInt(key: String, defValue: Int = 0): Int {
        return pref.getInt(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        pref.edit().also {
            it.putInt(key, value)
            it.apply()
        }
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return pref.getBoolean(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        pref.edit().also {
            it.putBoolean(key, value)
            it.apply()
        }
    }

    fun getFloat(key: String, defValue: Float = 0f): Float {
        return pref.getFloat(key, defValue)
    }

    fun putFloat(key: String, value: Float) {
        pref.edit().also {
            it.putFloat(key, value)
            it.apply()
        }
    }

    fun getLong(key: String, defValue: Long = 0): Long {
        return pref.getLong(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        pref.edit().also {
            it.putLong(key, value)
            it.apply()
        }
    }

    /**
     * The set comes straight from SharedPreferences, whose contract forbids modifying the returned
     * instance; copy it before changing it.
     */
    fun getStringSet(key: String, defValue: Set<String>): Set<String>? {
        return pref.getStringSet(key, defValue)
    }

    fun putStringSet(key: String, value: Set<String>) {
        pref.edit().also {
            it.putStringSet(key, value)
            it.apply()
        }
    }

    /**
     * Returns every entry of the MeasureConfig file. The same no-modify rule applies to this map,
     * and its values may be of any stored type.
     */
    fun getAllMeasureConfig(): MutableMap<String, *> {
        return prefsMeasureConfig.all
    }

    /**
     * Empties only the MeasureConfig file; the default store and the other files keep their
     * entries.
     */
    fun clearMeasureConfig() {
        prefsMeasureConfig.edit().also {
            it.clear()
            it.apply()
        }
    }

    /**
     * A null value is allowed here, and SharedPreferences treats putString with null as removing
     * the key.
     */
    fun putStringMeasureConfig(key: String, value: String?) {
        prefsMeasureConfig.edit().also {
            it.putString(key, value)
            it.apply()
        }
    }

    fun getStringMeasureConfig(key: String, defValue: String = ""): String {
        return prefsMeasureConfig.getString(key, defValue) ?: ""
    }

    /**
     * The second parameter is the default returned when the key is absent; nothing is written.
     */
    fun getIntMeasureAuto(key: String, value: Int): Int {
        return prefMeasureAuto.getInt(key, value)
    }

    fun putIntMeasureAuto(key: String, value: Int) {
        prefMeasureAuto.edit().also {
            it.putInt(key, value)
            it.apply()
        }
    }

    fun putStringMeasureAuto(key: String, value: String) {
        prefMeasureAuto.edit().also {
            it.putString(key, value)
            it.apply()
        }
    }

    fun getStringMeasureAuto(key: String, defValue: String = ""): String {
        return prefMeasureAuto.getString(key, defValue) ?: ""
    }

    fun getBooleanCustomAttribute(key: String, defValue: Boolean = false): Boolean {
        return prefCustomAttribute.getBoolean(key, defValue)
    }

    fun putBooleanCustomAttribute(key: String, value: Boolean) {
        prefCustomAttribute.edit().also {
            it.putBoolean(key, value)
            it.apply()
        }
    }

    // Ntrip Config storage
    private const val keyIP = "ip"
    /**
     * Each name below is a prefix in a profile's set entries, e.g. "port:2101". None of these
     * prefixes starts another one, so createConfig can match entries by prefix without ambiguity.
     */
    private const val keyUser = "user"
    private const val keyPort = "port"
    private const val keyGGA = "gga"
    private const val keyPass = "pass"
    private const val keyMountPoint = "mountPoint"
    /**
     * Stored in the same file as the profile sets but as a String. This lets restoreConfig skip it
     * by type and leave it out of its debug log.
     */
    private const val LAST_PROFILE = "LAST_PROFILE"

    /**
     * Each name is a profile key; names with no stored entry are ignored, and all removals go out
     * in one apply.
     */
    fun deleteProfiles(list: ArrayList<String>) {
        prefsNtrip.edit().also {
            list.forEach { key -> it.remove(key) }
            it.apply()
        }
    }

    /**
     * New profiles start with empty strings, port 2101 and gGA 0. They go through storeConfig, so
     * they are written only when isValid holds.
     */
    fun storeNewConfig(profileName: String) {
        this.storeConfig(NtripConfig(profileName, "", 2101, 0, "", "", ""))
    }

    fun setLastProfile(profileName: String) {
        prefsNtrip.edit().also {
            it.putString(LAST_PROFILE, profileName)
            it.apply()
        }
    }

    /**
     * When no set is stored under the saved name, getStringSet returns null and the caller
     * receives createConfig's unsaved placeholder rather than a stored profile.
     */
    fun getLastProfile(): NtripConfig {
        val profileName = prefsNtrip.getString(LAST_PROFILE, "")
        return createConfig(profileName, prefsNtrip.getStringSet(profileName, null))
    }

    /**
     * If the name or set is null, it returns a "default" config with -1 numbers and null strings,
     * which is not persisted. Otherwise the fields start the same way, and each entry fills the
     * one field whose prefix it starts with. Missing entries leave their field at -1 or null, and
     * set order does not matter.
     */
    private fun createConfig(key: String?, dataSet: Set<String>?): NtripConfig {
        if (key == null || dataSet == null) {
            return NtripConfig("default", null, -1, -1, null, null, null)
        } else {
            val config: NtripConfig = NtripConfig(key, null, -1, -1, null, null, null)
            for (s in dataSet) {
                if (s.indexOf(keyGGA) == 0) {
                    // gga and port strip every "gga:" or "port:" occurrence with replace. The text
                    // fields strip only the first one, so "mountPoint:a:b" becomes "a:b" and
                    // "user:user:x" becomes "user:x".
                    config.gGA = s.replace("$keyGGA:", "").toIntOrZero()
                } else if (s.indexOf(keyPort) == 0) {
                    config.port = s.replace("$keyPort:", "").toIntOrZero()
                } else if (s.indexOf(keyIP) == 0) {
                    // The regexes are built from plain letters and a colon, so they match
                    // literally.
                    config.ip = s.replaceFirst("$keyIP:".toRegex(), "")
                } else if (s.indexOf(keyUser) == 0) {
                    config.user = s.replaceFirst("$keyUser:".toRegex(), "")
                } else if (s.indexOf(keyPass) == 0) {
                    config.pass = s.replaceFirst("$keyPass:".toRegex(), "")
                } else if (s.indexOf(keyMountPoint) == 0) {
                    config.mountPoint = s.replaceFirst("$keyMountPoint:".toRegex(), "")
                }
            }
            return config
        }
    }

    /**
     * Builds one config per set-valued entry, in whatever order the map from getAll yields, since
     * nothing here sorts it. Non-set entries are skipped. When no profile parses, a "default"
     * profile on port 2101 is stored through storeConfig and returned as the only element.
     */
    fun restoreConfig(): List<NtripConfig> {
        val configs = prefsNtrip.all
        val ntripConfigs = ArrayList<NtripConfig>()
        for ((key, value) in configs) {
            if (value is Set<*>) {
                try {
                    // The cast is unchecked. A set holding a non-String element would only fail
                    // inside createConfig's loop, where the ClassCastException is caught below.
                    ntripConfigs.add(createConfig(key, value as Set<String>))
                } catch (e: Exception) {
                    // a malformed profile is logged and skipped
                    Timber.e(e)
                }
            } else if (key != LAST_PROFILE) {
                Timber.d("ignore key value of ntrip config, key:%s", key)
            }
        }
        if (ntripConfigs.isEmpty()) {
            val config = NtripConfig("default", "", 2101, 0, "", "", "")
            ntripConfigs.add(config)
            storeConfig(config)
        }
        return ntripConfigs
    }

    /**
     * The profile name is the key, so storing a config with an existing name overwrites that
     * profile. Configs failing isValid are dropped without any signal to the caller.
     */
    fun storeConfig(config: NtripConfig) {
        if (config.isValid) {
            val dataSet = createDataSet(config)
            prefsNtrip.edit().also {
                it.putStringSet(config.profileName, dataSet)
                it.apply()
            }
        }
    }

    /**
     * Null fields pass through the string template as the text "null", e.g. "ip:null", and
     * createConfig reads that back as the string "null". A HashSet drops ordering, which the
     * parser does not need.
     */
    private fun createDataSet(config: NtripConfig): Set<String> {
        val set = HashSet<String>()
        set.add("$keyIP:${config.ip}")
        set.add("$keyUser:${config.user}")
        set.add("$keyPort:${config.port}")
        set.add("$keyGGA:${config.gGA}")
        set.add("$keyPass:${config.pass}")
        set.add("$keyMountPoint:${config.mountPoint}")
        return set
    }

    /**
     * The getter returns a fresh HashMap with null values replaced by "", and the setter replaces
     * the whole stored map. Both accessors carry one JVM name, so Java sees them as overloads of
     * lastMeasureAttrs.
     */
    var lastMeasureAttrs: HashMap<String, String>
        @JvmName("lastMeasureAttrs") get() = HashMap(getLastMeasureAttrs().mapValues { it.value ?: "" })
        @JvmName("lastMeasureAttrs") set(value) = setLastMeasureAttrs(value)

    /**
     * Reads every key back with a "" default. Any non-String value in this file would throw
     * ClassCastException here.
     */
    fun getLastMeasureAttrs(): HashMap<String, String?> {
        val result = HashMap<String, String?>()
        lastMeasureAttrsPref.all.keys.forEach {
            result[it] = lastMeasureAttrsPref.getString(it, "")
        }
        return result
    }

    /**
     * Returns "" rather than null when the label key has never been saved.
     */
    fun getLastMeasureAttr(labelKey: String): String? {
        return lastMeasureAttrsPref.getString(labelKey, "")
    }

    /**
     * The editor performs clear before the puts regardless of call order, so after apply the file
     * holds exactly the keys of attrs.
     */
    fun setLastMeasureAttrs(attrs: HashMap<String, String>) {
        val editor = lastMeasureAttrsPref.edit().also {
            it.clear()
        }
        attrs.keys.forEach {
            editor.putString(it, attrs[it])
        }
        editor.apply()
    }

    /**
     * Reads from the custom-attribute visibility file, which is separate from prefCustomAttribute
     * even when the key strings match.
     */
    fun getVisibilityBoolean(key: String, defValue: Boolean) =
        visibilityPref.getBoolean(key, defValue)

    fun putVisibilityBoolean(key: String, value: Boolean) {
        visibilityPref.edit().also {
            it.putBoolean(key, value)
            it.apply()
        }
    }

    /**
     * Hands out the raw quality-control SharedPreferences, so callers read and write it directly
     * without these helpers. It too requires initPrefs to have run first.
     */
    fun getQualityControlPref() = qualityControlPref

}
