/*
 * Shows a bottom sheet that lists drawing tools, where tapping a row reports that tool's
 * CadToolsHandler.ToolsType to the caller and then closes the sheet. bindView creates the adapter,
 * attaches it to the list and adds one ItemMenu per tool, and onDismiss passes the closing event
 * on to the caller's listener.
 */
package net.ralnetra.raysurvey.ui.dialogs.drawtool

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemMenu
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.cadtools.CadToolsHandler
import net.ralnetra.raysurvey.databinding.FragmentToolboxDialogListBinding
import net.ralnetra.raysurvey.ui.base.BaseBottomSheetFragment

/**
 * Both callbacks default to empty lambdas, so a caller may supply either one, both or neither.
 */
class ToolBoxDialogFragment(
        val onDismissListener: () -> Unit = {},
        val onClick: (CadToolsHandler.ToolsType) -> Unit = {}
) :
        BaseBottomSheetFragment<FragmentToolboxDialogListBinding>(FragmentToolboxDialogListBinding::inflate,
                false) {

    // Assigned only in bindView, so reading it before bindView has run throws.
    private lateinit var adapter: DataAdapter

    override fun bindView() {
        adapter = DataAdapter()
        binding.listView.adapter = adapter
        binding.tvMenu.text = getString(R.string.draw_tools)

        // Each row calls onClick before dismiss(), so the caller gets the chosen tool before the
        // sheet starts closing.
        adapter.addItem(ItemMenu(getString(R.string.point), R.drawable.ic_point, {
            onClick(CadToolsHandler.ToolsType.POINT)
            dismiss()
        }))

        adapter.addItem(ItemMenu(getString(R.string.line), R.drawable.ic_line, {
            onClick(CadToolsHandler.ToolsType.LINE)
            dismiss()
        }))

        adapter.addItem(ItemMenu(getString(R.string.polyline), R.drawable.ic_polyline, {
            onClick(CadToolsHandler.ToolsType.POLYLINE)
            dismiss()
        }))

        adapter.addItem(ItemMenu(getString(R.string.area), R.drawable.ic_area, {
            onClick(CadToolsHandler.ToolsType.AREA)
            dismiss()
        }))

        adapter.addItem(ItemMenu(getString(R.string.arc), R.drawable.ic_arc, {
            onClick(CadToolsHandler.ToolsType.ARC)
            dismiss()
        }))

        // The three-point arc has its own ToolsType, separate from ARC, as CIRCLE_3POINT is from
        // CIRCLE.
        adapter.addItem(ItemMenu(getString(R.string.arc_3_points), R.drawable.ic_arc3_points, {
            onClick(CadToolsHandler.ToolsType.ARC_3POINT)
            dismiss()
        }))

        adapter.addItem(ItemMenu(getString(R.string.circle), R.drawable.ic_circle, {
            onClick(CadToolsHandler.ToolsType.CIRCLE)
            dismiss()
        }))

        adapter.addItem(ItemMenu(getString(R.string.circle_3_points), R.drawable.ic_circle_3_point,
                {
                    onClick(CadToolsHandler.ToolsType.CIRCLE_3POINT)
                    dismiss()
                }))

        adapter.addItem(ItemMenu(getString(R.string.rectangle), R.drawable.ic_rectangle, {
            onClick(CadToolsHandler.ToolsType.RECTANGLE)
            dismiss()
        }))
    }

    // Forwards the event to the listener given at construction.
    override fun onDismiss() {
        onDismissListener()
    }
}
