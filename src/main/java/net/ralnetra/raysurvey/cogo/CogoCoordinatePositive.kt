/*
 * Builds a COGO dialog that computes a new named point from a first point, a scale-corrected
 * length and an angle, with the azimuth reference taken either from a second point or, with the
 * other toggle option, from no second point at all. `initCogoItems` creates the input items and
 * adds them to the dialog. The point buttons' selection callbacks store the chosen coordinates in
 * `gp1` and `gp2`. The Calculate button reaches `onClick`, which validates the inputs in a fixed
 * order and converts a DMS angle when needed. It then passes everything to
 * `CogoUtils().coordinatePositive`, whose callback hands the result to `setCalculatedCogoPoint`.
 */
package net.ralnetra.raysurvey.cogo

import android.content.Context
import android.text.InputType
import android.view.View
import net.ralnetra.raysurvey.R
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemToggle
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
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
 * The dialog, point list, managers and laser helpers come from `Cogo`. Implementing
 * `View.OnClickListener` lets this instance serve as the listener of the Calculate/Cancel button
 * row.
 */
class CogoCoordinatePositive(
    context: Context, callback: Cogo.OnCogoPointCreated,
    storageManager: StorageManager, measureManager: MeasureManager, isConnectedDevice: Boolean
) :
    Cogo(context, callback, R.string.coordinate_positive, storageManager, measureManager, isConnectedDevice),
    View.OnClickListener{
    private var pointName: ItemTrimmedEditText? = null
    private var length: ItemTrimmedEditText? = null
    private var angleInputType: ItemToggle? = null
    private var angle: ItemTrimmedEditText? = null
    private var angleDirection: ItemToggle? = null
    private var referenceAzimuthDirection: ItemToggle? = null
    /**
     * Kept as a field because the reference toggle's callback enables or disables its first
     * button.
     */
    var point2: ItemButtons? = null

    /**
     * Stays null until a point is picked through the selection dialog. `onClick` also sets `gp2`
     * back to null in north mode, so the second point must be picked again after switching back.
     */
    var gp1: GeoPoint? = null
    var gp2: GeoPoint? = null


    init {
        // Runs once at construction, so every item exists before the dialog is shown.
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp {
            startHelpActivity(context, "help-Coordinate-Positive")
        }
    }


    override fun initCogoItems(
        dialog: CustomDialog,
        context: Context,
        mPointList: Array<Temp>,
        nextPointName: String
    ) {
        pointName =
            ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName)
        // Decimal but unsigned input, so a negative length cannot be typed.
        length = ItemTrimmedEditText(context.getString(R.string.length))
            .setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        length?.let { item ->
            item.bindTag(false)
            item.setImageId(R.drawable.ray_laser)
            // Focusing the field or tapping its laser image hands this item to the base class
            // laser helpers, which target it for a device distance.
            item.setFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setFocusedLaserItem(item)
                }
            }
            item.setImageListener { registerItemForLaser(item) }
        }
        angleInputType = ItemToggle(
            context.getString(R.string.angle_input),
            context.getString(R.string.decimal_degree),
            context.getString(R.string.dms), null, null, false,
            ItemToggle.ToggleButtons.ONE,
            false
        ) { toggleButton: ItemToggle.ToggleButtons ->
            if (toggleButton == ItemToggle.ToggleButtons.TWO) {
                angle?.setActionListener(Utils.newDsmActionListener)
                angle?.title = context.getString(R.string.angle_dms_hint)
                angle?.text = ""
            } else {
                angle?.setActionListener(null)
                angle?.title = context.getString(R.string.angle)
                angle?.text = ""
            }
            dialog.notifyDataSetChanged()
        }


        // Unlike length, the signed flag allows negative angles.
        angle = ItemTrimmedEditText(context.getString(R.string.angle))
            .setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
        angleDirection = ItemToggle(
            context.getString(R.string.angle_direction),
            context.getString(R.string.clockwise),
            context.getString(R.string.counterclockwise),
            null,
            null,
            false, ItemToggle.ToggleButtons.ONE
        )
        referenceAzimuthDirection = ItemToggle(
            context.getString(R.string.reference_azimuth_direction),
            context.getString(R.string.reference_point),
            context.getString(R.string.north),
            null,
            null,
            false, ItemToggle.ToggleButtons.ONE,
            false
        ) { toggle: ItemToggle.ToggleButtons ->
            point2?.setBtn1Enabled(
                toggle == ItemToggle.ToggleButtons.ONE
            )
            dialog.notifyDataSetChanged()
        }

        val point1 = ItemButtons(context.getString(R.string.select_p1), null, null, null).apply {
            setListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context,
                    dataList = mPointList,
                    isConnectedToDevice = isConnectedDevice,
                    measureManager = measureManager
                ) { result: Any? ->
                    updateSelectedPointItem(this, result, GeoPoint(0.0, 0.0)) { gp1 = it }
                }
            }
        }
        point2 = ItemButtons(context.getString(R.string.select_p2), null, null, null).apply {
            setListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context,
                    dataList = mPointList,
                    isConnectedToDevice = isConnectedDevice,
                    measureManager = measureManager
                ) { result: Any? ->
                    updateSelectedPointItem(point2!!, result, GeoPoint(0.0, 0.0)) { gp2 = it }
                }
            }
        }

        dialog.apply {
            // The order of `addItem` calls sets the dialog layout. The last row passes this
            // instance as its click listener, which routes both buttons to `onClick`.
            addItem(Item2Columns(pointName!!, length!!))
            addItem(referenceAzimuthDirection!!)
            addItem(Item2Columns(point1, point2!!))
            addItem(angleInputType!!)
            addItem(angle!!)
            addItem(angleDirection!!)
            addItem(ItemImage(R.drawable.cogo_coordinate_positive))
            addItem(ItemButtons(context.getString(R.string.calculate), context.getString(R.string.cancel), null, this@CogoCoordinatePositive))
        }
    }

    /**
     * `item_btn1` is Calculate, and any other id cancels the dialog. Every failed check shows a
     * toast and returns, so the dialog stays open with its inputs intact.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_btn1 -> {
                if (pointName?.text.isNullOrEmpty()) {
                    toastLong(context, R.string.please_insert_point_name, Toasty.Type.ERROR)
                    return
                }
                if (Validator.isValidName(pointName?.text ?: "")) {
                    // A name that already exists in the project is rejected, so a stored point
                    // cannot be overwritten.
                    if (storageManager.project.checkPointNameIsExist(pointName?.text ?: "")) {
                        toastShort(
                            context,
                            R.string.point_name_exists_change_it,
                            Toasty.Type.WARNING
                        )
                        return
                    }

                } else {
                    toastLong(context, R.string.invalid_chars, Toasty.Type.ERROR)
                    return
                }
                if (gp1 == null) {
                    toastLong(context, R.string.please_select_point_1, Toasty.Type.ERROR)
                    return
                }

                // `gp2` is required only when the reference-point option is selected.
                if (gp2 == null && referenceAzimuthDirection?.selectedItem == ItemToggle.ToggleButtons.ONE) {
                    toastLong(context, R.string.please_select_point_2, Toasty.Type.ERROR)
                    return
                }

                if (!Validator.isDouble(length?.text)) {
                    toastLong(context, R.string.please_fill_all_fields, Toasty.Type.ERROR)
                    return
                }

                // `isDouble` has already passed, so this `return` acts only as a null guard.
                val length_ = length?.text?.toDoubleOrNull() ?: return

                // The combined scale factor at `gp1` uses the UTM zone of the project's spatial
                // reference.
                var scaleFactor1 =
                    Corrections.combinedScaleFactor(
                        gp1!!,
                        MapUtils().getUtmZoneNumberById(storageManager.project.spatialReference)
                    )

                // Without a north reference, average the scale factors of both points
                if (referenceAzimuthDirection?.selectedItem != ItemToggle.ToggleButtons.TWO) {
                    // The factors at both points are averaged whenever the toggle is not on option
                    // TWO. `gp2!!` relies on the earlier check, which requires `gp2` under option
                    // ONE. Example: factors 0.9996 and 0.9998 average to 0.9997.
                    scaleFactor1 = (scaleFactor1 + (Corrections.combinedScaleFactor(
                        gp2!!,
                        MapUtils().getUtmZoneNumberById(
                            storageManager.project.spatialReference
                        )
                    ))) / 2
                }
                // Continuing that example, an entered length of 100 becomes 99.97.
                val lengthIn =
                    length_ * scaleFactor1
                var angle_mid = angle?.text
                // The regex is evaluated in both modes, but its result is used only in DMS mode.
                val isValidDMS =
                    CogoUtils.dms360Regex.matches(angle_mid.toString())
                if (angleInputType?.selectedItem === ItemToggle.ToggleButtons.TWO) {
                    if (!isValidDMS) {
                        toastLong(context, R.string.invalid_dms, Toasty.Type.ERROR)
                        return
                    }
                    // The DMS text is converted by the base class helper, and the result must
                    // still pass the `isDouble` check below.
                    angle_mid = convertInputDms(angle_mid)
                }

                if (!Validator.isDouble(angle_mid)) {
                    toastLong(context, R.string.please_insert_angle, Toasty.Type.ERROR)
                    return
                }

                if (referenceAzimuthDirection?.selectedItem === ItemToggle.ToggleButtons.TWO) {
                    // In north mode, `coordinatePositive` receives a null second point, whatever
                    // was picked earlier.
                    gp2 = null
                }

                // A missing resource id from the callback falls back to `cogo_result_is_null`
                // before `setCalculatedCogoPoint` is called.
                CogoUtils().coordinatePositive(
                    storageManager.project.spatialReference,
                    gp1!!,
                    gp2,
                    lengthIn,
                    angle_mid?.toDoubleOrZero()!!,
                    angleDirection?.selectedItem!!
                ) { point: GeoPoint?, resourceId: Int? ->
                    setCalculatedCogoPoint(
                        point,
                        pointName?.text ?: "",
                        resourceId ?: R.string.cogo_result_is_null
                    )
                }
            }
            else -> cancel()
        }
    }

}
