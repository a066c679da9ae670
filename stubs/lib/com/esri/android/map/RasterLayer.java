// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a raster file layer (holds its source; the raster is not decoded).
package com.esri.android.map;

import com.esri.core.raster.FileRasterSource;

public class RasterLayer extends Layer {
    private final FileRasterSource source;

    public RasterLayer(FileRasterSource source) { this.source = source; }
}
