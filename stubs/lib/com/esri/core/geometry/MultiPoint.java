// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a set of points.
package com.esri.core.geometry;

public class MultiPoint extends MultiVertexGeometry {
    public void add(double x, double y) {
        if (starts.isEmpty()) starts.add(0);
        pts.add(new double[]{x, y});
    }

    @Override public Type getType() { return Type.MULTIPOINT; }

    @Override MultiVertexGeometry newEmpty() { return new MultiPoint(); }

    @Override public org.locationtech.jts.geom.Geometry toJts(org.locationtech.jts.geom.GeometryFactory f) {
        org.locationtech.jts.geom.Coordinate[] cs = new org.locationtech.jts.geom.Coordinate[pts.size()];
        for (int i = 0; i < cs.length; i++) cs[i] = new org.locationtech.jts.geom.Coordinate(pts.get(i)[0], pts.get(i)[1]);
        return f.createMultiPointFromCoords(cs);
    }
}
