// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a layer over a feature table with its renderer.
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.renderer.Renderer;
import com.esri.core.table.FeatureTable;

public class FeatureLayer extends Layer {
    private final FeatureTable table;
    private Renderer renderer;
    private boolean enableLabels;

    public FeatureLayer(FeatureTable table) { this.table = table; }

    public Renderer getRenderer() { return renderer; }
    public void setRenderer(Renderer renderer) { this.renderer = renderer; invalidate(); }
    public boolean isEnableLabels() { return enableLabels; }
    public void setEnableLabels(boolean enable) { enableLabels = enable; }

    @Override public Envelope getFullExtent() { return table == null ? null : table.getExtent(); }
}
