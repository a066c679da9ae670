/*
 * Holds a custom field's id, name, description and optional default values, which it can join into
 * one display string.
 */
package net.ralnetra.raysurvey.storage.database.models

class ModelCustomField(
    var id: Long,
    var name: String,
    var description: String,
    var defaultValues: Array<String>?
) {
    override fun toString(): String {
        // Prints -1 when defaultValues is null, which sets it apart from 0 for an empty array.
        return "id:"+id+" name:"+name+" default values len:"+ (defaultValues?.size ?: -1)+" des:"+description
    }

    /**
     * Puts the separator plus a space between values, so [a, b, c] with "," gives "a, b, c". A
     * single value comes back alone, and null or empty input returns null.
     */
    fun getDefaultValues(separator:String) : String?{
        val v = defaultValues
        if (v != null && v.isNotEmpty()) {
            var out = v[0]
            for (el in 1..<v.size)
                out += separator + " " + v[el]
            return out

        } else return null
    }
}
