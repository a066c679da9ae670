// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a feature to be written to a GeoPackage table.
package com.esri.core.geodatabase;

import java.util.Map;

import com.esri.core.geometry.Geometry;

public class GeopackageFeature {
    final Map<String, Object> attributes;
    final Geometry geometry;

    public GeopackageFeature(Map<String, Object> attributes, Geometry geometry, GeopackageFeatureTable table) {
        this.attributes = attributes;
        this.geometry = geometry;
    }
}
