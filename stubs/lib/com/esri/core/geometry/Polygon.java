// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a polygon whose paths are rings (closed implicitly).
package com.esri.core.geometry;

import org.locationtech.jts.algorithm.Area;

public class Polygon extends MultiPath {
    @Override public Type getType() { return Type.POLYGON; }

    @Override MultiVertexGeometry newEmpty() { return new Polygon(); }

    /** Signed as in the SDK: clockwise rings count positive, counter-clockwise negative. */
    public double calculateArea2D() {
        double area = 0;
        for (int i = 0; i < getPathCount(); i++) {
            org.locationtech.jts.geom.Coordinate[] cs = path(i, true);
            if (cs.length >= 4) area += Area.ofRingSigned(cs);
        }
        return area;
    }

    @Override public org.locationtech.jts.geom.Geometry toJts(org.locationtech.jts.geom.GeometryFactory f) {
        java.util.List<org.locationtech.jts.geom.Polygon> polys = new java.util.ArrayList<>();
        for (int i = 0; i < getPathCount(); i++) {
            org.locationtech.jts.geom.Coordinate[] cs = path(i, true);
            if (cs.length < 4) continue;
            org.locationtech.jts.geom.LinearRing ring = f.createLinearRing(cs);
            org.locationtech.jts.geom.Polygon last = polys.isEmpty() ? null : polys.get(polys.size() - 1);
            if (last != null && Area.ofRingSigned(cs) < 0 && last.contains(ring)) {
                org.locationtech.jts.geom.LinearRing[] holes = new org.locationtech.jts.geom.LinearRing[last.getNumInteriorRing() + 1];
                for (int k = 0; k < holes.length - 1; k++) holes[k] = last.getInteriorRingN(k);
                holes[holes.length - 1] = ring;
                polys.set(polys.size() - 1, f.createPolygon(last.getExteriorRing(), holes));
            } else polys.add(f.createPolygon(ring));
        }
        if (polys.size() == 1) return polys.get(0);
        return f.createMultiPolygon(polys.toArray(new org.locationtech.jts.geom.Polygon[0]));
    }
}
