/*
 * Builds a COGO dialog that creates a new point from two selected points, a horizontal distance
 * and an offset to the right or left. initCogoItems builds the form, and the point pickers store
 * their results in gp1 and gp2. onClick checks the point name, that both points are selected, the
 * shared input rules and the two numbers. It then calls CogoUtils().offset in the project's
 * spatial reference and passes the result to setCalculatedCogoPoint.
 */
package net.ralnetra.raysurvey.utils.cogo

import android.content.Context
import android.text.InputType
import android.view.View

import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemSpinner
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.ItemTrimmedEditText

/**
 * Implements View.OnClickListener because the Calculate/Cancel button row is given this instance
 * as its listener.
 */
class CogoOffset(
    context: Context, callback: Cogo.OnCogoPointCreated,
    storageManager: StorageManager
) : Cogo(context, callback, R.string.cogo_offset, storageManager), View.OnClickListener {
    /**
     * Form items stay null until initCogoItems assigns them, which happens in init.
     */
    private var pointName: ItemTrimmedEditText? = null
    private var horizontalDistance: ItemEditText? = null
    private var offset: ItemEditText? = null
    private var rightLeft: ItemSpinner? = null

    /**
     * Each stays null until its picker returns a point, and onClick will not calculate while
     * either is null.
     */
    private var gp1: GeoPoint? = null
    private var gp2: GeoPoint? = null

    init {
        // Overridable call from the constructor. It works because the fields above are declared
        // first, so their null initializers run before this assigns the items, not after.
        @Suppress("LeakingThis")
        initCogoItems(dialog, context, mPointList, pointClassName)

        dialog.setOnRequestHelp { context.startHelpActivity("help-cogo-offset") }
    }

    override fun initCogoItems(
        dialog: CustomDialog, context: Context,
        mPointList: Array<Temp>, nextPointName: String
    ) {
        pointName =
            ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName, dialog.adapter)

        val p1 = ItemButtons(context.getString(R.string.select_p1), null)
        p1.setListener(
            View.OnClickListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context, mPointList
                ) { geoPoint ->
                    updateSelectedPointItem(p1, geoPoint, GeoPoint(0.0, 0.0)) { gp1 = it }
                }
            })

        val p2 = ItemButtons(context.getString(R.string.select_p2), null)
        p2.setListener(
            View.OnClickListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                    context, mPointList
                ) { geoPoint ->
                    updateSelectedPointItem(p2, geoPoint, GeoPoint(0.0, 0.0)) { gp2 = it }
                }
            })

        // Decimal numeric input. Focusing the field calls setFocusedLaserItem, and tapping its
        // image calls registerItemForLaser, both taking this item.
        horizontalDistance = ItemTrimmedEditText(context.getString(R.string.horizontal_distance), dialog.adapter)
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        horizontalDistance?.bindTag(false)
        horizontalDistance?.setImageId(R.drawable.ray_laser)
        horizontalDistance?.setFocusChangeListener { _, hasFocus ->
            if (hasFocus) setFocusedLaserItem(
                horizontalDistance!!
            )
        }
        horizontalDistance?.setImageListener(View.OnClickListener {
            registerItemForLaser(
                horizontalDistance!!
            )
        })

        // Same numeric input and laser wiring as the horizontal distance field.
        offset = ItemTrimmedEditText(context.getString(R.string.offset), dialog.adapter)
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        offset?.bindTag(false)
        offset?.setImageId(R.drawable.ray_laser)
        offset?.setFocusChangeListener { _, hasFocus ->
            if (hasFocus) setFocusedLaserItem(
                offset!!
            )
        }
        offset?.setImageListener(View.OnClickListener {
            registerItemForLaser(
                offset!!
            )
        })

        // Index 0 is right and index 1 is left, and onClick passes selectedIndex == 0 as the
        // right-side flag.
        rightLeft = ItemSpinner(
            context.getString(R.string.result),
            arrayOf(context.getString(R.string.in_right), context.getString(R.string.in_left))
        )

        // Rows are added top to bottom: name and side, then the two point pickers, then distance
        // and offset, then the diagram and buttons.
        dialog.addItem(Item2Columns(pointName, rightLeft))
        dialog.addItem(Item2Columns(p1, p2))
        dialog.addItem(Item2Columns(horizontalDistance, offset))

        dialog.addItem(ItemImage(R.drawable.cogo_offset_image))

        dialog.addItem(
            ItemButtons(
                context.getString(R.string.calculate),
                context.getString(R.string.cancel),
                this
            )
        )
    }


    override fun onClick(v: View) {
        // Only the first button (Calculate) runs the calculation, and any other id falls through
        // to cancel().
        if (v.id == R.id.item_btn1) {
            if (pointName?.text.isNullOrEmpty()) {
                context.toastLong(R.string.please_insert_point_name, Toasty.Type.INFO)
                return
            }
            // Rejects a name already used in the project, so the new point cannot duplicate an
            // existing one.
            if (storageManager.project.checkPointNameIsExist(pointName?.text ?: "")) {
                context.toastShort(R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                return
            }
            if (gp1 == null) {
                context.toastLong(R.string.please_select_point_1, Toasty.Type.WARNING)
                return
            } else if (gp2 == null) {
                context.toastLong(R.string.please_select_point_2, Toasty.Type.WARNING)
                return
            }

            // Both points are non-null here because of the checks above, and checkInput returning
            // false stops the calculation.
            val points = arrayOf(gp1!!, gp2!!)
            if (!checkInput(points)) {
                return
            }

            // Both texts must pass Validator.isDouble, so an empty or non-numeric field shows the
            // fill-all-fields warning.
            if (Validator.isDouble(horizontalDistance?.text) && Validator.isDouble(offset?.text)) {
                val hd = horizontalDistance?.text?.toDoubleOrNull() ?: 0.0
                val o = offset?.text?.toDoubleOrNull() ?: 0.0

                // For example, distance 10, offset 2 and "right" selected call offset(..., 10.0,
                // 2.0, true) with gp1 and gp2 in that order.
                val gp = CogoUtils().offset(
                    storageManager.project.spatialReference, gp1!!, gp2!!, hd, o,
                    rightLeft?.selectedIndex == 0
                )

                // Hands the computed point and trimmed name to the base class to finish creating
                // the point.
                setCalculatedCogoPoint(gp, pointName?.text ?: "")
            } else {
                context.toastLong(R.string.please_fill_all_fields, Toasty.Type.WARNING)
            }
        } else {
            cancel()
        }
    }

}
