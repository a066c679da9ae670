/*
 * Holds a polyline or polygon with its name, date, picture, point lists and free-form custom
 * attributes.
 */
package net.ralnetra.raysurvey.storage.database.models

class ModelMultipoint (
    id: Long,
    name: String,
    date: String,
    type: Int,
    pictureURI: String?,
) {
    companion object{
        const val polyline:Int = 0
        const val polygon:Int = 1
    }

    var name = name;
    var date = date;
    /**
     * A null URI is stored as an empty string, so this property is never null.
     */
    var pictureURI = pictureURI?:"";
    var id: Long = id;
    var type: Int = type;// 0 is line and 1 is polygon
    /**
     * Both points and pointIDs start empty, and nothing in this class keeps the two lists in step.
     */
    var points: ArrayList<ModelPoint> = ArrayList();
    var pointIDs: ArrayList<Long> = ArrayList();
    var customFields = HashMap<String, String>();

    /**
     * Builds an empty polyline with id 0.
     */
    constructor() : this (0, "", "", polyline, "")
    /**
     * Writing an existing attribute key replaces its earlier value.
     */
    fun addAttribute(att: String, string: String) {
        customFields.put(att,string)
    }
}
