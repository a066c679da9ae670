package net.ralnetra.raysurvey.storage.database.models

/**
 * Each columns list gives the display order. The matching map gives each column's visibility,
 * keyed by column name.
 */
class ModelColumnsTemplate (
    private var name: String,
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
    fun getName() : String{
        return name
    }

    fun setName(name: String) {
        this.name = name
    }

    /**
     * A column with no entry in the map counts as hidden.
     */
    private fun isColumnVisible(visibility: HashMap<String, Boolean>, columnName: String): Boolean {
        return visibility[columnName] ?: false
    }

    /**
     * Returns a new list that keeps the order of columns and drops hidden ones. Example: columns
     * [a, b, c] with visibility {a: true, c: false} gives [a].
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

    fun getVisiblePointColumns(): ArrayList<String> {
        return getVisibleColumns(pointColumns, pointColumnsVisibility)
    }

    /**
     * The template stores only the visibility of custom columns, so the caller supplies the column
     * names.
     */
    fun getVisiblePointCustomColumns(pointCustomColumns:ArrayList<String>): ArrayList<String> {
        return getVisibleColumns(pointCustomColumns, pointCustomColumnsVisibility)
    }

    fun getVisibleQuickCodeColumns(pointQuickCodeColumns:ArrayList<String>): ArrayList<String> {
        return getVisibleColumns(pointQuickCodeColumns, pointQuickCodeColumnsVisibility)
    }
    fun getVisiblePolylineColumns(): ArrayList<String> {
        return getVisibleColumns(polylineColumns, polylineColumnsVisibility)
    }

    fun getVisiblePolygonColumns(): ArrayList<String> {
        return getVisibleColumns(polygonColumns, polygonColumnsVisibility)
    }


}
