/*
 * Builds and runs a COGO offset dialog, in which the user names a new point, picks a start and an
 * end point, types a horizontal distance and an offset, and chooses right or left. initCogoItems
 * is called once from init and creates the input items, then lays them out in the dialog. The two
 * point pickers store their choices in startPoint and endPoint. Pressing calculate runs onClick,
 * which validates the inputs, scales both distances using the line's local and UTM lengths, and
 * passes them to CogoUtils.offset, whose result goes to setCalculatedCogoPoint.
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
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toDoubleOrZero
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper

/**
 * A Cogo dialog that also acts as the click listener for its own calculate and cancel buttons.
 */
class CogoOffset(context: Context,
                 callback: Cogo.OnCogoPointCreated,
                 storageManager: StorageManager,
                 measureManager: MeasureManager,
                 isConnectedDevice: Boolean) :
    Cogo(context, callback, R.string.cogo_offset, storageManager, measureManager, isConnectedDevice),
    View.OnClickListener {

    /**
     * These items are nullable because initCogoItems creates them rather than the declarations,
     * and the !! uses below rely on init having run it.
     */
    private var pointName: ItemTrimmedEditText? = null
    private var horizontalDistance: ItemTrimmedEditText? = null
    private var offset: ItemTrimmedEditText? = null
    private var rightLeft: ItemSpinner? = null
    /**
     * Set only by the point pickers, and null until a point is chosen, which onClick checks before
     * calculating.
     */
    private var startPoint: GeoPoint? = null
    private var endPoint: GeoPoint? = null
    /**
     * Hold the results of the latest calculate press, and each press overwrites them.
     */
    private var localLength: Double? = null
    private var utmLength: Double? = null
    private var utmHorizontalDistance: Double? = null
    private var utmOffset: Double? = null

    /**
     * Builds the dialog items at construction, so every item field is non-null once the
     * constructor finishes.
     */
    init {
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp {
            context.startHelpActivity("help-cogo-offset")
        }
    }

    override fun initCogoItems(dialog: CustomDialog, context: Context, mPointList: Array<Temp>,
                               nextPointName: String) {

        pointName = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName)

        // Each picker opens the point-type selection, which may use the connected device, and
        // writes the chosen point into its field through the setter lambda.
        val buttonSelectStart = ItemButtons(context.getString(R.string.select_p1), null, null, null)
        buttonSelectStart.setListener {
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { selected ->
                updateSelectedPointItem(buttonSelectStart, selected, GeoPoint(0.0, 0.0)) { startPoint = it }
            }
        }

        val buttonSelectEnd = ItemButtons(context.getString(R.string.select_p2), null, null, null)
        buttonSelectEnd.setListener {
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { selected ->
                updateSelectedPointItem(buttonSelectEnd, selected, GeoPoint(0.0, 0.0)) { endPoint = it }
            }
        }

        // Accepts decimal numbers only, and the laser icon lets a device measurement fill the
        // field.
        horizontalDistance = ItemTrimmedEditText(context.getString(R.string.horizontal_distance))
        horizontalDistance!!.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        horizontalDistance!!.bindTag(false)
        horizontalDistance!!.setImageId(R.drawable.ray_laser)
        // Focusing the field marks it as the target for laser readings, and tapping its icon
        // registers it for a measurement.
        horizontalDistance!!.setFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setFocusedLaserItem(horizontalDistance!!)
            }
        }
        horizontalDistance!!.setImageListener { _ ->
            registerItemForLaser(horizontalDistance!!)
        }

        // Set up the same way as horizontalDistance, with its own laser hooks.
        offset = ItemTrimmedEditText(context.getString(R.string.offset))
        offset!!.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        offset!!.bindTag(false)
        offset!!.setImageId(R.drawable.ray_laser)
        offset!!.setFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setFocusedLaserItem(offset!!)
            }
        }
        offset!!.setImageListener { _ ->
            registerItemForLaser(offset!!)
        }

        // Entry order matters because index 0 is right, which onClick reads as isRight.
        rightLeft = ItemSpinner(
            context.getString(R.string.result),
            arrayOf(context.getString(R.string.in_right), context.getString(R.string.in_left))
        )

        dialog.addItem(Item2Columns(pointName!!, rightLeft!!))
        dialog.addItem(Item2Columns(buttonSelectStart, buttonSelectEnd))
        dialog.addItem(Item2Columns(horizontalDistance!!, offset!!))
        dialog.addItem(ItemImage(R.drawable.cogo_offset_image))
        // Passing this as the listener routes both buttons to onClick, where item_btn1 is
        // calculate.
        dialog.addItem(ItemButtons(context.getString(R.string.calculate), context.getString(R.string.cancel), null, this))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The checks run in order and stop at the first failure with a toast: empty name,
            // invalid characters, existing name, missing start, missing end, then non-numeric
            // distances.
            R.id.item_btn1 -> {
                if (pointName?.text.isNullOrEmpty()) {
                    context.toastLong(R.string.please_insert_point_name, Toasty.Type.ERROR)
                } else if (Validator.isValidName(pointName?.text ?: "")) {
                    if (storageManager.project.checkPointNameIsExist(pointName?.text ?: "")) {
                        context.toastShort(R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                    } else if (startPoint == null) {
                        context.toastLong(R.string.please_select_point_1, Toasty.Type.ERROR)
                    } else if (endPoint == null) {
                        context.toastLong(R.string.please_select_point_2, Toasty.Type.ERROR)
                    } else if (hasDuplicate(arrayOf(startPoint!!, endPoint!!))) {
                        if (Validator.isDouble(horizontalDistance?.text) && Validator.isDouble(offset?.text)) {
                            // The ?: return exits silently only when the text itself is null.
                            val horDistance = horizontalDistance?.text?.toDoubleOrZero() ?: return
                            val offsetVal = offset?.text?.toDoubleOrZero() ?: return
                            // These are the lengths of the start-to-end line in local and UTM
                            // terms, and together they set the conversion for the typed distances.
                            localLength = calculateLocalLength(startPoint!!, endPoint!!)
                            utmLength = calculateUtmLength(startPoint!!, endPoint!!)
                            // Scale the entered local distances to UTM distances
                            utmHorizontalDistance = calculateUtmFromLocal(horDistance, localLength!!, utmLength!!)
                            utmOffset = calculateUtmFromLocal(offsetVal, localLength!!, utmLength!!)
                            val cogoUtils = CogoUtils()
                            // A missing spinner counts as left, and only index 0 selects right.
                            val isRight =  rightLeft!=null && rightLeft!!.selectedIndex == 0
                            // The project's spatial reference is passed along. The callback
                            // receives either a point or an error id, and a null error id is
                            // replaced with the generic null-result message.
                            cogoUtils.offset(
                                    storageManager.project.getSpatialReference(),
                                startPoint!!, endPoint!!, utmHorizontalDistance!!, utmOffset!!, isRight)
                            { cogoPoint, errorId ->
                                setCalculatedCogoPoint(cogoPoint, pointName?.text?: "", errorId?:R.string.cogo_result_is_null)
                            }
                        } else {
                            context.toastLong(R.string.please_fill_all_fields, Toasty.Type.ERROR)
                        }
                    }
                } else {
                    context.toastLong(R.string.invalid_chars, Toasty.Type.ERROR)
                }
            }
            else -> {
                // Any click whose id is not item_btn1, including the cancel button, cancels the
                // dialog.
                cancel()
            }
        }
    }
}
