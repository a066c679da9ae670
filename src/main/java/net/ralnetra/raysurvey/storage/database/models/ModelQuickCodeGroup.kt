/*
 * Mutable record of an id, title, description and selection flag; data class equality compares all
 * four fields.
 */
package net.ralnetra.raysurvey.storage.database.models

data class ModelQuickCodeGroup(var id: Long,
                               var title: String,
                               var description: String,
                               var isSelected: Boolean
)
