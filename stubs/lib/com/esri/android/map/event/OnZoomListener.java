// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: before and after each zoom step (pivot in pixels, factor > 1 zooms in).
package com.esri.android.map.event;

public interface OnZoomListener {
    void preAction(float pivotX, float pivotY, double factor);

    void postAction(float pivotX, float pivotY, double factor);
}
