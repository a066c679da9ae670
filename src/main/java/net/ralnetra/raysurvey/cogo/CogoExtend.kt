/*
 * Builds a dialog that creates a new point on the line through two picked points, using a typed
 * horizontal distance and an out/in choice from a spinner. initCogoItems, called from init,
 * creates the input items and keeps the ones read later in fields, while the two pick buttons fill
 * gp1 and gp2 through callbacks. onClick runs its checks in a fixed order (name, both points,
 * duplicates, distance) and stops at the first one that fails. It then converts the typed distance
 * from local to UTM terms and passes it to CogoUtils.extend, whose result goes to
 * setCalculatedCogoPoint.
 */
package net.ralnetra.raysurvey.cogo

import android.content.Context
import android.text.InputType
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemSpinner
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort

class CogoExtend(
    context: Context,
    callback: Cogo.OnCogoPointCreated,
    storageManager: StorageManager,
    measureManager: MeasureManager,
    isConnectedDevice: Boolean
) : Cogo(
    context,
    callback,
    R.string.cogo_extend,
    storageManager,
    measureManager,
    isConnectedDevice
), View.OnClickListener {

    /**
     * These fields stay null until initCogoItems assigns them, so onClick reads them with safe
     * calls.
     */
    private var pointName: ItemTrimmedEditText? = null
    private var horizontalDistance: ItemTrimmedEditText? = null
    private var inOut: ItemSpinner? = null

    /**
     * Each stays null until a pick completes for its button, and onClick refuses to calculate
     * while either is null.
     */
    var gp1: GeoPoint? = null
    var gp2: GeoPoint? = null

    /**
     * These hold results from the last Calculate press, and each press overwrites them before
     * calling extend.
     */
    private var localLength: Double? = null
    private var utmLength: Double? = null
    private var utmHorizontalDistance: Double? = null

    /**
     * This runs after the Cogo constructor, so dialog, mPointList and pointClassName come from the
     * superclass, and pointClassName prefills the point name field.
     */
    init {
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp { context.startHelpActivity("help-cogo-extend") }
    }

    override fun initCogoItems(
        dialog: CustomDialog,
        context: Context,
        mPointList: Array<Temp>,
        nextPointName: String
    ) {
        pointName =
            ItemTrimmedEditText(context.getString(R.string.point_name), value = nextPointName)
        val txtPoint1 =
            ItemButtons(context.getString(R.string.select_p1), listener = null).apply {
            setListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context,
                    mPointList,
                    isConnectedDevice,
                    measureManager, { mTemp ->
                        // A new GeoPoint is created on every pick and handed to
                        // updateSelectedPointItem with the chosen item; until a pick completes gp1
                        // stays null and onClick rejects it.
                        updateSelectedPointItem(this, mTemp, GeoPoint(0.0, 0.0)) { gp1 = it }
                    })
            }
        }
        // This works like the first button but writes gp2. Each button passes itself to
        // updateSelectedPointItem, so only that button's display is updated.
        val txtPoint2 =
            ItemButtons(context.getString(R.string.select_p2), listener = null).apply {
            setListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context,
                    mPointList,
                    isConnectedDevice,
                    measureManager, { mTemp ->
                        updateSelectedPointItem(this, mTemp, GeoPoint(0.0, 0.0)) { gp2 = it }
                    })
            }
        }
        horizontalDistance =
            ItemTrimmedEditText(context.getString(R.string.horizontal_distance)).setInputType(
                InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
        // Focusing the field passes it to setFocusedLaserItem, and tapping its laser image passes
        // it to registerItemForLaser.
        horizontalDistance?.apply {
            bindTag(false)
            setImageId(R.drawable.ray_laser)
            setFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setFocusedLaserItem(this)
                }
            }
            setImageListener { registerItemForLaser(this) }
        }
        // The order of these two entries matters, because onClick treats index 0 as "out".
        inOut = ItemSpinner(
            context.getString(R.string.result),
            arrayOf(context.getString(R.string.out), context.getString(R.string.`in`))
        )
        dialog.apply {
            // Both fields were assigned just above, so the non-null assertions hold at this point.
            addItem(Item2Columns(pointName!!, horizontalDistance!!))
            addItem(Item2Columns(txtPoint1, txtPoint2))
            addItem(inOut)
            addItem(ItemImage(R.drawable.cogo_extend_image))
            addItem(
                ItemButtons(
                    context.getString(R.string.calculate),
                    context.getString(R.string.cancel),
                    listener = this@CogoExtend
                )
            )
        }
    }

    override fun onClick(v: View) {
        // item_btn1 is the Calculate button created in initCogoItems, and every other click falls
        // through to cancel.
        if (v.id == R.id.item_btn1) {
            if (pointName?.text.isNullOrEmpty()) {
                context.toastLong(R.string.please_insert_point_name, Toasty.Type.ERROR)
                return
            }
            if (!Validator.isValidName(pointName?.text ?: "")) {
                context.toastLong(R.string.invalid_chars, Toasty.Type.ERROR)
                return
            }
            if (storageManager.project.checkPointNameIsExist(pointName?.text ?: "")) {
                context.toastShort(R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                return
            }
            if (gp1 == null) {
                context.toastLong(R.string.please_select_point_1, Toasty.Type.ERROR)
                return
            }
            if (gp2 == null) {
                context.toastLong(R.string.please_select_point_2, Toasty.Type.ERROR)
                return
            }
            // When hasDuplicate returns false, the method stops here without a toast of its own.
            if (!hasDuplicate(arrayOf(gp1!!, gp2!!))) {
                return
            }

            // The isDouble check shows the error toast for a bad distance. The elvis return on the
            // next line only guards the conversion itself.
            if (!Validator.isDouble(horizontalDistance?.text)) {
                context.toastLong(R.string.please_fill_all_fields, Toasty.Type.ERROR)
                return
            }
            val distance = horizontalDistance?.text?.toDoubleOrNull() ?: return
            // The local and UTM lengths of the same segment are passed, together with the typed
            // distance, to calculateUtmFromLocal. As a result, extend receives the converted
            // distance rather than the raw input.
            localLength = calculateLocalLength(gp1!!, gp2!!)
            utmLength = calculateUtmLength(gp1!!, gp2!!)
            utmHorizontalDistance =
                calculateUtmFromLocal(distance, localLength!!, utmLength!!)
            with(CogoUtils()) {
                val sp1 = gp1!!

                val sp2 = gp2!!
                // spinner index 0 is "out", index 1 is "in"
                extend(
                    storageManager.project.spatialReference,
                    sp1,
                    sp2,
                    utmHorizontalDistance!!,
                    inOut?.selectedIndex == 0
                ) { point, strId ->
                    setCalculatedCogoPoint(
                        point,
                        pointName?.text ?: "",
                        strId ?: R.string.cogo_result_is_null
                    )
                }
            }

        } else {
            // The Cancel button, or any other view using this listener, closes the dialog without
            // calculating.
            cancel()
        }
    }
}
