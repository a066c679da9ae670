/*
 * Holds, for points, polylines and polygons, the ordered list of column names and maps that mark
 * each column visible or hidden. Its visible-column members filter a list through the matching map
 * and keep the list's order. The point custom and quick-code lists are passed in by the caller,
 * while the template supplies only their visibility maps.
 */
package net.ralnetra.raysurvey.storage.database.models

class ModelColumnsTemplate (
    var name: String,
    val pointColumns: ArrayList<String>,
    val pointColumnsVisibility: HashMap<String, Boolean>,
    val pointCustomColumnsVisibility: HashMap<String, Boolean>,

    val polylineColumns: ArrayList<String>,
    val polylineColumnsVisibility: HashMap<String, Boolean>,
    val polylineCustomColumnsVisibility: HashMap<String, Boolean>,

    val polygonColumns: ArrayList<String>,
    val polygonColumnsVisibility: HashMap<String, Boolean>,
    val polygonCustomColumnsVisibility: HashMap<String, Boolean>,

    val pointQuickCodeColumnsVisibility: HashMap<String, Boolean>,
) {

    /**
     * A column with no entry in the map counts as hidden, so a newly added column stays out of
     * every visible list until it is mapped to true.
     */
    private fun isColumnVisible(visibility: HashMap<String, Boolean>, columnName: String): Boolean {
        return visibility[columnName] ?: false
    }

    /**
     * Keeps input order and drops hidden names, so an empty input gives an empty list and a
     * visible name listed twice appears twice. Each call returns a new list, so callers may edit
     * it without changing the template.
     */
    private fun getVisibleColumns(columns: ArrayList<String>, visibility: HashMap<String, Boolean>): ArrayList<String> {
        val visibleColumns = ArrayList<String>()
        for (column in columns) {
            if (isColumnVisible(visibility, column)) {
                visibleColumns.add(column)
            }
        }
        return visibleColumns
    }

    /**
     * Recomputed on every access, not cached, so it reflects later edits to pointColumns or
     * pointColumnsVisibility.
     */
    val visiblePointColumns: ArrayList<String> get() {
        return getVisibleColumns(pointColumns, pointColumnsVisibility)
    }

    /**
     * For example, names [a, b] with a visibility map of {b: true} yield [b].
     */
    fun getVisiblePointCustomColumns(pointCustomColumns:ArrayList<String>): ArrayList<String> {
        return getVisibleColumns(pointCustomColumns, pointCustomColumnsVisibility)
    }

    fun getVisibleQuickCodeColumns(pointQuickCodeColumns:ArrayList<String>): ArrayList<String> {
        return getVisibleColumns(pointQuickCodeColumns, pointQuickCodeColumnsVisibility)
    }
    val visiblePolylineColumns: ArrayList<String> get() {
        return getVisibleColumns(polylineColumns, polylineColumnsVisibility)
    }

    val visiblePolygonColumns: ArrayList<String> get() {
        return getVisibleColumns(polygonColumns, polygonColumnsVisibility)
    }


}
