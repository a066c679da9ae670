/*
 * Builds a COGO dialog for intersecting two lines: the user names a new point, picks P1 and P2 for
 * the first line and Q1 and Q2 for the second, then asks for the calculation. Each select button
 * opens a point-type picker whose result is stored in one of gp1 to gp4 through
 * updateSelectedPointItem. Calculate checks the name and the four picks, runs hasDuplicate on
 * them, then sends them with the project's spatial reference to
 * CogoUtils.doubleTwoLinesIntersection and passes its result to setCalculatedCogoPoint. Any other
 * button cancels the dialog.
 */
package net.ralnetra.raysurvey.cogo

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemImage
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

class CogoIntersectionPoints(
    context: Context,
    callback: OnCogoPointCreated,
    storageManager: StorageManager,
    measureManager: MeasureManager,
    isConnectedDevice: Boolean
) : Cogo(
    context, callback, R.string.cogo_intersection_points, storageManager, measureManager,
    isConnectedDevice
), View.OnClickListener {
    /**
     * gp1 and gp2 come from the P1 and P2 buttons, gp3 and gp4 from Q1 and Q2; each stays null
     * until its picker completes, and onClick will not calculate while any is null.
     */
    var gp1: GeoPoint? = null
    var gp2: GeoPoint? = null
    var gp3: GeoPoint? = null
    var gp4: GeoPoint? = null
    /**
     * Kept as a field because onClick reads the entered name after the dialog is built.
     */
    private var pName: ItemTrimmedEditText? = null

    init {
        // Runs once at construction with the dialog, point list and default name held by Cogo, so
        // the items exist before the dialog is shown.
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp {
            startHelpActivity(
                context,
                "help-cogo-intersection-points"
            )
        }
    }

    override fun initCogoItems(
        dialog: CustomDialog, context: Context,
        mPointList: Array<Temp>, nextPointName: String
    ) {
        // Prefilled with nextPointName; the user may overwrite it, and onClick validates whatever
        // text remains.
        pName = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName)
        val p1 = ItemButtons(context.getString(R.string.select_p1))
        p1.setListener { v: View? ->
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context, mPointList, isConnectedDevice, measureManager
            ) { t: Any? ->
                // A new GeoPoint is assigned on every completed pick, so gp1 is non-null from the
                // first one on and a later pick does not reuse the earlier instance.
                updateSelectedPointItem(p1, t, GeoPoint(0.0, 0.0)) { gp1 = it }
            }
        }
        // Same picker flow as P1; only the target field differs, here gp2, then gp3 and gp4 for Q1
        // and Q2.
        val p2 = ItemButtons(context.getString(R.string.select_p2))
        p2.setListener { v: View? ->
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context, mPointList, isConnectedDevice, measureManager
            ) { t: Any? ->
                updateSelectedPointItem(p2, t, GeoPoint(0.0, 0.0)) { gp2 = it }
            }
        }
        val q1 = ItemButtons(context.getString(R.string.select_q1))
        q1.setListener { v: View? ->
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context, mPointList, isConnectedDevice, measureManager
            ) { t: Any? ->
                updateSelectedPointItem(q1, t, GeoPoint(0.0, 0.0)) { gp3 = it }
            }
        }
        val q2 = ItemButtons(context.getString(R.string.select_q2))
        q2.setListener { v: View? ->
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context, mPointList, isConnectedDevice, measureManager
            ) { t: Any? ->
                updateSelectedPointItem(q2, t, GeoPoint(0.0, 0.0)) { gp4 = it }
            }
        }
        // The order of addItem calls sets the layout: name, the P row, the Q row, the diagram,
        // then the action buttons.
        dialog.addItem(pName!!)
        dialog.addItem(Item2Columns(p1, p2))
        dialog.addItem(Item2Columns(q1, q2))
        dialog.addItem(ItemImage(R.drawable.cogo_intersection_points_image))
        // This class is the click listener for both buttons, so onClick tells them apart by view
        // id.
        dialog.addItem(
            ItemButtons(
                context.getString(R.string.calculate),
                context.getString(R.string.cancel),
                null,
                this
            )
        )
    }

    override fun onClick(v: View) {
        if (v.id == R.id.item_btn1) {
            // Checks run in a fixed order (empty name, invalid characters, existing name, then
            // points 1 to 4), and each failure shows one toast and returns, so only the first
            // problem is reported.
            if (pName?.text.isNullOrEmpty()) {
                toastLong(context, R.string.please_insert_point_name, Toasty.Type.ERROR)
                return
            }
            if (!Validator.isValidName(pName?.text ?: "")) {
                toastLong(context, R.string.invalid_chars, Toasty.Type.ERROR)
                return
            } else if (storageManager.project.checkPointNameIsExist(pName?.text ?: "")) {
                toastShort(context, R.string.point_name_exists_change_it, Toasty.Type.WARNING)
                return
            }
            gp1 ?: run {
                toastLong(context, R.string.please_select_point_1, Toasty.Type.ERROR)
                return
            }
            gp2 ?: run {
                toastLong(context, R.string.please_select_point_2, Toasty.Type.ERROR)
                return
            }
            gp3 ?: run {
                toastLong(context, R.string.please_select_point_3, Toasty.Type.ERROR)
                return
            }
            gp4 ?: run {
                toastLong(context, R.string.please_select_point_4, Toasty.Type.ERROR)
                return
            }
            // The four !! cannot fail here because each null case already returned above; the
            // calculation goes on only when hasDuplicate returns true.
            if (!hasDuplicate(arrayOf(gp1!!, gp2!!, gp3!!, gp4!!))) return
            val cu = CogoUtils()
            val spatialReference = storageManager.project.spatialReference
            cu.doubleTwoLinesIntersection(
                spatialReference, gp1!!, gp2!!, gp3!!, gp4!!
            ) { resultPoint: GeoPoint?, warningMessage: Int? ->
                setCalculatedCogoPoint(
                    resultPoint, pName?.text ?: "",
                    warningMessage ?: R.string.cogo_result_is_null
                )
            }
        } else {
            // Reached for every click whose id is not item_btn1, such as the cancel button.
            cancel()
        }
    }
}
