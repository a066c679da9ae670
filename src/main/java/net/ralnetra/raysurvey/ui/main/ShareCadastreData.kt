/*
 * Exports cadastre data and, when a file path comes back, shares it with the format "*".
 */
package net.ralnetra.raysurvey.ui.main

internal suspend fun shareCadastreData(activityMap: ActivityMap) {
    val filePath: String? = activityMap.viewModel.exportCadastreData()
    if (filePath != null) {
        MainUIUtil(activityMap).shareFile(activityMap.viewModel.projectName, "*", filePath)
    }
}
