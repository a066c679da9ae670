// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a table of features with one geometry type.
package com.esri.core.table;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;

public abstract class FeatureTable {
    public abstract Geometry.Type getGeometryType();

    public abstract long getNumberOfFeatures();

    public abstract Envelope getExtent();
}
