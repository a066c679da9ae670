// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a map layer (name, visibility, scale range).
package com.esri.android.map;

import android.graphics.Canvas;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;

public abstract class Layer {
    private String name;
    private volatile boolean visible = true;
    private double minScale, maxScale;
    private OnStatusChangedListener statusListener;
    MapView map;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; invalidate(); }
    public double getMinScale() { return minScale; }
    public void setMinScale(double minScale) { this.minScale = minScale; invalidate(); }
    public double getMaxScale() { return maxScale; }
    public void setMaxScale(double maxScale) { this.maxScale = maxScale; invalidate(); }
    /**
     * Always null in this stub, while the SDK's layers report their full extent once they are
     * initialized.
     */
    public Envelope getFullExtent() { return null; }
    public void setOnStatusChangedListener(OnStatusChangedListener l) { statusListener = l; }

    void initialized() {
        if (statusListener != null) statusListener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
    }

    boolean isDrawn(double scale) {
        return visible && (minScale <= 0 || scale <= minScale) && (maxScale <= 0 || scale >= maxScale);
    }

    void invalidate() { if (map != null) map.postInvalidate(); }

    /**
     * Draws nothing here, so a layer adds no content to the map.
     */
    void draw(Canvas canvas, MapView mapView) { }
}
