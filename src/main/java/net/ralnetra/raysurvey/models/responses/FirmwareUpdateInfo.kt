/*
 * Carries details of one firmware update; size is text, publishedAt an integer.
 */
package net.ralnetra.raysurvey.models.responses

data class FirmwareUpdateInfo(
    val chk: String,
    val description: String,
    val publishedAt: Int,
    val version: String,
    val size: String,
    val title: String,
    val url: String
)
