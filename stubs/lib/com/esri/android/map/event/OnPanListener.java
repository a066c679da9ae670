// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a drag of the map, in screen pixels.
package com.esri.android.map.event;

public interface OnPanListener {
    void prePointerMove(float fromx, float fromy, float tox, float toy);

    void postPointerMove(float fromx, float fromy, float tox, float toy);

    void prePointerUp(float fromx, float fromy, float tox, float toy);

    void postPointerUp(float fromx, float fromy, float tox, float toy);
}
