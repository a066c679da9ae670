package net.ralnetra.mapping.sdk.arc10

import com.esri.android.map.TiledServiceLayer

/**
 * Google basemap layer: mapType 1 is the road map, 2 the satellite imagery.
 */
class GoogleMapLayer(val mapType: Int) : TiledServiceLayer()
