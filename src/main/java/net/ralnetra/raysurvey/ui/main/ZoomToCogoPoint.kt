/*
 * Suspends for 700 ms without blocking, then zooms the map to the point, building GeoPoint with
 * longitude first; a null MapManager instance skips the zoom.
 */
package net.ralnetra.raysurvey.ui.main

import kotlinx.coroutines.delay

import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.storage.database.models.ModelPoint

internal suspend fun zoomToCogoPoint(point: ModelPoint) {
    delay(700)
    MapManager.getInstance()?.zoomToLatLon(GeoPoint(point.lon, point.lat))
}
