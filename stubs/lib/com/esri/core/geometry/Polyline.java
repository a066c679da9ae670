// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a polyline of one or more paths.
package com.esri.core.geometry;

public class Polyline extends MultiPath {
    @Override public Type getType() { return Type.POLYLINE; }

    @Override MultiVertexGeometry newEmpty() { return new Polyline(); }

    @Override public org.locationtech.jts.geom.Geometry toJts(org.locationtech.jts.geom.GeometryFactory f) {
        org.locationtech.jts.geom.LineString[] ls = new org.locationtech.jts.geom.LineString[getPathCount()];
        for (int i = 0; i < ls.length; i++) {
            org.locationtech.jts.geom.Coordinate[] cs = path(i, false);
            ls[i] = cs.length == 1 ? f.createLineString(new org.locationtech.jts.geom.Coordinate[]{cs[0], cs[0]}) : f.createLineString(cs);
        }
        return ls.length == 1 ? ls[0] : f.createMultiLineString(ls);
    }
}
