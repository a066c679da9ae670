// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a picture drawn centred on a point.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends Symbol {
    private final Drawable drawable;
    private float offsetY;

    public PictureMarkerSymbol(Drawable drawable) { this.drawable = drawable; }

    public Drawable getDrawable() { return drawable; }
    public float getWidth() { return drawable == null ? 0 : drawable.getIntrinsicWidth(); }
    public float getHeight() { return drawable == null ? 0 : drawable.getIntrinsicHeight(); }
    public float getOffsetY() { return offsetY; }
    public void setOffsetY(float offsetY) { this.offsetY = offsetY; }
}
