/*
 * Opens a shapefile as an ArcGIS feature table and builds a green, labelled, visible feature layer
 * from it. isValidShape must succeed first, because getFeatureLayer dereferences featureTable with
 * !!.
 */
package net.ralnetra.mapping.sdk.arc10

import android.graphics.Color
import com.esri.android.map.FeatureLayer
import com.esri.android.map.event.OnStatusChangedListener
import com.esri.core.geodatabase.ShapefileFeatureTable
import timber.log.Timber
import java.io.File

class ShapeFile {
    var featureTable: ShapefileFeatureTable? = null
        private set
    var name: String? = null
        private set

    fun getFeatureLayer(
        name: String?,
        statusChangedListener: OnStatusChangedListener?
    ): FeatureLayer {
        val layer = FeatureLayer(featureTable)
        layer.renderer =
            MapUtils().getSimpleRender(featureTable!!.geometryType, Color.GREEN)
        layer.setOnStatusChangedListener(statusChangedListener)
        layer.setName(name)
        layer.isEnableLabels = true
        layer.isVisible = true
        return layer
    }

    fun isValidShape(path: String): Boolean {
        try {
            featureTable = ShapefileFeatureTable(path)
            // Keeps the file name up to its first dot, e.g. "roads.v2.shp" gives "roads".
            name = File(path).name.split(Regex("[.]"))[0]
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        // This check is reached after an exception too; the exception is logged and becomes a
        // false result when no table was set.
        if (featureTable == null) {
            Timber.e("Shape file is null!!!")
            return false
        }
        return true
    }

    fun dispose() {
        if (featureTable != null) featureTable!!.dispose()
    }
}
