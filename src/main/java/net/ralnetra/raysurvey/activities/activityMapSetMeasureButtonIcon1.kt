/*
 * Gives a bound, writable reference to the activity's map manager property.
 */
package net.ralnetra.raysurvey.activities

import net.ralnetra.raysurvey.manager.MapManager
import kotlin.reflect.KMutableProperty0

fun activityMapSetMeasureButtonIcon1(map: ActivityMap): KMutableProperty0<MapManager> {
return map::mMapManager
}
