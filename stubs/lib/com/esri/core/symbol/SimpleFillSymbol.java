// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a fill with an optional outline.
package com.esri.core.symbol;

public class SimpleFillSymbol extends Symbol {
    public enum STYLE { SOLID }

    private SimpleLineSymbol outline;

    public SimpleFillSymbol(int color) { this(color, STYLE.SOLID); }

    public SimpleFillSymbol(int color, STYLE style) { this.color = color; }

    public SimpleLineSymbol getOutline() { return outline; }
    public void setOutline(SimpleLineSymbol outline) { this.outline = outline; }
    public int getAlpha() { return color >>> 24; }
    public void setAlpha(int alpha) { color = (color & 0xFFFFFF) | ((alpha & 0xFF) << 24); }
}
