// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: the features a query returned.
package com.esri.core.map;

import java.util.Iterator;
import java.util.List;

public class FeatureResult implements Iterable<Object> {
    private final List<?> features;

    public FeatureResult(List<?> features) { this.features = features; }

    @SuppressWarnings("unchecked")
    @Override public Iterator<Object> iterator() { return (Iterator<Object>) features.iterator(); }
}
