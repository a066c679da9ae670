/*
 * Holds one quick code's text, style, color, size, group and active flag.
 */
package net.ralnetra.raysurvey.storage.database.models

data class ModelQuickCode(
    var id: Long,
    var code: String,
    var style: String,
    var color: String,
    var description: String,
    var groupId: Long,
    var isActive: Boolean,
    var size: Int
)
