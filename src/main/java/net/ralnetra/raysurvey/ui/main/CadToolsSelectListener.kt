/*
 * Routes a chosen CAD tool: POINT opens manual point entry through the view model, while any other
 * tool opens the CAD tools handler with no extra argument and hides the map's CAD tools.
 */
package net.ralnetra.raysurvey.ui.main

import net.ralnetra.raysurvey.cadtools.CadToolsHandler

internal class CadToolsSelectListener(private val activity: ActivityMap): (CadToolsHandler.ToolsType) -> Unit {
    override fun invoke(toolsType: CadToolsHandler.ToolsType) {
        if (toolsType == CadToolsHandler.ToolsType.POINT) {
            activity.viewModel.showManualPoint(activity)
        } else {
            activity.cadToolsHandler.show(toolsType, null)
            activity.mMapManager.setVisibilityOfCadTools(false)
        }
    }
}
