// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a point (x = longitude or easting).
package com.esri.core.geometry;

public class Point extends Geometry {
    private double x = Double.NaN, y = Double.NaN, z = Double.NaN;

    public Point() {}

    public Point(double x, double y) { this.x = x; this.y = y; }

    public Point(double x, double y, double z) { this(x, y); this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }

    @Override public Type getType() { return Type.POINT; }

    @Override public boolean isEmpty() { return Double.isNaN(x) || Double.isNaN(y); }

    @Override public boolean isValid() { return !isEmpty() && !Double.isInfinite(x) && !Double.isInfinite(y); }

    @Override public void queryEnvelope(Envelope env) { env.setCoords(x, y, x, y); }

    @Override public Geometry transform(VertexMap map) {
        if (isEmpty()) return new Point();
        double[] r = map.apply(x, y);
        return new Point(r[0], r[1], z);
    }

    @Override public org.locationtech.jts.geom.Geometry toJts(org.locationtech.jts.geom.GeometryFactory f) {
        return isEmpty() ? f.createPoint() : f.createPoint(new org.locationtech.jts.geom.Coordinate(x, y));
    }

    @Override public String toString() { return "Point[" + x + ", " + y + "]"; }
}
