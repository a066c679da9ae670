/*
 * Turns a shapefile into a GeoPackage file and exposes it as a map layer. It copies a bundled
 * template asset into the app cache and writes each valid feature into the point, polyline or
 * polygon table that matches the shapefile's geometry. The path constructor instead opens an
 * existing package through createFromGeoPackage. The table field is the shared state: it is set by
 * init, fillPackage or createFromGeoPackage, and read by featureLayer, cleanFiles and dispose, so
 * featureLayer stays null until one of those has run. On failure, cleanFiles disposes the package
 * and deletes the file together with its -shm and -wal companions.
 */
package net.ralnetra.mapping.sdk.arc10

import android.content.Context
import android.graphics.Color
import android.os.Environment

import com.esri.android.map.FeatureLayer
import com.esri.core.geodatabase.Geopackage
import com.esri.core.geodatabase.GeopackageFeature
import com.esri.core.geodatabase.GeopackageFeatureTable
import com.esri.core.geodatabase.ShapefileFeature
import com.esri.core.geometry.Geometry.Type
import com.esri.core.table.TableException
import com.esri.core.tasks.query.QueryParameters

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import net.ralnetra.mapping.sdk.OnShapeFileInit

import timber.log.Timber

class GeoPackageUtils {
    companion object {
        private const val GEO_TABLE_POINT = "point"
        private const val GEO_TABLE_POYLINE = "polyline"
        private const val GEO_TABLE_POLYGON = "polygon"
    }

    /**
     * Null when built from a path, so the shapefile steps in init and fillPackage only apply to
     * the first constructor.
     */
    private val shape: ShapeFile?
    private val GEOPACKAEGES_PATH: String
    private var table: GeopackageFeatureTable? = null
    /**
     * Caches the layer built by featureLayer, so every later read returns the same instance.
     */
    private var layer: FeatureLayer? = null

    /**
     * Holds the shapefile's name or the given path, and is used both as the file stem and as the
     * layer name.
     */
    val name: String?

    constructor(shp: ShapeFile, context: Context) {
        this.shape = shp
        this.GEOPACKAEGES_PATH = context.cacheDir.path + File.separator
        this.name = shp.name
    }

    constructor(geoPath: String) {
        this.shape = null
        this.GEOPACKAEGES_PATH = Environment.getDownloadCacheDirectory().path + File.separator
        this.name = geoPath
    }

    /**
     * Keeps the first table that has features, checking point, then polyline, then polygon. For
     * example, if point has 0 features and polyline has 5, polyline is kept. If a lookup returns
     * null, the later checks are skipped, so table stays null and nothing is thrown.
     */
    fun createFromGeoPackage() {
        val geopackage = Geopackage(name)
        this.table = geopackage.getGeopackageFeatureTable("point")
        if (this.table != null && table!!.numberOfFeatures == 0L) {
            this.table = geopackage.getGeopackageFeatureTable("polyline")
        }
        if (this.table != null && table!!.numberOfFeatures == 0L) {
            this.table = geopackage.getGeopackageFeatureTable("polygon")
        }
        if (this.table != null && table!!.numberOfFeatures == 0L) {
            throw IllegalArgumentException("No feature found!!!")
        }

        Timber.d("Geopackage.getNumberOfFeatures: ${table?.numberOfFeatures}")
    }

    private fun existGeoFile(): Boolean {
        return File(getGeoPackageFilePath()).exists()
    }

    @Throws(TableException::class, IOException::class)
    private fun createEmptyPackage(c: Context, hasZM: Boolean) {
        //We make a copy of geo pacage to write new features on it later.
        val fos = FileOutputStream(getGeoPackageFilePath())
        // The tempzm template is chosen only for the retry in init, after writing to the plain
        // template failed with a TableException.
        val assetPrefix = if (hasZM) {
            "tempzm"
        } else {
            "temp"
        }
        val fis = c.assets.open(assetPrefix)

        val buf = ByteArray(1024)
        // Copies in 1024-byte chunks until read reports end of stream as -1, which stops the loop.
        var len: Int = fis.read(buf)
        while (len > 0) {
            fos.write(buf, 0, len)
            len = fis.read(buf)
        }
        fos.flush()
        fis.close()
        fos.close()
    }

    @Throws(IOException::class, TableException::class)
    private fun fillPackage(listener: OnShapeFileInit) {
        val inputFeatureTable = shape?.featureTable
        val inputGeometryType = inputFeatureTable?.geometryType
        // Multipoint input is stored in the point table. A null or any other geometry type throws
        // before anything is written.
        val outGeometryType = when (inputGeometryType) {
            Type.POINT, Type.MULTIPOINT -> {
                GEO_TABLE_POINT
            }
            Type.POLYLINE -> {
                GEO_TABLE_POYLINE
            }
            Type.POLYGON -> {
                GEO_TABLE_POLYGON
            }
            else -> {
                throw IllegalArgumentException("invalid geometry type!!!")
            }
        }
        table = Geopackage(getGeoPackageFilePath()).getGeopackageFeatureTable(outGeometryType)
        val numberOfFeatures = inputFeatureTable!!.numberOfFeatures
        // The total passed to onStart includes invalid features, which later arrive only as
        // onInvalidFeatureReceived calls.
        listener.onStart(numberOfFeatures, this.shape?.name ?: "")
        val params = QueryParameters()
        // Requests every feature reprojected to WebMercator before it is stored.
        params.outSpatialReference = MainMapView.WebMercator
        val queryResult = inputFeatureTable.queryFeatures(params, null)
        val features = queryResult.get()
        for (o: Any in features) {
            val inputFeature = o as ShapefileFeature

            if (inputFeature.geometry.isValid) {
                // Only a single "name" attribute is carried over to the package; all other
                // shapefile attributes are dropped.
                val map: MutableMap<String, Any> = HashMap()
                map["name"] = getFeatureName(inputFeature)

                table?.addFeature(GeopackageFeature(map, inputFeature.geometry, table))
                listener.onFeatureInitialized()
            } else {
                listener.onInvalidFeatureReceived()
                Timber.w("The feature '${inputFeature.id}' is invalid!!!")
            }
        }
    }

    private fun getFeatureName(feature: ShapefileFeature): String {
        val attrs = feature.attributes
        var result = ""
        var id = ""
        // A key equal to "name" in any case returns at once. Otherwise the last key containing
        // "name" wins, then the last key containing "id", else the result is "". For example,
        // {FULL_NAME: A, OBJ_ID: 7} gives "A". A key containing both words counts as a name.
        for ((key, value1) in attrs) {
            val value = "$value1"
            val keyLower = key.toLowerCase(Locale.getDefault())
            when {
                keyLower == "name" -> {
                    return value
                }
                key.toLowerCase(Locale.getDefault()).contains("name") -> result = value
                key.toLowerCase(Locale.getDefault()).contains("id") -> id = value
            }
        }
        if (result.isNotEmpty()) {
            return result
        }
        return id
    }

    private fun getGeoPackageFilePath(): String {
        // For example, a cache path of /cache/ and the name roads give /cache/roads.gpgk.
        return GEOPACKAEGES_PATH + name + ".gpgk"
    }

    val featureLayer: FeatureLayer? get() {
        val _layer = layer
        if (_layer != null) {
            return _layer
        }
        if (table == null) {
            return null
        }
        val result = FeatureLayer(table)
        val mapUtils = MapUtils()
        result.name = name
        result.isEnableLabels = true
        result.isVisible = true
        // Picks the renderer from the table's geometry type, drawn in blue.
        result.renderer = mapUtils.getSimpleRender(table?.geometryType, Color.BLUE)
        layer = result
        return result
    }

    fun init(c: Context, listener: OnShapeFileInit): Boolean {
        return try {
            // The package is filled only when its file does not exist yet; an existing file is
            // reused as it is.
            if (!existGeoFile()) { //first time
                try {
                    createEmptyPackage(c, false)
                    fillPackage(listener)
                } catch (e: TableException) {
                    Timber.d("First try to import $name failed reason:$e")
                    // Removes the partly written file before retrying with the ZM template.
                    cleanFiles()

                    createEmptyPackage(c, true)
                    fillPackage(listener)
                }
            } else {
                val geopackage = Geopackage(getGeoPackageFilePath())
                table = when (shape!!.featureTable!!.geometryType) {
                    Type.POINT, Type.MULTIPOINT -> {
                        geopackage.getGeopackageFeatureTable(GEO_TABLE_POINT)
                    }
                    Type.POLYLINE -> {
                        geopackage.getGeopackageFeatureTable(GEO_TABLE_POYLINE)
                    }
                    Type.POLYGON -> {
                        geopackage.getGeopackageFeatureTable(GEO_TABLE_POLYGON)
                    }
                    else -> {
                        // Returning here skips the catch, so unsupported types leave the file in
                        // place.
                        return false
                    }
                }

            }
            true
        } catch (e: Exception) {
            Timber.e(e)
            cleanFiles()
            false
        }
    }

    fun cleanFiles() {
        if (existGeoFile()) {
            if (table != null) {
                dispose()
            }
            if (
                !(File(getGeoPackageFilePath()).delete() and
                File(getGeoPackageFilePath() + "-shm").delete() and
                File(getGeoPackageFilePath() + "-wal").delete())
            ) {
                Timber.w("could not delete temporary '.gpgk' file for invalid shape file!")
            }
        }
    }

    fun dispose() {
        // Disposes the package that owns the table, but table and the cached layer are not
        // cleared.
        table?.geopackage?.dispose()
    }

}
