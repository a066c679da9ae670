// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a map or layer became ready.
package com.esri.android.map.event;

public interface OnStatusChangedListener {
    enum STATUS { INITIALIZED }

    void onStatusChanged(Object source, STATUS status);
}
