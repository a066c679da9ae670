// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: gives the symbol of a feature.
package com.esri.core.renderer;

public interface Renderer {
}
