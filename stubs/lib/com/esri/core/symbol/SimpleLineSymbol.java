// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a stroke.
package com.esri.core.symbol;

public class SimpleLineSymbol extends Symbol {
    public enum STYLE { SOLID, DASHDOT }

    private float width;
    private STYLE style;

    public SimpleLineSymbol(int color, float width, STYLE style) { this.color = color; this.width = width; this.style = style; }

    public float getWidth() { return width; }
    public SimpleLineSymbol setWidth(float width) { this.width = width; return this; }
    public STYLE getStyle() { return style; }
    public SimpleLineSymbol setStyle(STYLE style) { this.style = style; return this; }
}
