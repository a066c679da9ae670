/*
 * Holds the measuring options: measure mode, warning-log flag and auto-stop averaging. They are
 * loaded from Prefs at construction and written back when the settings dialog reports a save.
 * showSettings opens MeasuringConfigsDialog and wires in two sub-dialogs, one for per-field
 * visibility and one for quality thresholds, and each writes its own values straight to Prefs on
 * Save. The last auto-measure value, mode and per-attribute strings also live in Prefs;
 * updateLastAutoPref writes them together and the getters read them back.
 */
package net.ralnetra.raysurvey.manager.measuring

import android.content.Context
import android.text.InputType
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelCustomField
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.startHelpActivity

class MeasuringConfigs(private val context: Context, private val setTiltView: (Boolean) -> Unit) {

    var isEnableWarningLogDisabled = true
        private set

    var autoStopAverage = Prefs.getBoolean("auto_stop_average")
    var autoStopAverageSeconds = Prefs.getInt("auto_stop_average_time") //second


    /**
     * Read as a stored ordinal, defaulting to TOPO; the stored int must stay within 0..2, since
     * values()[i] throws for any other index.
     */
    var measureMode = MeasureMode.values()[Prefs.getInt("measureMode", MeasureMode.TOPO.ordinal)]

    // measure mode is one of three modes: 0 topographic, 1 average, 2 tilt

    fun setLogWarning(flag: Boolean) {
        isEnableWarningLogDisabled = flag
    }

    /**
     * Persists only measureMode and always returns true; the auto-stop and standard-deviation
     * values are written by the showSettings callback before it calls this.
     */
    fun save(): Boolean {
        Prefs.putInt("measureMode", measureMode.ordinal)
        return true
    }

    fun clearLastMeasureAttrs() {
        Prefs.setLastMeasureAttrs(HashMap())
    }

    fun showSettings(customFields: List<ModelCustomField>, onTilt: (Double) -> Unit, onSave: () -> Unit) {
        MeasuringConfigsDialog(
            context, measureMode,
            isEnableWarningLogDisabled, { showCustomAttributesVisibilitySettings(customFields) },
            { showQualityControlSettings() },
            { measMode, isEnableWarningLog, isAutoStopEnable, autoStopSecond, stdMode ->
                measureMode = measMode
                // Runs on dialog save: fields are updated first so setTiltView and onSave see the
                // new state, and onSave fires only after every Prefs write.
                setTiltView(measureMode == MeasureMode.TILT)
                isEnableWarningLogDisabled = isEnableWarningLog
                autoStopAverage = isAutoStopEnable
                autoStopAverageSeconds = autoStopSecond
                Prefs.putBoolean("auto_stop_average", isAutoStopEnable)
                Prefs.putInt("auto_stop_average_time", autoStopSecond)
                Prefs.putInt("key_standard_deviation_mode", stdMode.ordinal)
                save()
                onSave.invoke()
            },
            onTilt
        ).show()
    }

    private fun showCustomAttributesVisibilitySettings(customFields: List<ModelCustomField>) {
        val cd = CustomDialog(
            context, R.string.attributes_visibility, R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = { context.startHelpActivity("help-add-code") }
        )
        // Checkboxes are added in the same order as customAttrs and before the button row, so
        // dialog item i pairs with customAttrs[i]; onVisibilitySaveClick depends on that pairing.
        // A field with no stored flag starts visible.
        val customAttrs = customFields.toMutableList()
        for (ca in customAttrs) {
            val icVisibility = ItemCheckBox(ca.name)
            icVisibility.isChecked = Prefs.getVisibilityBoolean(ca.id.toString(), true)
            cd.addItem(icVisibility)
        }
        cd.addItem(ItemButtons(context.getString(R.string.save), context.getString(R.string.cancel)) {
            onVisibilitySaveClick(customAttrs, cd, it)
        })
        cd.show()
    }

    private fun onVisibilitySaveClick(customAttrs: MutableList<ModelCustomField>, cd: CustomDialog, view: View) {
        // Only the first button stores flags, while both buttons dismiss. A null item at an index
        // is stored as hidden (false).
        if (view.id == R.id.item_btn1) {
            for (index in customAttrs.indices) {
                val ic = cd.getItem(index) as ItemCheckBox?
                customAttrs[index].let {
                    Prefs.putVisibilityBoolean(it.id.toString(), ic?.isChecked ?: false)
                }
            }
        }
        cd.dismiss()
    }

    private fun showQualityControlSettings() {
        val cd = CustomDialog(
            context, R.string.quality_control, R.style.ResponsiveDialogTheme,
            mode = CustomDialog.DialogMode.NORMAL,
            onHelpRequest = { context.startHelpActivity("help-quality-control") }
        )

        // Values are shown through zeroAsEmpty, so a zero threshold appears as an empty field, and
        // on save emptyAsZero turns an empty field back into zero. Items are added in a different
        // order than they are created; the save handler reads them by reference, so display order
        // can change freely.
        val qualityControl = QualityValues.fromSharedPref(Prefs.getQualityControlPref())
        val itemMinHrms =
            ItemTrimmedEditText(
                context.getString(R.string.min_hrms),
                StringFormatUtils.zeroAsEmpty(qualityControl.maxHrms, floatNum = 3)
            )
        val itemMinVrms = ItemTrimmedEditText(
            context.getString(R.string.min_vrms),
            StringFormatUtils.zeroAsEmpty(qualityControl.maxVrms, floatNum = 3)
        )
        val itemMinPdop = ItemTrimmedEditText(
            context.getString(R.string.min_pdop),
            StringFormatUtils.zeroAsEmpty(qualityControl.maxPdop, floatNum = 2)
        )
        val itemMinPointsCount = ItemTrimmedEditText(
            context.getString(R.string.min_points_count),
            StringFormatUtils.zeroAsEmpty(qualityControl.minPointsCount)
        )
        val itemMaxAge = ItemTrimmedEditText(
            context.getString(R.string.max_age),
            StringFormatUtils.zeroAsEmpty(qualityControl.maxAge)
        )
        val itemCheck =
            ItemCheckBox(
                context.getString(R.string.check_quality),
                isChecked = qualityControl.shouldCheck()
            )

        itemMinHrms.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        itemMinVrms.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        itemMinPdop.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        itemMinPointsCount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER)
        itemMaxAge.setInputType(android.text.InputType.TYPE_CLASS_NUMBER)


        cd.addItem(itemMaxAge)
        cd.addItem(itemMinHrms)
        cd.addItem(itemMinVrms)
        cd.addItem(itemMinPdop)
        cd.addItem(itemMinPointsCount)
        cd.addItem(itemCheck)
        cd.addItem(ItemButtons(context.getString(R.string.save), context.getString(R.string.cancel)) {
            onQualityControlSaveClick(
                qualityControl,
                itemMinHrms,
                itemMinVrms,
                itemMinPdop,
                itemMinPointsCount,
                itemCheck,
                itemMaxAge,
                cd,
                it
            )
        })
        cd.show()
    }

    private fun onQualityControlSaveClick(
        qualityControl: QualityValues,
        itemMinHrms: ItemTrimmedEditText,
        itemMinVrms: ItemTrimmedEditText,
        itemMinPdop: ItemTrimmedEditText,
        itemMinPointsCount: ItemTrimmedEditText,
        itemCheck: ItemCheckBox,
        itemMaxAge: ItemTrimmedEditText,
        cd: CustomDialog,
        view: View
    ) {
        if (view.id == R.id.item_btn1) {
            // If any conversion throws, storeToSharedPref is skipped and the stored thresholds
            // stay as they were, though qualityControl may be partly updated in memory; the dialog
            // still closes.
            try {
                qualityControl.maxHrms = StringFormatUtils.emptyAsZero(itemMinHrms.text)
                qualityControl.maxVrms = StringFormatUtils.emptyAsZero(itemMinVrms.text)
                qualityControl.maxPdop = StringFormatUtils.emptyAsZero(itemMinPdop.text)
                qualityControl.minPointsCount = StringFormatUtils.emptyAsZero(itemMinPointsCount.text).toInt()
                qualityControl.check = itemCheck.isChecked
                qualityControl.maxAge = StringFormatUtils.emptyAsZero(itemMaxAge.text).toInt()
                qualityControl.storeToSharedPref(Prefs.getQualityControlPref())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        cd.dismiss()
    }

    /**
     * Defaults to 20 when nothing was stored; updateLastAutoPref writes this key, and lastAutoMode
     * below defaults to 0 the same way.
     */
    val lastAutoValue: Float get() {
        return Prefs.getFloat("LAST_AUTO_VALUE", 20f)
    }

    val lastAutoMode: Int get() {
        return Prefs.getInt("LAST_AUTO_MODE", 0)
    }

    /**
     * Each attribute is keyed in Prefs by its bare name, matching the keys updateLastAutoPref
     * writes; a name never stored yields an empty string, so every distinct name gets an entry.
     */
    fun lastAutoAttrs(customFields: List<ModelCustomField>): HashMap<String, String> {
        val attrMap = HashMap<String, String>()
        for (attr in customFields) {
            attrMap[attr.name] = Prefs.getString(attr.name, "")
        }
        return attrMap
    }

    /**
     * A null attribute name returns an empty string without reading Prefs.
     */
    fun getLastAutoAttr(attr: String?): String {
        return attr?.let {
            Prefs.getString(attr, "")
        } ?: ""
    }

    fun updateLastAutoPref(
        autoPrefix: String, autoValue: Float,
        autoMode: Int,
        attrs: HashMap<String, String>
    ) {
        Prefs.putString("LAST_AUTO_PREFIX", autoPrefix)
        Prefs.putFloat("LAST_AUTO_VALUE", autoValue)
        Prefs.putInt("LAST_AUTO_MODE", autoMode)
        // Attribute values share the Prefs key space with the other settings, using the attribute
        // name as the key; entries whose value is null are skipped.
        for (attr in attrs.keys) {
            attrs[attr]?.let {
                Prefs.putString(attr, it)
            }
        }
    }


    /**
     * Stored by ordinal under "measureMode", so reordering these constants changes how saved
     * values are read back.
     */
    enum class MeasureMode {
        TOPO,
        AVERAGE,
        TILT
    }

    companion object {
        var AUTO_MEASURE_BY_TIME = 1
    }
}
