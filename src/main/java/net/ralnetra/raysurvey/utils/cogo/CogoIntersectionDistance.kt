/*
 * Builds a dialog that computes a new point from two chosen points and a distance from each, then
 * passes the result to the base class. initCogoItems adds the name field, side spinner, two point
 * pickers, two radius fields with laser capture and the calculate and cancel buttons. The picker
 * callbacks store the chosen points in gp1 and gp2. onClick checks the name, its uniqueness, both
 * points, checkInput and both radii in that order, stopping at the first failure with a toast, and
 * then calls CogoUtils with the project's spatial reference.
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
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.ShowSelectionFeaturesHelper
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.ItemTrimmedEditText

class CogoIntersectionDistance(context: Context, callback: OnCogoPointCreated,
							   storageManager: StorageManager
) : Cogo(
	context,
	callback,
	R.string.cogo_intersection_distance,
	storageManager
), View.OnClickListener {

	private var pointName: ItemTrimmedEditText? = null
	private var rightLeft: ItemSpinner? = null

	/**
	 * Stay null until a point is picked; onClick refuses to calculate while either is null.
	 */
	private var gp1: GeoPoint? = null
	private var gp2: GeoPoint? = null

	private var radius1: ItemEditText? = null
	private var radius2: ItemEditText? = null

	init {
		// The fields above are only created here, so init must run this before any click can reach
		// onClick; pointClassName becomes the name suggested in the name field.
		initCogoItems(dialog, context, mPointList, pointClassName)
		dialog.setOnRequestHelp { context.startHelpActivity("help-cogo-intersection-distance") }
	}

	override fun initCogoItems(dialog: CustomDialog, context: Context, mPointList: Array<Temp?>, nextPointName: String) {
		pointName = ItemTrimmedEditText(context.getString(R.string.point_name), nextPointName, dialog.getAdapter())
		val cogoPoint1: ItemButtons = ItemButtons(context.getString(R.string.select_p1), null)
		cogoPoint1.setListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// The trailing lambda is the only code shown that writes gp1, so this selection is
				// what onClick later uses.
				ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) { geoPoint: GeoPoint? ->
					updateSelectedPointItem(cogoPoint1, geoPoint, GeoPoint(0.0, 0.0)) { gp1 = it }
				}
			}
		})
		val cogoPoint2: ItemButtons = ItemButtons(context.getString(R.string.select_p2), null)
		cogoPoint2.setListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				ShowSelectionFeaturesHelper.showSelectPointTypeDialog(context, mPointList) { geoPoint: GeoPoint? ->
					updateSelectedPointItem(cogoPoint2, geoPoint, GeoPoint(0.0, 0.0)) { gp2 = it }
				}
			}
		})


		// Accepts decimal numbers only; focusing the field makes it the laser target, and tapping
		// its image registers it for a laser reading.
		radius1 = ItemTrimmedEditText(context.getString(R.string.radius1), dialog.getAdapter()).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
		radius1?.let { item ->
			item.bindTag(false)
			item.imageId = R.drawable.ray_laser
			item.setFocusChangeListener { view: View?, b: Boolean -> if (b) setFocusedLaserItem(item) }
			item.setImageListener { v: View? -> registerItemForLaser(item) }
		}
		radius2 = ItemTrimmedEditText(context.getString(R.string.radius2), dialog.getAdapter()).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
		radius2?.let { item ->
			item.bindTag(false)
			item.imageId = R.drawable.ray_laser
			item.setFocusChangeListener { view: View?, b: Boolean -> if (b) setFocusedLaserItem(item) }
			item.setImageListener { v: View? -> registerItemForLaser(item) }
		}

		// Entry order matters: onClick treats index 0 (right) as true and index 1 (left) as false.
		rightLeft = ItemSpinner(context.getString(R.string.result),
				arrayOf(context.getString(R.string.in_right),
						context.getString(R.string.in_left))
		)
		// Rows appear in the order they are added.
		dialog.addItem(Item2Columns(pointName, rightLeft))
		dialog.addItem(Item2Columns(cogoPoint1, cogoPoint2))
		dialog.addItem(Item2Columns(radius1, radius2))
		dialog.addItem(ItemImage(R.drawable.cogo_intersection_distance_image))

		// This class is the listener for both buttons, and onClick tells them apart by view id.
		dialog.addItem(ItemButtons(
				context.getString(R.string.calculate), context.getString(R.string.cancel), this))
	}

	override fun onClick(v: View) {
		if (v.id == R.id.item_btn1) {
			if (pointName?.text.isNullOrEmpty()) {
				context.toastLong(R.string.please_insert_point_name, Toasty.Type.INFO)
				return
			}
			// An empty or missing name already returned above, so the empty fallback is never
			// looked up.
			val checkPointNameIsExist: Boolean = storageManager.getProject().checkPointNameIsExist(pointName?.text ?: "")
			if (checkPointNameIsExist) {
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
			// Both were null-checked just above.
			val points = arrayOf(gp1!!, gp2!!)
			if (!checkInput(points)) {
				return
			}

			if (Validator.isDouble(radius1?.text) && Validator.isDouble(radius2?.text)) {
				val mRadius1: Double = radius1?.text?.toDoubleOrNull() ?: 0.0
				val mRadius2: Double = radius2?.text?.toDoubleOrNull() ?: 0.0
				// Spinner index 0 means the point lies on the right side
				val calcPoint = CogoUtils().doubleDistanceIntersection(
					storageManager.getProject().getSpatialReference(),
					gp1!!, gp2!!, mRadius1, mRadius2, rightLeft?.getSelectedIndex() == 0
				)
				// The computed point is handed on under the name entered by the user.
				setCalculatedCogoPoint(calcPoint, pointName?.text ?: "")
			} else {
				context.toastLong(R.string.please_fill_all_fields, Toasty.Type.WARNING)
			}
		} else {
			// Any other view id, including the cancel button, goes to cancel().
			cancel()
		}
	}

}
