// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: how a graphic is drawn.
package com.esri.core.symbol;

public abstract class Symbol {
    int color;

    public int getColor() { return color; }
}
