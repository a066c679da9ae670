// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a raster file on disk (not decoded).
package com.esri.core.raster;

import java.io.File;
import java.io.FileNotFoundException;

import com.esri.core.geometry.SpatialReference;

public class FileRasterSource {
    private final String path;
    private SpatialReference spatialReference;

    public FileRasterSource(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        this.path = path;
    }

    public void project(SpatialReference sr) { spatialReference = sr; }
}
