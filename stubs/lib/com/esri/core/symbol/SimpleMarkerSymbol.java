// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a round or square marker.
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends Symbol {
    public enum STYLE { CIRCLE }

    private final int size;
    private final STYLE style;

    public SimpleMarkerSymbol(int color, int size, STYLE style) { this.color = color; this.size = size; this.style = style; }

    public int getSize() { return size; }
}
