/*
 * Returns a writable reference bound to this activity's mMapManager property.
 */
package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.manager.MapManager
import kotlin.reflect.KMutableProperty0

fun activityMapSetMeasureButtonIcon2(map: ActivityMap): KMutableProperty0<MapManager> {
return map::mMapManager
}
