// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: an axis-aligned rectangle.
package com.esri.core.geometry;

public class Envelope extends Geometry {
    private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

    public Envelope() {}

    public Envelope(double xmin, double ymin, double xmax, double ymax) { setCoords(xmin, ymin, xmax, ymax); }

    public void setCoords(double x1, double y1, double x2, double y2) {
        xmin = Math.min(x1, x2); xmax = Math.max(x1, x2);
        ymin = Math.min(y1, y2); ymax = Math.max(y1, y2);
    }

    public void merge(Envelope o) {
        if (o.isEmpty()) return;
        if (isEmpty()) setCoords(o.xmin, o.ymin, o.xmax, o.ymax);
        else setCoords(Math.min(xmin, o.xmin), Math.min(ymin, o.ymin), Math.max(xmax, o.xmax), Math.max(ymax, o.ymax));
    }

    public double getXMin() { return xmin; }
    public double getYMin() { return ymin; }
    public double getXMax() { return xmax; }
    public double getYMax() { return ymax; }
    public double getWidth() { return xmax - xmin; }
    public double getHeight() { return ymax - ymin; }
    public Point getCenter() { return new Point((xmin + xmax) / 2, (ymin + ymax) / 2); }

    @Override public Type getType() { return Type.ENVELOPE; }

    @Override public boolean isEmpty() { return Double.isNaN(xmin) || Double.isNaN(ymin); }

    @Override public void queryEnvelope(Envelope env) { env.setCoords(xmin, ymin, xmax, ymax); }

    @Override public Geometry transform(VertexMap map) {
        if (isEmpty()) return new Envelope();
        double[] a = map.apply(xmin, ymin), b = map.apply(xmax, ymax);
        return new Envelope(a[0], a[1], b[0], b[1]);
    }

    /**
     * The ArcGIS SDK Envelope has no toJts; conversion to JTS geometry exists only in this stub.
     */
    @Override public org.locationtech.jts.geom.Geometry toJts(org.locationtech.jts.geom.GeometryFactory f) {
        return isEmpty() ? f.createPolygon() : f.toGeometry(new org.locationtech.jts.geom.Envelope(xmin, xmax, ymin, ymax));
    }
}
