/*
 * Shows a bottom sheet that lists eight coordinate-geometry calculations, each as a menu row with
 * a title and an icon. bindView creates a DataAdapter, attaches it to the list, sets the header
 * text and then builds the rows. The adapter must exist before initItems runs. Tapping a row
 * passes that row's CogoType to the onClick callback and then dismisses the sheet. onDismiss hands
 * off to onDismissListener, and both callbacks default to doing nothing.
 */
package net.ralnetra.raysurvey.ui.dialogs.cogo

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemMenu
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentToolboxDialogListBinding
import net.ralnetra.raysurvey.ui.base.BaseBottomSheetFragment

class CogoDialogFragment(val onDismissListener: () -> Unit = {}, val onClick: (type: CogoType)-> Unit = {}) :
    BaseBottomSheetFragment<FragmentToolboxDialogListBinding>(FragmentToolboxDialogListBinding::inflate, false) {

    // Tells the caller which calculation was chosen. The order of these values does not set the
    // order of the rows on screen.
    enum class CogoType {
        EXTEND,
        OFFSET,
        INTERSECTION_POINTS,
        INTERSECTION_DISTANCE,
        ANGLE_TWO_LINES,
        COORDINATE_INVERSE,
        COORDINATE_POSITIVE,
        INTERSECTION_ANGLE,
    }

    // Null until bindView creates it. initItems adds rows through it, so it must run only after
    // the adapter is set.
    private var adapter: DataAdapter? = null
    private var itemExtend: ItemMenu? = null
    private var itemOffset: ItemMenu? = null
    private var itemIntersectionPoints: ItemMenu? = null
    private var itemIntersectionDistance: ItemMenu? = null
    private var itemAngleBetweenTwoLines: ItemMenu? = null
    private var itemCoordinateInverse: ItemMenu? = null
    private var itemCoordinatePositive: ItemMenu? = null
    private var itemIntersectionAngle: ItemMenu?= null

    override fun bindView() {
        adapter = DataAdapter()
        binding.listView.adapter = adapter
        binding.tvMenu.text = getString(R.string.cogo_Calculations)
        initItems()
    }

    private fun initItems() {
        val titleExtend = getString(R.string.co_extend)
        // Each row's action calls onClick before dismiss, so the caller gets the chosen type
        // before the sheet closes.
        itemExtend = ItemMenu(titleExtend, R.drawable.ic_cogo_extend){
            onClick(CogoType.EXTEND)
            dismiss()
        }
        val titleIntersectionPoints = getString(R.string.co_intersection_points)
        itemOffset = ItemMenu(titleIntersectionPoints, R.drawable.ic_cogo_intersection_points){
            onClick(CogoType.INTERSECTION_POINTS)
            dismiss()
        }
        val titleOffset = getString(R.string.co_offset)
        itemIntersectionPoints = ItemMenu(titleOffset, R.drawable.ic_cogo_offset){
            onClick(CogoType.OFFSET)
            dismiss()
        }
        val titleIntersectionDistance = getString(R.string.co_intersection_distance)
        itemIntersectionDistance = ItemMenu(
            titleIntersectionDistance,
            R.drawable.ic_cogo_intersection_distance
        ){
            onClick(CogoType.INTERSECTION_DISTANCE)
            dismiss()
        }
        val titleAngle = getString(R.string.angle)
        itemAngleBetweenTwoLines = ItemMenu(titleAngle, R.drawable.ic_cogo_angle_two_lines){
            onClick(CogoType.ANGLE_TWO_LINES)
            dismiss()
        }
        val titleCoordinateInverse = getString(R.string.coordinate_inverse)
        itemCoordinateInverse =
            ItemMenu(titleCoordinateInverse, R.drawable.ic_cogo_coordinate_inverse){
                onClick(CogoType.COORDINATE_INVERSE)
                dismiss()
            }
        val titleCoordinatePositive = getString(R.string.coordinate_positive)
        itemCoordinatePositive =
            ItemMenu(titleCoordinatePositive, R.drawable.ic_cogo_coordinate_positive){
                onClick(CogoType.COORDINATE_POSITIVE)
                dismiss()
            }
        val titleIntersectionAngle = getString(R.string.intersection_angle)
        itemIntersectionAngle= ItemMenu(titleIntersectionAngle, R.drawable.ic_cogo_intersection_angle){
            onClick(CogoType.INTERSECTION_ANGLE)
            dismiss()
        }

        // Rows appear in the order they are added here: Extend, Intersection points, Offset,
        // Intersection distance, Angle, Coordinate inverse, Coordinate positive, Intersection
        // angle. Each !! holds because every field was assigned just above.
        adapter?.addItem(itemExtend!!)
        adapter?.addItem(itemOffset!!)
        adapter?.addItem(itemIntersectionPoints!!)
        adapter?.addItem(itemIntersectionDistance!!)
        adapter?.addItem(itemAngleBetweenTwoLines!!)
        adapter?.addItem(itemCoordinateInverse!!)
        adapter?.addItem(itemCoordinatePositive!!)
        adapter?.addItem(itemIntersectionAngle!!)
    }
    // Passes the base sheet's dismiss event on to the listener the caller supplied, which defaults
    // to a no-op.
    override fun onDismiss() {
        onDismissListener()
    }
}
