// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: one symbol for every feature.
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer implements Renderer {
    private final Symbol symbol;

    public SimpleRenderer(Symbol symbol) { this.symbol = symbol; }
}
