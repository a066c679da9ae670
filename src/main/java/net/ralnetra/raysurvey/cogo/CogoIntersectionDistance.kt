/*
 * Builds a dialog that makes a new named point from two chosen points and a radius from each,
 * passing them to CogoUtils.doubleDistanceIntersection. The two select buttons fill gp1 and gp2
 * through the point-selection dialog. The radius fields can be typed or filled through the laser
 * hooks in Cogo. On Calculate, onClick runs its checks in order, converts both radii with
 * calculateUtmFromLocal using the local and UTM lengths of the p1–p2 line, and saves the
 * callback's result through setCalculatedCogoPoint.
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

class CogoIntersectionDistance(context: Context, callback: OnCogoPointCreated, storageManager: StorageManager,
                               measureManager: MeasureManager,
                               isConnectedDevice: Boolean)
    : Cogo(context, callback, net.ralnetra.raysurvey.R.string.cogo_intersection_distance,
        storageManager, measureManager, isConnectedDevice), View.OnClickListener {
    /**
     * Each stays null until its select button's callback sets it, and onClick will not calculate
     * while either is null.
     */
    internal var gp1: GeoPoint? = null
    internal var gp2: GeoPoint? = null
    /**
     * These hold the values from the latest Calculate and are overwritten on every run.
     */
    private var localLength: Double? = null
    private var utmLength: Double? = null
    private var utmRadius1: Double? = null
    private var utmRadius2: Double? = null

    /**
     * These fields are assigned in initCogoItems, which init calls, so the non-null assertions
     * below hold once construction ends.
     */
    private var pointName: ItemTrimmedEditText? = null
    private var rightLeft: ItemSpinner? = null
    private var radius1: ItemTrimmedEditText? = null
    private var radius2: ItemTrimmedEditText? = null

    init {
        // The arguments here are dialog, mPointList and pointClassName, which come from the Cogo
        // base constructor. That constructor has already run when this block starts.
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp { startHelpActivity(context, "help-cogo-intersection-distance") }
    }

    override fun initCogoItems(dialog: CustomDialog, context: Context, mPointList: Array<Temp>, nextPointName: String) {
        pointName = ItemTrimmedEditText(context.getString(net.ralnetra.raysurvey.R.string.point_name), nextPointName)
        val p1 = ItemButtons(context.getString(net.ralnetra.raysurvey.R.string.select_p1), null, null, null)
        val p2 = ItemButtons(context.getString(net.ralnetra.raysurvey.R.string.select_p2), null, null, null)
        radius1 = ItemTrimmedEditText(context.getString(net.ralnetra.raysurvey.R.string.radius1), "")
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // When the field gains focus it becomes the focused laser item. Tapping its laser image
        // registers it with registerItemForLaser, which is how a measured distance can fill the
        // radius instead of typing.
        radius1?.apply {
            bindTag(false)
            setImageId(net.ralnetra.raysurvey.R.drawable.ray_laser)
            setFocusChangeListener { _, hasFocus -> if (hasFocus) setFocusedLaserItem(this) }
            setImageListener {
                registerItemForLaser(this)
            }
        }
        radius2 = ItemTrimmedEditText(context.getString(net.ralnetra.raysurvey.R.string.radius2), "")
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Wired the same way as radius1, so either radius can come from the laser.
        radius2?.apply {
            bindTag(false)
            setImageId(net.ralnetra.raysurvey.R.drawable.ray_laser)
            setFocusChangeListener { _, hasFocus -> if (hasFocus) setFocusedLaserItem(this) }
            setImageListener {
                registerItemForLaser(this)
            }
        }
        // Entry order matters: index 0 (in_right) is sent to the intersection as true, and any
        // other choice is sent as false.
        rightLeft = ItemSpinner(context.getString(net.ralnetra.raysurvey.R.string.result), arrayOf(context.getString(net.ralnetra.raysurvey.R.string.in_right), context.getString(net.ralnetra.raysurvey.R.string.in_left)))
        dialog.addItem(Item2Columns(pointName!!, rightLeft!!))
        p1.setListener {
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList, isConnectedDevice, measureManager) {
                // gp1 becomes non-null only once updateSelectedPointItem has filled it from the
                // chosen point.
                updateSelectedPointItem(p1, it, GeoPoint(0.0, 0.0)) { gp1 = it }
            }
        }
        dialog.addItem(Item2Columns(p1, p2))
        dialog.addItem(Item2Columns(radius1!!, radius2!!))
        dialog.addItem(ItemImage(net.ralnetra.raysurvey.R.drawable.cogo_intersection_distance_image))
        // This class is the listener for the button row, so onClick tells Calculate from the other
        // button by view id.
        dialog.addItem(ItemButtons(context.getString(net.ralnetra.raysurvey.R.string.calculate), context.getString(net.ralnetra.raysurvey.R.string.cancel), null, this))
        p2.setListener {
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList, isConnectedDevice, measureManager) {
                // Works like the p1 selection, but writes gp2.
                updateSelectedPointItem(p2, it, GeoPoint(0.0, 0.0)) { gp2 = it }
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == net.ralnetra.raysurvey.R.id.item_btn1) {
            // The checks run in this order, and the first one that fails shows its toast and ends
            // the click without calculating.
            if (pointName?.text.isNullOrEmpty()) {
                context.toastLong(R.string.please_insert_point_name, Toasty.Type.ERROR)
            } else if (!Validator.isValidName(pointName?.text ?: "")) {
                context.toastLong(R.string.invalid_chars, Toasty.Type.ERROR)
            } else if (storageManager.project.checkPointNameIsExist(pointName?.text
                            ?: "")) {
                context.toastShort(R.string.point_name_exists_change_it, Toasty.Type.WARNING)
            } else if (gp1 == null) {
                context.toastLong(R.string.please_select_point_1, Toasty.Type.ERROR)
            } else if (gp2 == null) {
                context.toastLong(R.string.please_select_point_2, Toasty.Type.ERROR)
            } else if (hasDuplicate(arrayOf(gp1!!, gp2!!))) {
                if (!Validator.isDouble(radius1?.text) || !Validator.isDouble(radius2?.text)) {
                    context.toastLong(R.string.please_fill_all_fields, Toasty.Type.ERROR)
                } else {
                    // If parsing yields null after Validator.isDouble accepted the text, the click
                    // ends here with no toast.
                    val nRadius1 = radius1?.text?.toDoubleOrNull() ?: return
                    val nRadius2 = radius2?.text?.toDoubleOrNull() ?: return
                    localLength = calculateLocalLength(gp1!!, gp2!!)
                    utmLength = calculateUtmLength(gp1!!, gp2!!)
                    // Both radii go through calculateUtmFromLocal with the same pair of baseline
                    // lengths before they reach the intersection call.
                    utmRadius1 = calculateUtmFromLocal(nRadius1, localLength!!, utmLength!!)
                    utmRadius2 = calculateUtmFromLocal(nRadius2, localLength!!, utmLength!!)
                    CogoUtils().doubleDistanceIntersection(
                            storageManager.project.spatialReference, gp1!!, gp2!!,
                            utmRadius1!!, utmRadius2!!,
                            rightLeft?.selectedIndex == 0) { result, statusMessage ->
                        setCalculatedCogoPoint(result, pointName?.text
                                ?: "", statusMessage ?: R.string.cogo_result_is_null)
                    }
                }
            }
        } else
            cancel()
    }
}
