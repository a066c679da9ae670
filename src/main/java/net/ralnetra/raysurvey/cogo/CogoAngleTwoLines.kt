/*
 * Builds a COGO dialog where the user picks a vertex O and two points P1 and P2, then shows the
 * angle between the lines and its complement, each in decimal degrees and in
 * degrees-minutes-seconds. The constructor fills the dialog through initCogoItems, and each select
 * button opens a point picker that stores its result in gpO, gp1 or gp2. When the view with id
 * item_btn1 is clicked, onClick checks that all three points are set and runs a duplicate check.
 * It then hands the points to CogoUtils.twoLinesAngle, whose failure callback blanks the result
 * rows and whose success callback fills them. Any other click cancels the dialog.
 */
package net.ralnetra.raysurvey.cogo

import android.content.Context
import android.view.View
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemImage
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong

class CogoAngleTwoLines(
    context: Context,
    callback: Cogo.OnCogoPointCreated,
    storageManager: StorageManager,
    measureManager: MeasureManager,
    isConnectedDevice: Boolean,
) : Cogo(context, callback, R.string.angle_between_two_lines, storageManager, measureManager, isConnectedDevice),
    View.OnClickListener {

    /**
     * These hold the selected vertex and end points. Each stays null until its picker returns, and
     * onClick refuses to calculate while any is null; being public, they can also be set from
     * outside.
     */
    var gpO: GeoPoint? = null
    var gp1: GeoPoint? = null
    var gp2: GeoPoint? = null

    /**
     * These are the result rows. They are added to the dialog empty, filled only by a successful
     * calculation and blanked again when the result is null.
     */
    private val itemAngleTitle = ItemTextView("")
    private val itemAngleDecimalDegree = ItemTextView("")
    private val itemAngleDMS = ItemTextView("")
    private val itemAngleComplementTitle = ItemTextView("")
    private val itemAngleComplementDecimalDegree = ItemTextView("")
    private val itemAngleComplementDMS = ItemTextView("")

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the item fields
     * above must stay declared before this block or initCogoItems would see them uninitialized.
     */
    init {
        initCogoItems(
            this.dialog,
            context,
            this.mPointList,
            pointClassName
        )
        dialog.setOnRequestHelp {
            startHelpActivity(context, "help-COGO-Angle")
        }
    }

    override fun initCogoItems(
            dialog: CustomDialog,
            context: Context,
            mPointList: Array<Temp>,
            nextPointName: String
    ) {

        // Left-to-right direction keeps the degree, minute and second strings from being reordered
        // in right-to-left locales.
        itemAngleTitle.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemAngleDecimalDegree.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemAngleDMS.setTextDirection(View.TEXT_DIRECTION_LTR)

        itemAngleComplementTitle.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemAngleComplementDecimalDegree.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemAngleComplementDMS.setTextDirection(View.TEXT_DIRECTION_LTR)

        // The listener is attached after construction because the lambda refers to itemBtnSelectO
        // itself, which a val cannot do inside its own initializer.
        val itemBtnSelectO =
            ItemButtons(context.getString(R.string.select_po), listener = null)
        itemBtnSelectO.setListener {
            // The picker's choice goes to updateSelectedPointItem together with the setter lambda,
            // which is what writes the point into gpO; the P1 and P2 buttons below repeat this for
            // gp1 and gp2.
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { o ->
                updateSelectedPointItem(itemBtnSelectO, o, GeoPoint(0.0, 0.0)) { gpO = it }
            }
        }

        val itemBtnSelectP1 =
            ItemButtons(context.getString(R.string.select_p1), listener = null)
        itemBtnSelectP1.setListener {
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { o ->
                updateSelectedPointItem(itemBtnSelectP1, o, GeoPoint(0.0, 0.0)) { gp1 = it }
            }
        }

        val itemBtnSelectP2 =
            ItemButtons(context.getString(R.string.select_p2), listener = null)
        itemBtnSelectP2.setListener {
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { o ->
                updateSelectedPointItem(itemBtnSelectP2, o, GeoPoint(0.0, 0.0)) { gp2 = it }
            }
        }
        val itemImg = ItemImage(R.drawable.cogo_angle_two_lines)

        val itemBtnCalAndClose = ItemButtons(
                context.getString(R.string.calculate), context.getString(R.string.cancel),
                listener = this
        )


        // Add order is display order: the O button, P1 and P2 side by side, the diagram, the
        // calculate/cancel row, a divider, then the angle rows and the complement rows.
        dialog.addItem(itemBtnSelectO)
        dialog.addItem(Item2Columns(itemBtnSelectP1, itemBtnSelectP2))
        dialog.addItem(itemImg)
        dialog.addItem(itemBtnCalAndClose)
        dialog.addItem(
            ItemDivider())
        dialog.addItem(itemAngleTitle)
        dialog.addItem(itemAngleDecimalDegree)
        dialog.addItem(itemAngleDMS)

        dialog.addItem(itemAngleComplementTitle)
        dialog.addItem(itemAngleComplementDecimalDegree)
        dialog.addItem(itemAngleComplementDMS)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.item_btn1) {
            // The points are checked in the order O, P1, P2, so only the first missing one is
            // reported before returning.
            val vO = gpO ?: run {
                context.toastLong(
                    R.string.please_select_point_o,
                    Toasty.Type.ERROR
                )
                return
            }
            val v1 = gp1 ?: run {
                context.toastLong(
                    R.string.please_select_point_1,
                    Toasty.Type.ERROR
                )
                return
            }
            val v2 = gp2 ?: run {
                context.toastLong(
                    R.string.please_select_point_2,
                    Toasty.Type.ERROR
                )
                return
            }
            // The calculation goes on only when hasDuplicate returns true for the three points;
            // otherwise the click ends here.
            if (!hasDuplicate(arrayOf(v1, v2, vO))) return

            val point = CogoUtils()

            // The project's spatial reference is passed along with the points. The first lambda
            // runs when the result is null, and the second receives the DMS angle, the complement
            // DMS, and both decimal values.
            point.twoLinesAngle(storageManager.project.spatialReference, vO, v1, v2,
                {
                    // Every title and caption is cleared so a failed run does not leave the
                    // previous result on screen.
                    itemAngleTitle.setTitle("")
                    itemAngleDMS.setTitle("")
                    itemAngleDMS.setCaption("")
                    itemAngleDecimalDegree.setTitle("")
                    itemAngleDecimalDegree.setCaption("")
                    itemAngleComplementTitle.setTitle("")
                    itemAngleComplementDecimalDegree.setTitle("")
                    itemAngleComplementDecimalDegree.setCaption("")

                    itemAngleComplementDMS.setTitle("")
                    itemAngleComplementDMS.setCaption("")
                    context.showToast(R.string.cogo_result_is_null, Toasty.Type.ERROR)
                    dialog.notifyDataSetChanged()
                },
                { dms: CogoUtils.DMSAngle, compDMS: CogoUtils.DMSAngle, deci: Double, compDeci: Double ->
                    itemAngleTitle.setTitle(context.getString(R.string.angle_clockwise))
                    // Degrees and minutes are truncated with toInt, and seconds are printed to 4
                    // decimals. For example, a DMS value of degree 45.0, minute 30.0 and second
                    // 12.5 shows 45 and 30 followed by the formatted seconds and a double-quote
                    // mark.
                    itemAngleDMS.setTitle(context.getString(R.string.angle_dms))
                    "${dms.degree.toInt()}°${dms.minute.toInt()}'${StringFormatUtils.getString(dms.second, 4)}\"".also { itemAngleDMS.caption = it }
                    itemAngleDecimalDegree.setTitle(context.getString(R.string.angle_decimal_degree))
                    // The decimal-degree value is formatted to 8 decimals, which is finer than the
                    // DMS row's seconds.
                    StringFormatUtils.getString(deci, 8).also { itemAngleDecimalDegree.caption = it }

                    itemAngleComplementTitle.setTitle(context.getString(R.string.angle_complement))
                    itemAngleComplementDMS.setTitle(context.getString(R.string.angle_dms))
                    "${compDMS.degree.toInt()}°${compDMS.minute.toInt()}'${StringFormatUtils.getString(compDMS.second, 4)}\"".also { itemAngleComplementDMS.caption = it }
                    itemAngleComplementDecimalDegree.setTitle(context.getString(R.string.angle_decimal_degree))
                    StringFormatUtils.getString(compDeci, 8).also { itemAngleComplementDecimalDegree.caption = it }
                    // The dialog must be notified before the new titles and captions are redrawn;
                    // the failure path does the same.
                    dialog.notifyDataSetChanged()
                }
            )
        } else {
            // This branch runs for any view other than item_btn1, including the cancel button.
            cancel()
        }
    }
}
