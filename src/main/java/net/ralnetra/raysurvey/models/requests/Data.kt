/*
 * Holds one payload string: encrypted request text, or null on failure.
 */
package net.ralnetra.raysurvey.models.requests

data class Data(
    val data: String?
)
