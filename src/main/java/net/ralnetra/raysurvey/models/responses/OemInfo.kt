/*
 * Plain value holder pairing a download url with its size and chk strings.
 */
package net.ralnetra.raysurvey.models.responses

data class OemInfo(
    val chk: String,
    val size: String,
    val url: String
)
