// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: one record of a shapefile.
package com.esri.core.geodatabase;

import java.util.Map;

import com.esri.core.geometry.Geometry;

public class ShapefileFeature {
    private final long id;
    private final Geometry geometry;
    private final Map<String, Object> attributes;

    ShapefileFeature(long id, Geometry geometry, Map<String, Object> attributes) { this.id = id; this.geometry = geometry; this.attributes = attributes; }

    public long getId() { return id; }
    public Geometry getGeometry() { return geometry; }
    public Map<String, Object> getAttributes() { return attributes; }
}
