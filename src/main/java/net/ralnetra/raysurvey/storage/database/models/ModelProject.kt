/*
 * Holds a project's settings: its spatial reference, localization text and result, and flags for
 * localization, cadastre and transformation.
 */
package net.ralnetra.raysurvey.storage.database.models

import java.util.Date

import net.ralnetra.raysurvey.calibration.Localization

data class ModelProject(
    var model: String,
    var spatialReference: Int,
    var description: String,
    val date: Date,
    val projectName: String,
    val localization: String,
    val localizationEnable:Boolean,
    val localizationResult:Localization.LocalizationResult?,
    val isCadastre: Boolean,
    val enableTransformation:Boolean
)
