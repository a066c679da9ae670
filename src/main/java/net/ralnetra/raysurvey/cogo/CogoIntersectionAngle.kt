/*
 * Runs a coordinate-geometry dialog that takes two chosen points, an angle for each and a
 * right/left choice, and passes them to CogoUtils().intersectionAngle. The init block fills the
 * dialog with input items. The selection buttons store the chosen points in gp1 and gp2. The
 * input-type toggles switch each angle field between decimal degrees and DMS. When Calculate is
 * pressed, onClick runs a fixed chain of checks and then sends the callback's point or error to
 * setCalculatedCogoPoint.
 */
package net.ralnetra.raysurvey.cogo

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemToggle
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.Utils

/**
 * The constructor arguments go straight to Cogo. The class is also the click listener for its
 * Calculate/Cancel button row.
 */
class CogoIntersectionAngle(context: Context, callback: OnCogoPointCreated, storageManager: StorageManager, measureManager: MeasureManager, isConnectedDevice: Boolean) :
        Cogo(context, callback, R.string.intersection_angle, storageManager,measureManager,isConnectedDevice), View.OnClickListener {

    /**
     * These item fields are declared above the init block, so their null initializers run before
     * initCogoItems assigns them. If they were moved below init, the assigned items would be reset
     * to null.
     */
    private var pointName: ItemTrimmedEditText? = null
    private var result: ItemToggle? = null
    private var angle1: ItemTrimmedEditText? = null
    private var angle1InputType: ItemToggle? = null
    private var angle2: ItemTrimmedEditText? = null
    private var angle2InputType: ItemToggle? = null
    /**
     * These stay null until a point is picked, and onClick will not compute while either one is
     * null.
     */
    var gp1: GeoPoint? = null
    var gp2: GeoPoint? = null

    init {
        // dialog, mPointList and pointClassName come from the Cogo base class, and pointClassName
        // supplies the suggested name for the new point.
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp {  context.startHelpActivity("help-Intersection-Angle") }
    }

    override fun initCogoItems(dialog: CustomDialog, context: Context, mPointList: Array<Temp>, nextPointName: String) {
        pointName = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName)
        // ONE means in_right and TWO means in_left. The selection is only read in onClick, so the
        // change lambda is empty.
        result = ItemToggle(context.getString(R.string.result), context.getString(R.string.in_right), context.getString(R.string.in_left), selectedItem = ItemToggle.ToggleButtons.ONE) { }
        val point1 = ItemButtons(context.getString(R.string.select_p1), listener = null)
        // gp1 is replaced by a new GeoPoint only once updateSelectedPointItem has filled it, so a
        // non-null gp1 is what onClick takes as point 1 being chosen.
        point1.setListener({ _ -> ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList,isConnectedDevice,measureManager) { gp -> updateSelectedPointItem(point1, gp, GeoPoint(0.0, 0.0)) { gp1 = it } } })
        val point2 = ItemButtons(context.getString(R.string.select_p2), listener = null)
        // This does the same as point 1 but fills gp2.
        point2.setListener({ _ -> ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList,isConnectedDevice,measureManager) { gp -> updateSelectedPointItem(point2, gp, GeoPoint(0.0, 0.0)) { gp2 = it } } })
        // ONE (decimal degrees) is selected at start and TWO switches to DMS. Each switch clears
        // the text so that a value typed in one format is not read in the other.
        // notifyDataSetChanged redraws the changed title.
        angle1InputType = ItemToggle(context.getString(R.string.angle_input1), context.getString(R.string.decimal_degree), context.getString(R.string.dms), selectedItem = ItemToggle.ToggleButtons.ONE) { t ->
            if (t == ItemToggle.ToggleButtons.TWO) {
                angle1?.setActionListener(Utils.newDsmActionListener)
                angle1?.text = ""
                angle1?.title = context.getString(R.string.angle_dms_hint)
            } else {
                angle1?.setActionListener(null)
                angle1?.text = ""
                angle1?.title = context.getString(R.string.angle)
            }
            dialog.notifyDataSetChanged()
        }

        // This mirrors the angle1 toggle for the second angle field.
        angle2InputType = ItemToggle(context.getString(R.string.angle_input2), context.getString(R.string.decimal_degree), context.getString(R.string.dms), selectedItem = ItemToggle.ToggleButtons.ONE) { t ->
            if (t == ItemToggle.ToggleButtons.TWO) {
                angle2?.setActionListener(Utils.newDsmActionListener)
                angle2?.text = ""
                angle2?.title = context.getString(R.string.angle_dms_hint)
            } else {
                angle2?.setActionListener(null)
                angle2?.text = ""
                angle2?.title = context.getString(R.string.angle)
            }
            dialog.notifyDataSetChanged()
        }
        // The angle fields are created after the toggle lambdas that refer to them. This works
        // only because those lambdas read angle1/angle2 when tapped, not when built. The input
        // type allows signed decimal numbers.
        this.angle1 = ItemTrimmedEditText(context.getString(R.string.angle1)).setInputType(EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED)
        this.angle2 = ItemTrimmedEditText(context.getString(R.string.angle2)).setInputType(EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED)
        // The order of these addItem calls sets the order in which the items appear in the dialog.
        dialog.addItem(pointName)
        dialog.addItem(Item2Columns(point1, point2))
        dialog.addItem(angle1InputType)
        dialog.addItem(angle1)
        dialog.addItem(angle2InputType)
        dialog.addItem(angle2)
        dialog.addItem(result)
        dialog.addItem(ItemImage(R.drawable.cogo_intersection_angle))
        // Both buttons share this listener, and onClick tells them apart by view id.
        dialog.addItem(ItemButtons(context.getString(R.string.calculate), context.getString(R.string.cancel), listener = this@CogoIntersectionAngle))
    }

    override fun onClick(v: View) {

        // item_btn1 is Calculate, and any other id falls through to cancel.
        if (v.id == R.id.item_btn1) {
            // The checks run in a fixed order and the first one that fails shows its toast and
            // returns, so only one message appears per press.
            if (pointName?.text.isNullOrEmpty()) {
                context.toastLong(R.string.please_insert_point_name, Toasty.Type.ERROR)
                return
            }
            if (!Validator.isValidName(pointName?.text ?: "")) {
                context.toastLong(R.string.invalid_chars, Toasty.Type.ERROR)
                return
            }
            // A name that already exists in the project gives a warning toast instead of an error,
            // but it still blocks the calculation.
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
            // The calculation goes on only when hasDuplicate returns true for the two points. No
            // toast is shown here on false.
            if (!hasDuplicate(arrayOf(gp1!!, gp2!!)))
                return

            // A null field becomes "0", which passes isDouble but then fails the greater-than-zero
            // check.
            var strAngle1 = angle1?.text ?: "0"
            var strAngle2 = angle2?.text ?: "0"

            // Both regex results are computed every time but only used for a field whose toggle is
            // on DMS. Decimal entries are never tested against dms180Regex.
            val matcheDms  = CogoUtils.dms180Regex.matches(strAngle1)
            val matcheDms2 = CogoUtils.dms180Regex.matches(strAngle2)
            if(angle1InputType?.selectedItem==ItemToggle.ToggleButtons.TWO) {
                if (!matcheDms) {
                    context.toastLong(R.string.invalid_dms, Toasty.Type.ERROR)
                    return
                }
                // The converted DMS text replaces the raw input, so the numeric checks below apply
                // to it as well.
                strAngle1 = convertInputDms (strAngle1)
            }
            if(angle2InputType?.selectedItem==ItemToggle.ToggleButtons.TWO) {
                if (!matcheDms2) {
                    context.toastLong(R.string.invalid_dms, Toasty.Type.ERROR)
                    return
                }
                strAngle2 = convertInputDms (strAngle2)
            }


            if (!Validator.isDouble(strAngle1) || !Validator.isDouble(strAngle2)) {
                context.toastLong(R.string.please_insert_angle, Toasty.Type.ERROR)
                return
            }
            if ((strAngle1.toDoubleOrZero()) <= 0) {
                context.toastLong(R.string.angle1_less_zero, Toasty.Type.ERROR)
                return
            }
            if ((strAngle2.toDoubleOrZero()) <= 0) {
                context.toastLong(R.string.angle2_less_zero, Toasty.Type.ERROR)
                return
            }
            if ((strAngle1.toDoubleOrZero()) >= 180) {
                context.toastLong(R.string.angle1_more_180, Toasty.Type.ERROR)
                return
            }
            if ((strAngle2.toDoubleOrZero()) >= 180) {
                context.toastLong(R.string.angle2_more_180, Toasty.Type.ERROR)
                return
            }
            if ((strAngle1.toDoubleOrZero()) + (strAngle2.toDoubleOrZero()) >= 180.0) {
                context.toastLong(R.string.angles_sum_more_180, Toasty.Type.ERROR)
                return
            }
            // result is set in initCogoItems, so the !! holds. In the callback, error is turned
            // into an Int string resource, and a null error falls back to cogo_result_is_null.
            CogoUtils().intersectionAngle(storageManager.project.spatialReference, gp1!!, gp2!!, strAngle1.toDoubleOrZero(), strAngle2.toDoubleOrZero(), result?.selectedItem!!) { point, error ->
                setCalculatedCogoPoint(point, pointName?.text ?: "", error?.toInt() ?: R.string.cogo_result_is_null)
            }
        } else {
            // This closes the dialog without creating a point.
            cancel()
        }
    }
}
