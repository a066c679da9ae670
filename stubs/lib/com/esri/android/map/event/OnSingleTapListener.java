// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a single tap on the map, in screen pixels.
package com.esri.android.map.event;

public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
