/*
 * Callback that passes the project name, selected format, file path and optional list of
 * string–double pairs to MainUIUtil.shareFile, creating a new MainUIUtil each time.
 */
package net.ralnetra.raysurvey.ui.main

import kotlin.Pair

internal class ShareTransPolyValidationExportAction(
    private val activityMap: ActivityMap,
) : (String, String, ArrayList<Pair<String, Double>>?) -> Unit {
    override fun invoke(
        path: String,
        selectedFormat: String,
        list: ArrayList<Pair<String, Double>>?,
    ) {
        MainUIUtil(activityMap).shareFile(
            activityMap.viewModel.projectName,
            selectedFormat,
            path, list
        )
    }
}
