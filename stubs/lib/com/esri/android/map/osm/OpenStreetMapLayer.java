// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: the OpenStreetMap basemap (tiles are not fetched).
package com.esri.android.map.osm;

import com.esri.android.map.TiledServiceLayer;

public class OpenStreetMapLayer extends TiledServiceLayer {
}
