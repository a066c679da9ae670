// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: graphics kept by id, drawn simply and hit-tested on screen.
package com.esri.android.map;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiVertexGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

public class GraphicsLayer extends Layer {
    private static final class Entry {
        final int id;
        Graphic graphic;
        boolean visible = true, selected;

        Entry(int id, Graphic graphic) { this.id = id; this.graphic = graphic; }
    }

    private final Map<Integer, Entry> graphics = new LinkedHashMap<>();
    private int nextId = 1;
    private int selectionColor = 0xFF00FFFF, selectionColorWidth = 2;
    private static final org.locationtech.jts.geom.GeometryFactory JTS = new org.locationtech.jts.geom.GeometryFactory();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public synchronized int addGraphic(Graphic graphic) {
        int id = nextId++;
        graphics.put(id, new Entry(id, graphic));
        invalidate();
        return id;
    }

    public synchronized Graphic getGraphic(int id) {
        Entry e = graphics.get(id);
        return e == null ? null : e.graphic;
    }

    public synchronized void updateGraphic(int id, Graphic graphic) {
        Entry e = graphics.get(id);
        if (e != null) { e.graphic = graphic; invalidate(); }
    }

    public synchronized void updateGraphic(int id, Geometry geometry) {
        Entry e = graphics.get(id);
        if (e != null) updateGraphic(id, new Graphic(geometry, e.graphic.getSymbol(), e.graphic.getDrawOrder()));
    }

    public synchronized void updateGraphic(int id, Symbol symbol) {
        Entry e = graphics.get(id);
        if (e != null) updateGraphic(id, new Graphic(e.graphic.getGeometry(), symbol, e.graphic.getDrawOrder()));
    }

    public synchronized void removeGraphic(int id) { if (graphics.remove(id) != null) invalidate(); }

    public synchronized void removeAll() { graphics.clear(); invalidate(); }

    public synchronized void setGraphicVisible(int id, boolean visible) {
        Entry e = graphics.get(id);
        if (e != null) { e.visible = visible; invalidate(); }
    }

    public synchronized void setSelectedGraphics(int[] ids, boolean selected) {
        for (int id : ids) {
            Entry e = graphics.get(id);
            if (e != null) e.selected = selected;
        }
        invalidate();
    }

    public synchronized void clearSelection() {
        for (Entry e : graphics.values()) e.selected = false;
        invalidate();
    }

    public int getSelectionColor() { return selectionColor; }
    public void setSelectionColor(int color) { selectionColor = color; }
    public int getSelectionColorWidth() { return selectionColorWidth; }
    public void setSelectionColorWidth(int width) { selectionColorWidth = width; }

    private synchronized List<Entry> drawList() {
        List<Entry> list = new ArrayList<>();
        for (Entry e : graphics.values()) if (e.visible && e.graphic.getGeometry() != null && !e.graphic.getGeometry().isEmpty()) list.add(e);
        list.sort(Comparator.comparingInt(e -> e.graphic.getDrawOrder()));
        return list;
    }

    /** Ids of the graphics within tolerance pixels of (x, y), topmost first, at most max of them. */
    public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
        List<Integer> hits = new ArrayList<>();
        if (map == null || !isDrawn(map.getScale())) return new int[0];
        List<Entry> list = drawList();
        double res = map.getResolution();
        Point tap = map.toMapPoint(x, y);
        for (int i = list.size() - 1; i >= 0 && hits.size() < max; i--) {
            Entry e = list.get(i);
            Geometry g = e.graphic.getGeometry();
            Symbol s = e.graphic.getSymbol();
            if (s instanceof TextSymbol) continue;
            double reach = tolerance;
            if (s instanceof PictureMarkerSymbol) reach += Math.max(((PictureMarkerSymbol) s).getWidth(), ((PictureMarkerSymbol) s).getHeight()) / 2;
            if (s instanceof SimpleMarkerSymbol) reach += ((SimpleMarkerSymbol) s).getSize() * map.density() / 2;
            org.locationtech.jts.geom.Geometry jg = g.toJts(JTS);
            if (!jg.isEmpty() && jg.distance(tap.toJts(JTS)) <= reach * res) hits.add(e.id);
        }
        int[] out = new int[hits.size()];
        for (int i = 0; i < out.length; i++) out[i] = hits.get(i);
        return out;
    }

    @Override void draw(Canvas canvas, MapView m) {
        float d = m.density();
        for (Entry e : drawList()) {
            Geometry g = e.graphic.getGeometry();
            Symbol s = e.graphic.getSymbol();
            Point at = m.toScreenPoint(anchor(g));
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            if (s instanceof PictureMarkerSymbol) {
                PictureMarkerSymbol p = (PictureMarkerSymbol) s;
                Drawable dr = p.getDrawable();
                if (dr != null) {
                    int w = dr.getIntrinsicWidth() / 2, h = dr.getIntrinsicHeight() / 2;
                    int cx = (int) at.getX(), cy = (int) (at.getY() - p.getOffsetY());
                    dr.setBounds(cx - w, cy - h, cx + w, cy + h);
                    dr.draw(canvas);
                }
            } else if (s instanceof SimpleMarkerSymbol) {
                SimpleMarkerSymbol p = (SimpleMarkerSymbol) s;
                paint.setColor(p.getColor());
                // Every SimpleMarkerSymbol is drawn here as a filled circle in its colour,
                // whatever its style, unlike ArcGIS, which draws the square, diamond, cross and
                // other marker styles as their own shapes.
                canvas.drawCircle((float) at.getX(), (float) at.getY(), p.getSize() * d / 2, paint);
            } else if (s instanceof TextSymbol) {
                TextSymbol t = (TextSymbol) s;
                if (t.getText() == null) continue;
                paint.setColor(t.getColor());
                paint.setTextSize(t.getSize() * d);
                paint.setTextAlign(t.getHorizontalAlignment() == TextSymbol.HorizontalAlignment.CENTER ? Paint.Align.CENTER
                        : t.getHorizontalAlignment() == TextSymbol.HorizontalAlignment.RIGHT ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float ty = t.getVerticalAlignment() == TextSymbol.VerticalAlignment.TOP ? -paint.ascent()
                        : t.getVerticalAlignment() == TextSymbol.VerticalAlignment.MIDDLE ? -(paint.ascent() + paint.descent()) / 2 : 0;
                canvas.save();
                canvas.translate((float) at.getX() + t.getOffsetX(), (float) at.getY() - t.getOffsetY());
                canvas.rotate(-t.getAngle());
                canvas.drawText(t.getText(), 0, ty, paint);
                canvas.restore();
            } else if (g instanceof MultiVertexGeometry) {
                Path path = path((MultiVertexGeometry) g, m);
                SimpleLineSymbol line = s instanceof SimpleLineSymbol ? (SimpleLineSymbol) s : s instanceof SimpleFillSymbol ? ((SimpleFillSymbol) s).getOutline() : null;
                if (s instanceof SimpleFillSymbol) {
                    // The fill here is always solid in the symbol's colour, whatever its fill
                    // style, unlike ArcGIS, which draws hatched styles as hatching and the NULL
                    // style as no fill.
                    paint.setColor(s.getColor());
                    canvas.drawPath(path, paint);
                }
                if (line != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(line.getColor());
                    paint.setStrokeWidth(line.getWidth() * d);
                    // Only the DASHDOT style gets a dash pattern here, so the other dashed and
                    // dotted styles draw as solid lines, unlike ArcGIS, which draws each line
                    // style with its own pattern.
                    if (line.getStyle() == SimpleLineSymbol.STYLE.DASHDOT) paint.setPathEffect(new DashPathEffect(new float[]{d * 8, d * 4, d * 2, d * 4}, 0));
                    canvas.drawPath(path, paint);
                }
            }
            if (e.selected) {
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(selectionColor);
                paint.setStrokeWidth(selectionColorWidth * d);
                if (g instanceof MultiVertexGeometry) canvas.drawPath(path((MultiVertexGeometry) g, m), paint);
                else canvas.drawCircle((float) at.getX(), (float) at.getY(), 12 * d, paint);
            }
        }
    }

    private static Point anchor(Geometry g) {
        if (g instanceof Point) return (Point) g;
        Envelope env = new Envelope();
        g.queryEnvelope(env);
        return env.getCenter();
    }

    private static Path path(MultiVertexGeometry g, MapView m) {
        Path path = new Path();
        for (int p = 0; p < g.getPathCount(); p++) {
            for (int i = g.getPathStart(p); i < g.getPathEnd(p); i++) {
                Point s = m.toScreenPoint(g.getPoint(i));
                if (i == g.getPathStart(p)) path.moveTo((float) s.getX(), (float) s.getY());
                else path.lineTo((float) s.getX(), (float) s.getY());
            }
            if (g instanceof Polygon) path.close();
        }
        return path;
    }
}
