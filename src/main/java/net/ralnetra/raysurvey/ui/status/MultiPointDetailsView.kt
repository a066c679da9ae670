/*
 * Shows a details panel for one stored line or polygon. show looks up the multipoint by id and
 * hides the panel if it is missing. Otherwise it clears the four text rows, wires the close
 * button, and fills the rows from the member points fetched by their IDs. Type 0 is drawn as a
 * line, using rows 1 to 3, and any other type as a polygon, using rows 1 to 4. Each local figure
 * uses the project's localization when it is enabled and a result exists; otherwise it uses a grid
 * or scale-factor-corrected value on the project's spatial reference.
 */
package net.ralnetra.raysurvey.ui.status

import android.content.Context
import android.view.View
import net.ralnetra.mapping.corrections.Corrections
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.MultipointStatusBinding
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.ColumnsUtil
import net.ralnetra.raysurvey.utils.StringFormatUtils

class MultiPointDetailsView(
    private val storage: StorageManager, private val context: Context,
    view: View
) {
    /**
     * The binding attaches to an already-inflated view, so the view passed in must contain the
     * multipoint status layout.
     */
    private var binding: MultipointStatusBinding = MultipointStatusBinding.bind(view)
    /**
     * Set to true only when a multipoint was found; hide, including the hide inside show for a
     * missing id, sets it back to false.
     */
    var isShowing = false
    /**
     * Calling show again replaces the close listener. The close callback runs after the panel has
     * already hidden itself.
     */
    fun show(id: Long, close: () -> Unit) {
        val multipointById = storage.project.getMultipointById(id)
        if (multipointById == null) {
            hide()
            return
        }
        isShowing = true
        // Clearing first keeps the previous item's values out of any row this pass does not write,
        // such as row 4 for lines, or any row whose setter returns early because the project model
        // is null.
        reset()
        binding.root.visibility = View.VISIBLE
        binding.fabClose.setOnClickListener {
            this.hide()
            close()
        }
        binding.tvName.text = multipointById.name
        val pointsList: ArrayList<ModelPoint> =
            storage.project.getPointsByIds(multipointById.pointIDs, true)

        // Each GeoPoint takes longitude as x, then latitude as y, then height as z, and keeps the
        // order of pointsList.
        val projectedPoints: ArrayList<GeoPoint> = ArrayList()
        for (point in pointsList) {
            projectedPoints.add(
                GeoPoint(
                    point.lon, point.lat,
                    point.height
                )
            )
        }
        // Type 0 selects the line measurements; every other type value is treated as a polygon.
        if (multipointById.type == 0) {
            setLineUTMLength(projectedPoints)
            setLineLocalLength(pointsList, projectedPoints)
            setLineSlopeLength(pointsList, projectedPoints)
        } else {
            setPolygonUTMPerimeter(projectedPoints)
            setPolygonLocalPerimeter(pointsList)
            setPolygonUTMArea(projectedPoints)
            setPolygonLocalArea(pointsList)
        }
    }

    private fun reset() {
        binding.tvName.text = ""
        binding.tvItem1.text = ""
        binding.tvItem2.text = ""
        binding.tvItem3.text = ""
        binding.tvItem4.text = ""
    }

    private fun setLineUTMLength(projectedPoints: ArrayList<GeoPoint>) {
        // The length is computed over the longitude/latitude points with the project's spatial
        // reference and formatted with a precision argument of 3.
        val value = MapUtils().length(projectedPoints, storage.project.spatialReference)
        val valueStr = StringFormatUtils.getString(value, 3)

        // Trimming strips surrounding whitespace from the label so that exactly ": " separates it
        // from the value.
        val lengthTxt = context.getString(R.string.polyline_column_utm_length).trim()
        binding.tvItem1.text = "$lengthTxt: $valueStr"
    }

    private fun setLineLocalLength(
        pointsList: ArrayList<ModelPoint>,
        projectedPoints: ArrayList<GeoPoint>
    ) {
        // Without a project model, the method returns and row 2 stays blank after reset.
        val model = storage.project.projectModel ?: return
        // Local values need both the enable flag and a stored localization result; if either is
        // missing, the grid branch is used.
        val calibrated: Boolean = model.localizationEnable && model.localizationResult != null
        val wkId = storage.project.spatialReference
        val valueStr =
            if (calibrated) {
                // Each point is projected into easting/northing for wkId and then mapped through
                // the localization result into local plane coordinates. The length is measured on
                // these coordinates by calculate2DLength.
                val projectedAndTransformed = ArrayList<Pair<Double, Double>>()
                for (point in pointsList) {
                    val projected =
                        MapUtils().project(point.lon, point.lat, wkId)
                    val eastingNorthing = if (model.localizationResult != null) {
                        net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalEastingAndNorthing(
                            projected.x,
                            projected.y,
                            model.localizationResult!!
                        )
                    } else {
                        Pair(0.0, 0.0)
                    }

                    projectedAndTransformed.add(eastingNorthing)
                }
                StringFormatUtils.getString(
                    ColumnsUtil.calculate2DLength(
                        projectedAndTransformed
                    ), 3
                )
            } else {
                // Without calibration, the row shows the grid length of the longitude/latitude
                // points on wkId.
                val value = MapUtils().gridLength(projectedPoints, wkId)
                StringFormatUtils.getString(value, 3)
            }
        val lengthTxt = context.getString(R.string.polyline_column_grid_length).trim()
        binding.tvItem2.text = "$lengthTxt: $valueStr"
    }

    private fun setLineSlopeLength(
        pointsList: ArrayList<ModelPoint>,
        projectedPoints: ArrayList<GeoPoint>
    ) {
        val model = storage.project.projectModel ?: return
        val calibrated: Boolean = model.localizationEnable && model.localizationResult != null
        val wkId = storage.project.spatialReference
        val valueStr = if (calibrated) {
            // Each entry pairs the local easting/northing with a local height, so
            // calculate3DLength can include the vertical change between points.
            val projectedAndTransformed = ArrayList<Pair<Pair<Double, Double>, Double>>()
            for (point in pointsList) {
                val projected =
                    MapUtils().project(point.lon, point.lat, wkId)
                val eastingNorthing = if (model.localizationResult != null) {
                    net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalEastingAndNorthing(
                        projected.x,
                        projected.y,
                        model.localizationResult!!
                    )
                } else {
                    Pair(0.0, 0.0)
                }
                // The local height is derived from the point's stored height together with the
                // whole project model.
                val localHeight =
                    net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalHeight(
                        point.height,
                        model
                    )
                projectedAndTransformed.add(Pair(eastingNorthing, localHeight))
            }
            StringFormatUtils.getString(
                ColumnsUtil.calculate3DLength(
                    projectedAndTransformed
                ), 3
            )
        } else {
            // The uncalibrated slope length is computed from the points alone, without passing a
            // spatial reference.
            val value =
                MapUtils().slopeLength(projectedPoints)
            StringFormatUtils.getString(value, 3)
        }

        val lengthTxt = context.getString(R.string.polyline_column_slope_length).trim()
        binding.tvItem3.text = "$lengthTxt: $valueStr"
    }

    private fun setPolygonUTMPerimeter(projectedPoints: ArrayList<GeoPoint>) {
        // Math.abs removes any negative sign from the perimeter result; for example, -120.5 is
        // shown as 120.5 before formatting.
        val value =
            Math.abs(MapUtils().perimeter(projectedPoints, storage.project.spatialReference))
        val valueStr = StringFormatUtils.getString(value, 3)
        val title = context.getString(R.string.polygon_column_perimeter)
        binding.tvItem1.text = "$title: $valueStr"
    }

    private fun setPolygonLocalPerimeter(pointsList: ArrayList<ModelPoint>) {
        val model = storage.project.projectModel ?: return
        val calibrated: Boolean = model.localizationEnable && model.localizationResult != null
        val wkId = storage.project.spatialReference
        // The calibrated branch builds GeoPoints from local easting, northing and height, not from
        // longitude and latitude.
        val value = if (calibrated) {
            val localPoints = ArrayList<GeoPoint>()
            for (point in pointsList) {
                val projected =
                    MapUtils().project(point.lon, point.lat, wkId)
                val eastingNorthing = if (model.localizationResult != null) {
                    net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalEastingAndNorthing(
                        projected.x,
                        projected.y,
                        model.localizationResult!!
                    )
                } else {
                    Pair(0.0, 0.0)
                }
                val easting = eastingNorthing.first
                val northing = eastingNorthing.second
                val localHeight =
                    net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalHeight(
                        point.height,
                        model
                    )
                localPoints.add(GeoPoint(easting, northing, localHeight))
            }
            // These points already hold local easting/northing, and 0 is passed in place of wkId
            // when measuring them.
            Math.abs(MapUtils().perimeter(localPoints, 0))
        } else {
            val localPoints = ArrayList<GeoPoint>()
            for (point in pointsList) {
                localPoints.add(GeoPoint(point.lon, point.lat, point.height))
            }
            // In the uncalibrated case, the raw points are adjusted by
            // Corrections.modifyPointsWithScaleFactor, using the UTM zone found from wkId. Only
            // the first element of the returned pair, the point list, is measured.
            val pointsWithScaleFactor = Corrections.modifyPointsWithScaleFactor(
                localPoints,
                UTMZone.findZoneByUtmWKId(wkId),
                wkId
            )
            val p = pointsWithScaleFactor.first
            Math.abs(MapUtils().perimeter(p, wkId))
        }
        val valueStr = StringFormatUtils.getString(value, 3)

        val title = context.getString(R.string.polygon_column_local_perimeter)
        binding.tvItem2.text = "$title: $valueStr"
    }

    private fun setPolygonUTMArea(projectedPoints: ArrayList<GeoPoint>) {
        // Math.abs makes the shown area non-negative whatever sign the area call returns; for
        // example, -250.0 becomes 250.0.
        val value = Math.abs(MapUtils().area(projectedPoints, storage.project.spatialReference))
        val valueStr = StringFormatUtils.getString(value, 3)

        val title = context.getString(R.string.polygon_column_area).trim()
        binding.tvItem3.text = "$title: $valueStr"
    }

    private fun setPolygonLocalArea(pointsList: ArrayList<ModelPoint>) {
        val model = storage.project.projectModel ?: return
        val calibrated: Boolean = model.localizationEnable && model.localizationResult != null
        val wkId = storage.project.spatialReference
        val value =
            if (calibrated && model.localizationResult != null) {
                val localPoints = ArrayList<GeoPoint>()
                for (point in pointsList) {
                    val projected =
                        MapUtils().project(point.lon, point.lat, wkId)
                    val eastingNorthing =
                        net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalEastingAndNorthing(
                            projected.x,
                            projected.y,
                            model.localizationResult!!
                        )
                    val easting = eastingNorthing.first
                    val northing = eastingNorthing.second
                    val localHeight =
                        net.ralnetra.raysurvey.calibration.LocalizationUtil.getLocalHeight(
                            point.height,
                            model
                        )
                    localPoints.add(GeoPoint(easting, northing, localHeight))
                }
                Math.abs(MapUtils().area(localPoints, 0))
            } else {
                // In the uncalibrated case, the area is taken from the scale-factor-corrected
                // points on wkId, as for the local perimeter.
                val localPoints = ArrayList<GeoPoint>()
                for (point in pointsList) {
                    localPoints.add(GeoPoint(point.lon, point.lat, point.height))
                }
                val pointsWithScaleFactor = Corrections.modifyPointsWithScaleFactor(
                    localPoints,
                    UTMZone.findZoneByUtmWKId(wkId),
                    wkId
                )
                val p = pointsWithScaleFactor.first
                Math.abs(MapUtils().area(p, wkId))
            }
        val valueStr = StringFormatUtils.getString(value, 3)

        // The local area always fills row 4, which is used only by polygons.
        val title = context.getString(R.string.local_area).trim()
        binding.tvItem4.text = "$title: $valueStr"
    }

    /**
     * Hiding also clears the rows, so stale values never show when the panel reappears before the
     * next show fills it.
     */
    fun hide() {
        isShowing = false
        binding.root.visibility = View.GONE
        reset()
    }
}
