/*
 * Builds a dialog in which the user names a new point and picks four existing points, then
 * computes a point from them with doubleTowLinesIntersection and hands it to the base class.
 * initCogoItems fills the dialog's rows. Each of the four selection buttons stores its pick into
 * one of gp1 to gp4 through updateSelectedPointItem. onClick on the calculate button checks the
 * name, its uniqueness and then each of the four points in turn, stopping with a toast at the
 * first failure. Any other click cancels.
 */
package net.ralnetra.raysurvey.utils.cogo

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemImage
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.ItemTrimmedEditText

class CogoIntersectionPoints(context: Context, callback: Cogo.OnCogoPointCreated, storageManager: StorageManager) :
        Cogo(context, callback, R.string.cogo_intersection_points, storageManager),
        View.OnClickListener {

    /**
     * Set by initCogoItems. Nullable, so reads in onClick fall back with ?. and ?: "".
     */
    private var pointName: ItemTrimmedEditText? = null

    /**
     * Stays null until a point is picked with the first selection button. onClick refuses to
     * calculate while this or any of gp2 to gp4 is null.
     */
    @JvmField
    var gp1: GeoPoint? = null
    @JvmField
    var gp2: GeoPoint? = null
    @JvmField
    var gp3: GeoPoint? = null
    @JvmField
    var gp4: GeoPoint? = null

    init {
        // The fields above are declared before this block, so their null initializers run first.
        // Moving pointName below it would reset the value that initCogoItems assigns here.
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp { context.startHelpActivity("help-cogo-intersection-points") }
    }

    override fun initCogoItems(dialog: CustomDialog, context: Context,
                               mPointList: Array<Temp>, nextPointName: String) {
        pointName = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName, dialog.adapter)
        val iSelectPoint1 = ItemButtons(context.getString(R.string.select_p1), null).also {
            // The outer it is this ItemButtons row. updateSelectedPointItem receives that row, the
            // chosen object, a new GeoPoint(0.0, 0.0), and a setter whose it is the resulting
            // GeoPoint, stored into gp1.
            it.listener = View.OnClickListener { _ ->
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) { point: Any ->
                    updateSelectedPointItem(it, point, GeoPoint(0.0, 0.0)) { gp1 = it }
                }
            }
        }
        val iSelectPoint2 = ItemButtons(context.getString(R.string.select_p2), null).also {
            it.listener = View.OnClickListener { _ ->
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) { point: Any ->
                    updateSelectedPointItem(it, point, GeoPoint(0.0, 0.0)) { gp2 = it }
                }
            }
        }
        val iSelectPoint3 = ItemButtons(context.getString(R.string.select_q1), null).also {
            it.listener = View.OnClickListener { _ ->
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) { point: Any ->
                    updateSelectedPointItem(it, point, GeoPoint(0.0, 0.0)) { gp3 = it }
                }
            }
        }
        val iSelectPoint4 = ItemButtons(context.getString(R.string.select_q2), null).also {
            it.listener = View.OnClickListener { _ ->
                ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) { point: Any ->
                    updateSelectedPointItem(it, point, GeoPoint(0.0, 0.0)) { gp4 = it }
                }
            }
        }

        // The first string labels the calculate button and the second labels the cancel button.
        // This order matters because onClick only treats item_btn1 as calculate.
        val buttons = context.getString(R.string.calculate) to context.getString(R.string.cancel)

        dialog.addItem(pointName)
        dialog.addItem(Item2Columns(iSelectPoint1, iSelectPoint2))
        dialog.addItem(Item2Columns(iSelectPoint3, iSelectPoint4))
        dialog.addItem(ItemImage(R.drawable.cogo_intersection_points_image))
        // Passing this makes onClick the listener for both buttons.
        dialog.addItem(ItemButtons(buttons.first, buttons.second, this))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_btn1 -> {

                // isNullOrEmpty also covers a null pointName, so nothing later needs to handle a
                // missing field.
                if (pointName?.text.isNullOrEmpty()) {
                    context.toastLong(R.string.please_insert_point_name, Toasty.Type.INFO)
                    return
                }

                //check if point name is exist
                if (storageManager.project.checkPointNameIsExist(pointName?.text ?: "")) {
                    // Returning here keeps the chosen points, so the user can rename the point and
                    // press calculate again.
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

                if (gp3 == null) {
                    context.toastLong(R.string.please_select_point_3, Toasty.Type.WARNING)
                    return
                }

                if (gp4 == null) {
                    context.toastLong(R.string.please_select_point_4, Toasty.Type.WARNING)
                    return
                }

                // Each !! follows its own null check above.
                val gpList = listOf(gp1!!, gp2!!, gp3!!, gp4!!)

                // checkInput receives the points in the order gp1, gp2, gp3, gp4. A false result
                // ends the click without a result point.
                if (!checkInput(gpList.toTypedArray())) return

                //show results
                val cogoUtils = CogoUtils()
                // The points are passed as gp1, gp2, gp3, gp4 together with the project's spatial
                // reference. Swapping them between the two pairs changes which points are grouped
                // together.
                val centerPoint = cogoUtils.doubleTowLinesIntersection(storageManager.project.spatialReference,
                        gp1!!, gp2!!, gp3!!, gp4!!)
                // The empty-string fallback cannot be reached, since an empty name already
                // returned above.
                setCalculatedCogoPoint(centerPoint, pointName?.text ?: "")
            }
            else -> {
                // Any click other than item_btn1 reaches this branch, including the cancel button.
                cancel()
            }
        }
    }

}
