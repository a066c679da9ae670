// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a geometry with its symbol and draw order.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;
    private final int drawOrder;

    public Graphic(Geometry geometry, Symbol symbol) { this(geometry, symbol, 0); }

    public Graphic(Geometry geometry, Symbol symbol, int drawOrder) { this.geometry = geometry; this.symbol = symbol; this.drawOrder = drawOrder; }

    public Geometry getGeometry() { return geometry; }
    public Symbol getSymbol() { return symbol; }
    public int getDrawOrder() { return drawOrder; }
}
