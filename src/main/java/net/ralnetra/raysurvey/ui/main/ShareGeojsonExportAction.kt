/*
 * Callback that shares a file by passing the project name, selected format and path to
 * MainUIUtil.shareFile on a newly built MainUIUtil.
 */
package net.ralnetra.raysurvey.ui.main

import kotlin.Pair

internal class ShareGeojsonExportAction(
    private val activityMap: ActivityMap,
) : (String, String, ArrayList<Pair<String, Double>>?) -> Unit {
    override fun invoke(path: String, selectedFormat: String,
                        list: ArrayList<Pair<String, Double>>?,
    ) {
        MainUIUtil(activityMap).shareFile(
            activityMap.viewModel.projectName, selectedFormat,
            path
        )
    }
}
