// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: what a feature query returns.
package com.esri.core.tasks.query;

import com.esri.core.geometry.SpatialReference;

public class QueryParameters {
    private SpatialReference outSpatialReference;

    public SpatialReference getOutSpatialReference() { return outSpatialReference; }
    public void setOutSpatialReference(SpatialReference sr) { outSpatialReference = sr; }
}
