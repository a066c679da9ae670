/*
 * Computes a new point from two picked points, a horizontal distance and an out/in choice, using a
 * dialog. The base Cogo constructor supplies the dialog, the point list and the next point name,
 * and initCogoItems fills the dialog from them. Selection callbacks store the picked points in gp1
 * and gp2. onClick checks the inputs in a fixed order, then passes them to CogoUtils().extend and
 * hands the result to setCalculatedCogoPoint.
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

class CogoExtend(
    context: Context, callback: Cogo.OnCogoPointCreated,
    storageManager: StorageManager
) : Cogo(context, callback, R.string.cogo_extend, storageManager), View.OnClickListener {
    private var pointName: ItemTrimmedEditText? = null
    private var horizontalDistance: ItemEditText? = null
    private var inOut: ItemSpinner? = null
    /**
     * Both stay null until a point is picked, and onClick refuses to calculate while either is
     * null.
     */
    internal var gp1: GeoPoint? = null
    internal var gp2: GeoPoint? = null

    init {
        // Kotlin runs the superclass constructor before this init block, so dialog, mPointList and
        // pointClassName are already set here.
        initCogoItems(dialog, context, mPointList, pointClassName)

        dialog.setOnRequestHelp { context.startHelpActivity("help-cogo-extend") }
    }

    override fun initCogoItems(
        dialog: CustomDialog, context: Context,
        mPointList: Array<Cogo.Temp>, nextPointName: String
    ) {
        pointName = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName, dialog.adapter)
        val buttons = ItemButtons(context.getString(R.string.select_p1), null).apply {
            setListener(View.OnClickListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) {
                    // The callback stores the point that updateSelectedPointItem reports into gp1,
                    // which onClick reads later; the second button does the same for gp2.
                    updateSelectedPointItem(this, it, GeoPoint(0.0, 0.0)) { gp1 = it }
                }
            })
        }
        val buttons1 = ItemButtons(context.getString(R.string.select_p2), null).apply {
            setListener(View.OnClickListener {
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) {
                    updateSelectedPointItem(this, it, GeoPoint(0.0, 0.0)) { gp2 = it }
                }
            })
        }

        // The trailing ?.apply configures the field only when setInputType returns non-null, and
        // that returned item is what horizontalDistance holds.
        horizontalDistance = ItemTrimmedEditText(
            context.getString(R.string.horizontal_distance),
            dialog.adapter
        ).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)?.apply {
            bindTag(false)
            setImageId(R.drawable.ray_laser)
            setFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Focusing the field marks it as the target for laser input, and tapping its
                    // image registers it the same way.
                    setFocusedLaserItem(this)
                }
            })
            setImageListener(View.OnClickListener {
                registerItemForLaser(this)
            })
        }

        // The order of the entries matters: onClick treats index 0 ("out") as true and any other
        // index as false.
        inOut = ItemSpinner(
            context.getString(R.string.result), arrayOf(
                context.getString(R.string.out),
                context.getString(R.string.`in`)
            )
        )

        dialog.apply {
            addItem(Item2Columns(pointName, horizontalDistance))
            addItem(Item2Columns(buttons, buttons1))
            addItem(inOut)
            addItem(ItemImage(R.drawable.cogo_extend_image))
            addItem(
                ItemButtons(
                    context.getString(R.string.calculate),
                    context.getString(R.string.cancel),
                    this@CogoExtend
                )
            )
        }
    }

    override fun onClick(v: View) {
        // item_btn1 is the calculate button, and any other click on this listener cancels the
        // dialog.
        if (v.id == R.id.item_btn1) {
            if (pointName?.text.isNullOrEmpty()) {
                context.toastLong(R.string.please_insert_point_name, Toasty.Type.INFO)
                return
            }
            // The name is checked against the project before any point is checked, so a duplicate
            // name is reported first.
            if (storageManager.project.checkPointNameIsExist(pointName?.text
                    ?: "")) {
                context.toastShort(R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                return
            }
            if (gp1 == null) {
                context.toastLong(R.string.please_select_point_1, Toasty.Type.WARNING)
                return
            }
            if (gp2 == null) {
                context.toastLong(R.string.please_select_point_2, Toasty.Type.WARNING)
                return
            }
            // If checkInput rejects the two points, calculation stops here with no toast from this
            // method.
            if (!checkInput(arrayOf(gp1!!, gp2!!))) return
            if (!Validator.isDouble(horizontalDistance?.text)) {
                context.toastLong(R.string.please_fill_all_fields, Toasty.Type.WARNING)
                return
            }

            val hd = (horizontalDistance?.text ?: "").toDoubleOrNull() ?: 0.0

            // The last argument is true for "out". For example, selecting "in" (index 1) passes
            // false.
            val projectedPoint = CogoUtils().extend(
                storageManager.project.spatialReference, gp1!!, gp2!!,
                hd, inOut?.selectedIndex == 0
            )

            // The computed point is saved under the name that the user typed.
            setCalculatedCogoPoint(projectedPoint, pointName?.text ?: "")
        } else
            cancel()
    }
}
