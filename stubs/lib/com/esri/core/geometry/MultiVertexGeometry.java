// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: vertices grouped into paths.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiVertexGeometry extends Geometry {
    final List<double[]> pts = new ArrayList<>();
    final List<Integer> starts = new ArrayList<>();

    public int getPointCount() { return pts.size(); }
    public int getPathCount() { return starts.size(); }
    public int getPathStart(int path) { return starts.get(path); }
    public int getPathEnd(int path) { return path + 1 < starts.size() ? starts.get(path + 1) : pts.size(); }
    public Point getPoint(int index) { double[] p = pts.get(index); return new Point(p[0], p[1]); }

    void addRing(org.locationtech.jts.geom.Coordinate[] cs) {
        int n = cs.length;
        if (this instanceof Polygon && n > 1 && cs[0].equals2D(cs[n - 1])) n--;
        starts.add(pts.size());
        for (int i = 0; i < n; i++) pts.add(new double[]{cs[i].x, cs[i].y});
    }

    @Override public boolean isEmpty() { return pts.isEmpty(); }

    @Override public boolean isValid() {
        for (double[] p : pts) if (Double.isNaN(p[0]) || Double.isNaN(p[1]) || Double.isInfinite(p[0]) || Double.isInfinite(p[1])) return false;
        return !pts.isEmpty();
    }

    @Override public void queryEnvelope(Envelope env) {
        if (pts.isEmpty()) { env.setCoords(Double.NaN, Double.NaN, Double.NaN, Double.NaN); return; }
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
        for (double[] p : pts) { x1 = Math.min(x1, p[0]); y1 = Math.min(y1, p[1]); x2 = Math.max(x2, p[0]); y2 = Math.max(y2, p[1]); }
        env.setCoords(x1, y1, x2, y2);
    }

    abstract MultiVertexGeometry newEmpty();

    @Override public Geometry transform(VertexMap map) {
        MultiVertexGeometry out = newEmpty();
        out.starts.addAll(starts);
        for (double[] p : pts) out.pts.add(map.apply(p[0], p[1]));
        return out;
    }

    org.locationtech.jts.geom.Coordinate[] path(int i, boolean close) {
        int s = getPathStart(i), e = getPathEnd(i);
        List<org.locationtech.jts.geom.Coordinate> cs = new ArrayList<>();
        for (int k = s; k < e; k++) cs.add(new org.locationtech.jts.geom.Coordinate(pts.get(k)[0], pts.get(k)[1]));
        if (close && !cs.isEmpty() && !cs.get(0).equals2D(cs.get(cs.size() - 1))) cs.add(cs.get(0).copy());
        return cs.toArray(new org.locationtech.jts.geom.Coordinate[0]);
    }
}
