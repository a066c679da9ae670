// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: paths built by startPath/lineTo.
package com.esri.core.geometry;

public abstract class MultiPath extends MultiVertexGeometry {
    public void startPath(double x, double y) {
        starts.add(pts.size());
        pts.add(new double[]{x, y});
    }

    public void lineTo(double x, double y) {
        if (starts.isEmpty()) starts.add(0);
        pts.add(new double[]{x, y});
    }

    public double calculateLength2D() {
        double len = 0;
        boolean closed = this instanceof Polygon;
        for (int i = 0; i < getPathCount(); i++) {
            org.locationtech.jts.geom.Coordinate[] cs = path(i, closed);
            for (int k = 1; k < cs.length; k++) len += cs[k - 1].distance(cs[k]);
        }
        return len;
    }
}
