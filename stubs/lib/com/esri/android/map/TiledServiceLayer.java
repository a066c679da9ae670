// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a tiled basemap; tiles are not fetched.
package com.esri.android.map;

import com.esri.core.geometry.Envelope;

public class TiledServiceLayer extends Layer {
    @Override public Envelope getFullExtent() { return new Envelope(-20037508.342789244, -20037508.342789244, 20037508.342789244, 20037508.342789244); }
}
