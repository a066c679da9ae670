/*
 * Collects a boolean flow that decides whether the quick-code grid on the map screen is shown. A
 * false value, or a start menu outside survey and stakeout, hides the grid. Otherwise the view
 * model supplies the active group and its active codes, which fill a three-span grid. The grid's
 * orientation depends on the code count, and a fresh adapter is built on every emission that shows
 * the grid.
 */
package net.ralnetra.raysurvey.ui.main

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.flow.FlowCollector

import net.ralnetra.raysurvey.quickcode.QuickCodeAdapter
import net.ralnetra.raysurvey.views.StartMenu

internal class QuickCodeVisibilityCollector(
    private val activityMap: ActivityMap
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value || (
                    activityMap.binding.startMenu.currentState != StartMenu.MenuState.SURVEY &&
                            activityMap.binding.startMenu.currentState != StartMenu.MenuState.STAKEOUT
                    )
        ) {
            // GONE takes the grid out of layout, but the adapter and codes are left as they were.
            activityMap.binding.quickCodeView.visibility = View.GONE
            return
        }
        activityMap.binding.quickCodeView.visibility = View.VISIBLE

        // With no active group, the adapter is dropped from both the activity and the view and the
        // child views are cleared, so no stale codes remain.
        var activeGroup = activityMap.viewModel.findActiveQuickCodeGroup()
        if (activeGroup == null) {
            activityMap.quickCodeAdapter = null
            activityMap.binding.quickCodeView.adapter =
                null
            activityMap.binding.quickCodeView.removeAllViews()
            return
        }
        val allActiveCodes = activityMap.viewModel.getAllActiveByGroupId(
            activeGroup.id
        )
        // An empty code list for the group is handled the same way as having no group.
        if (allActiveCodes.isEmpty()) {
            activityMap.quickCodeAdapter = null
            activityMap.binding.quickCodeView.adapter =
                null
            activityMap.binding.quickCodeView.removeAllViews()
            return
        }
        // Few codes scroll vertically, many codes scroll horizontally
        if (allActiveCodes.size < 10) {
            // In vertical orientation the 3 spans are columns, so 9 codes fill three rows.
            val layoutManager = GridLayoutManager(
                activityMap,
                3, LinearLayoutManager.VERTICAL,
                false
            )
            activityMap.binding.quickCodeView.layoutManager = layoutManager
        } else {
            // In horizontal orientation the 3 spans are rows, so 10 codes take four columns.
            val layoutManager = GridLayoutManager(
                activityMap,
                3, LinearLayoutManager.HORIZONTAL,
                false
            )
            activityMap.binding.quickCodeView.layoutManager = layoutManager
        }
        // The adapter is stored on the activity as well as set on the view; taps go to
        // QuickCodeClickAction.
        activityMap.quickCodeAdapter =
            QuickCodeAdapter(allActiveCodes,
                QuickCodeClickAction(activityMap))
        activityMap.binding.quickCodeView.adapter =
            activityMap.quickCodeAdapter
    }
}
