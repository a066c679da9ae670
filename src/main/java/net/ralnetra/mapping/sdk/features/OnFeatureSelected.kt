/*
 * Callback receiving three Long lists for selected points, polylines and polygons.
 */
package net.ralnetra.mapping.sdk.features

import java.util.ArrayList

interface OnFeatureSelected {
    fun onFeatureSelected(
      points: ArrayList<Long>,
      polyline: ArrayList<Long>,
      polygons: ArrayList<Long>
    )


}
