// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: geometry held as vertices, operations through JTS.
package com.esri.core.geometry;

public abstract class Geometry {
    public enum Type { UNKNOWN, POINT, ENVELOPE, MULTIPOINT, POLYLINE, POLYGON }

    /**
     * The ArcGIS SDK has no VertexMap, transform or JTS conversion on its geometries; it changes
     * coordinate systems through GeometryEngine.project instead.
     */
    public interface VertexMap { double[] apply(double x, double y); }

    public abstract Type getType();

    public abstract boolean isEmpty();

    public boolean isValid() { return !isEmpty(); }

    public abstract void queryEnvelope(Envelope env);

    /** A copy with every vertex moved by the map (used for projection). */
    public abstract Geometry transform(VertexMap map);

    public abstract org.locationtech.jts.geom.Geometry toJts(org.locationtech.jts.geom.GeometryFactory f);

    public static Geometry fromJts(org.locationtech.jts.geom.Geometry g) {
        if (g instanceof org.locationtech.jts.geom.Point) {
            org.locationtech.jts.geom.Coordinate c = g.getCoordinate();
            return c == null ? new Point() : new Point(c.x, c.y, c.getZ());
        }
        MultiVertexGeometry out = g instanceof org.locationtech.jts.geom.MultiPoint ? new MultiPoint()
                : g.getDimension() == 2 ? new Polygon() : new Polyline();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry part = g.getGeometryN(i);
            if (part instanceof org.locationtech.jts.geom.Polygon) {
                org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) part;
                out.addRing(p.getExteriorRing().getCoordinates());
                for (int k = 0; k < p.getNumInteriorRing(); k++) out.addRing(p.getInteriorRingN(k).getCoordinates());
            } else {
                out.addRing(part.getCoordinates());
            }
        }
        return out;
    }
}
