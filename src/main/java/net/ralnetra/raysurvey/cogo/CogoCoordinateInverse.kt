/*
 * Shows a COGO dialog where the user picks two points and gets the inverse between them:
 * horizontal distance, azimuth in decimal degrees and in degrees-minutes-seconds, elevation
 * difference, slope percent and slope distance. The constructor passes everything to Cogo, whose
 * dialog this class fills with selection buttons, a diagram, a calculate/cancel row and six result
 * rows. Each selection button stores its picked point in gp1 or gp2. The calculate button then
 * routes through onClick, which checks both points and hands them to CogoUtils with the project's
 * spatial reference. Its callbacks either fill or blank the result rows and refresh the dialog.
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

/**
 * Implements View.OnClickListener so this object can itself serve as the listener for the
 * calculate/cancel button pair added in initCogoItems.
 */
class CogoCoordinateInverse(
    context: Context,
    callback: Cogo.OnCogoPointCreated,
    storageManager: StorageManager,
    measureManager: MeasureManager,
    isConnectedDevice: Boolean
) : Cogo(
    context, callback, R.string.coordinate_inverse, storageManager, measureManager, isConnectedDevice
), View.OnClickListener {

    /** The GeoPoint representing the first inverse point */
    var gp1: GeoPoint? = null

    /**The GeoPoint representing the second inverse point */
    var gp2: GeoPoint? = null
    /**
     * The six result rows start with empty title and caption and get text only from the
     * coordinateInverse callbacks in onClick.
     */
    private val itemHorizontalDistance = ItemTextView("", "", false, true)
    private val itemDecimalDegreesAzimuth = ItemTextView("", "", false, true)
    private val itemDmsAzimuth = ItemTextView("", "", false, true)
    private val itemElevationDifference = ItemTextView("", "", false, true)
    private val itemSlopePercent = ItemTextView("", "", false, true)
    private val itemSlopeDistance = ItemTextView("", "", false, true)

    /**
     * Property initializers and init blocks run in source order, so the six result items above
     * already exist when initCogoItems adds them; moving this block above them would add
     * uninitialized items.
     */
    init {
        initCogoItems(dialog, context, mPointList, pointClassName)
        dialog.setOnRequestHelp {
            context.startHelpActivity("help-COGO-Coordinate-Inverse")
        }
    }

    /**
     * Items are added in this sequence: the two point selectors side by side, the diagram, the
     * calculate/cancel buttons, a divider, then the result rows in the same order onClick fills
     * them.
     */
    override fun initCogoItems(
        dialog: CustomDialog,
        context: Context,
        mPointList: Array<Temp>,
        nextPointName: String
    ) {
        // Forcing left-to-right keeps numbers, degree, minute and second marks in reading order
        // even under a right-to-left locale.
        itemHorizontalDistance.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemDecimalDegreesAzimuth.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemDmsAzimuth.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemElevationDifference.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemSlopePercent.setTextDirection(View.TEXT_DIRECTION_LTR)
        itemSlopeDistance.setTextDirection(View.TEXT_DIRECTION_LTR)
        // The picker receives the project point list, the device connection flag and the measure
        // manager, and it returns the chosen point to updateSelectedPointItem together with the
        // button to update.
        val itemBtn1 = ItemButtons(context.getString(R.string.select_p1))
        itemBtn1.setListener { v ->
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { geoPoint ->
                // gp1 is assigned only once the chosen point is filled, so a cancelled pick leaves
                // it as it was.
                updateSelectedPointItem(itemBtn1, geoPoint, GeoPoint(0.0, 0.0)) { gp1 = it }
            }
        }

        val itemBtn2 = ItemButtons(context.getString(R.string.select_p2))
        itemBtn2.setListener { v ->
            ShowSelectionFeaturesHelper.showSelectPointTypeDialog(
                context,
                mPointList,
                isConnectedDevice,
                measureManager
            ) { geoPoint ->
                // The same holds for gp2.
                updateSelectedPointItem(itemBtn2, geoPoint, GeoPoint(0.0, 0.0)) { gp2 = it }
            }
        }
        dialog.addItem(Item2Columns(itemBtn1, itemBtn2))
        dialog.addItem(ItemImage(R.drawable.cogo_coordinate_inverse))
        // Both buttons share this class as listener; onClick treats the button with id item_btn1
        // as calculate and any other id as cancel.
        dialog.addItem(
            ItemButtons(
                context.getString(R.string.calculate),
                context.getString(R.string.cancel),
                listener = this
            )
        )

        dialog.addItem(ItemDivider())
        dialog.addItem(itemHorizontalDistance)
        dialog.addItem(itemDecimalDegreesAzimuth)
        dialog.addItem(itemDmsAzimuth)
        dialog.addItem(itemElevationDifference)
        dialog.addItem(itemSlopePercent)
        dialog.addItem(itemSlopeDistance)
    }

    /**
     * The checks run in order, so when both points are missing only the message for point 1 is
     * shown.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.item_btn1) {
            if (gp1 == null) {
                context.toastLong(R.string.please_select_point_1, Toasty.Type.ERROR)
                return
            }
            if (gp2 == null) {
                context.toastLong(R.string.please_select_point_2, Toasty.Type.ERROR)
                return
            }
            val points = arrayOf(gp1!!, gp2!!)
            if (!hasDuplicate(points)) return
            // On failure every title and caption is blanked, so results from an earlier
            // calculation are not left beside a failed one. On success distances, elevation
            // difference and slope get 4 digits and the decimal azimuth gets 8, and each callback
            // ends with notifyDataSetChanged so the dialog redraws.
            CogoUtils().coordinateInverse(
                storageManager.project.spatialReference,
                gp1!!, gp2!!, onFailed = {
                    itemHorizontalDistance.title = ""
                    itemHorizontalDistance.caption = ""
                    itemDecimalDegreesAzimuth.title = ""
                    itemDecimalDegreesAzimuth.caption = ""
                    itemDmsAzimuth.title = ""
                    itemDmsAzimuth.caption = ""
                    itemElevationDifference.title = ""
                    itemElevationDifference.caption = ""
                    itemSlopePercent.title = ""
                    itemSlopePercent.caption = ""
                    itemSlopeDistance.title = ""
                    itemSlopeDistance.caption = ""
                    context.showToast(R.string.cogo_result_is_null, Toasty.Type.ERROR)
                    dialog.notifyDataSetChanged()
                }, onCalculated = { horizontalDistance: Double, decimalDegreesAzimuth: Double, azimuthDMS: CogoUtils.DMSAngle, elevationDifference: Double, slopePercent: Double, slopeDistance: Double ->
                    itemHorizontalDistance.title =
                        context.getString(R.string.horizontal_distance)
                    itemHorizontalDistance.caption =
                        StringFormatUtils.getString(horizontalDistance, 4)
                    itemDecimalDegreesAzimuth.title =
                        context.getString(R.string.azimuth_decimal_degree)
                    itemDecimalDegreesAzimuth.caption =
                        StringFormatUtils.getString(decimalDegreesAzimuth, 8)
                    itemDmsAzimuth.title = context.getString(R.string.azimuth_dms)
                    itemDmsAzimuth.caption =
                        azimuthDMS.degree.toInt().toString() + "°" + azimuthDMS.minute.toInt()
                            .toString() + "'" + StringFormatUtils.getString(azimuthDMS.second, 4) + "\""
                    itemElevationDifference.title =
                        context.getString(R.string.elevation_difference)
                    itemElevationDifference.caption =
                        StringFormatUtils.getString(elevationDifference, 4)

                    itemSlopePercent.title =
                        context.getString(R.string.slope_percent)
                    itemSlopePercent.caption =
                        StringFormatUtils.getString(slopePercent, 4)

                    itemSlopeDistance.title =
                        context.getString(R.string.slope_distance)
                    itemSlopeDistance.caption =
                        StringFormatUtils.getString(slopeDistance, 4)
                    dialog.notifyDataSetChanged()
                })
        } else {
            // Any click other than calculate, which here is the cancel button, closes the dialog
            // through cancel().
            cancel()
        }
    }
}
