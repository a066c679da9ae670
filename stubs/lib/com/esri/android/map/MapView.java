// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a ViewGroup keeping centre and resolution, with gestures, layers and simple drawing.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

public class MapView extends ViewGroup {
    private final List<Layer> layers = new ArrayList<>();
    private double centerX, centerY, resolution = 156543.03392804097, maxScale;
    private Geometry pendingExtent;
    private int pendingPadding;
    private boolean initialized, paused, showMagnifier, panning;
    private float downX, downY, lastX, lastY;
    private OnSingleTapListener tapListener;
    private OnZoomListener zoomListener;
    private OnPanListener panListener;
    private LocationDisplayManager locationDisplayManager;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) tapListener.onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override public boolean onDoubleTap(MotionEvent e) { zoom(2, e.getX(), e.getY()); return true; }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!panning) { panning = true; downX = e2.getX() + dx; downY = e2.getY() + dy; }
                float fx = e2.getX() + dx, fy = e2.getY() + dy;
                if (panListener != null) panListener.prePointerMove(fx, fy, e2.getX(), e2.getY());
                centerX += dx * resolution;
                centerY -= dy * resolution;
                lastX = e2.getX(); lastY = e2.getY();
                postInvalidate();
                if (panListener != null) panListener.postPointerMove(fx, fy, e2.getX(), e2.getY());
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector d) { zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY()); return true; }
        });
    }

    float density() { return getResources().getDisplayMetrics().density; }

    double getResolution() { return resolution; }

    private double dpi() { return getResources().getDisplayMetrics().densityDpi; }

    public double getScale() { return resolution * dpi() / 0.0254; }

    public double getMaxScale() { return maxScale; }

    public void setMaxScale(double maxScale) { this.maxScale = maxScale; setResolution(resolution); }

    private void setResolution(double res) {
        if (maxScale > 0) res = Math.max(res, maxScale * 0.0254 / dpi());
        if (res > 0 && !Double.isInfinite(res)) resolution = res;
        postInvalidate();
    }

    public boolean isShowMagnifierOnLongPress() { return showMagnifier; }
    /**
     * Only stored in this stub, and a long press does nothing, whereas the SDK shows a magnifier.
     */
    public void setShowMagnifierOnLongPress(boolean show) { showMagnifier = show; }

    public void setOnSingleTapListener(OnSingleTapListener l) { tapListener = l; }
    public void setOnZoomListener(OnZoomListener l) { zoomListener = l; }
    public void setOnPanListener(OnPanListener l) { panListener = l; }

    public LocationDisplayManager getLocationDisplayManager() {
        if (locationDisplayManager == null) locationDisplayManager = new LocationDisplayManager(getContext());
        return locationDisplayManager;
    }

    public int addLayer(Layer layer) { return addLayer(layer, layers.size()); }

    public int addLayer(Layer layer, int index) {
        index = Math.max(0, Math.min(index, layers.size()));
        layers.add(index, layer);
        layer.map = this;
        if (initialized) layer.initialized();
        postInvalidate();
        return index;
    }

    public void removeLayer(int index) {
        if (index < 0 || index >= layers.size()) return;
        layers.remove(index).map = null;
        postInvalidate();
    }

    public Layer[] getLayers() { return layers.toArray(new Layer[0]); }

    public Geometry getExtent() {
        double hw = getWidth() * resolution / 2, hh = getHeight() * resolution / 2;
        return new Envelope(centerX - hw, centerY - hh, centerX + hw, centerY + hh);
    }

    public void setExtent(Geometry extent) { setExtent(extent, 0); }

    public void setExtent(Geometry extent, int padding) {
        if (extent == null) return;
        Envelope env = new Envelope();
        extent.queryEnvelope(env);
        if (env.isEmpty()) return;
        if (getWidth() <= 2 * padding || getHeight() <= 2 * padding) { pendingExtent = extent; pendingPadding = padding; return; }
        pendingExtent = null;
        centerX = env.getCenter().getX();
        centerY = env.getCenter().getY();
        double res = Math.max(env.getWidth() / (getWidth() - 2 * padding), env.getHeight() / (getHeight() - 2 * padding));
        setResolution(res > 0 ? res : resolution);
    }

    public void zoomToScale(Point center, double scale) {
        pendingExtent = null;
        centerX = center.getX();
        centerY = center.getY();
        setResolution(scale * 0.0254 / dpi());
    }

    public void zoomin() { zoom(2, getWidth() / 2f, getHeight() / 2f); }

    public void zoomout() { zoom(0.5, getWidth() / 2f, getHeight() / 2f); }

    private void zoom(double factor, float px, float py) {
        if (zoomListener != null) zoomListener.preAction(px, py, factor);
        Point pivot = toMapPoint(px, py);
        setResolution(resolution / factor);
        centerX = pivot.getX() - (px - getWidth() / 2.0) * resolution;
        centerY = pivot.getY() + (py - getHeight() / 2.0) * resolution;
        postInvalidate();
        if (zoomListener != null) zoomListener.postAction(px, py, factor);
    }

    public Point toMapPoint(float x, float y) {
        return new Point(centerX + (x - getWidth() / 2.0) * resolution, centerY - (y - getHeight() / 2.0) * resolution);
    }

    public Point toScreenPoint(Point p) {
        return new Point((p.getX() - centerX) / resolution + getWidth() / 2.0, (centerY - p.getY()) / resolution + getHeight() / 2.0);
    }

    public void pause() { paused = true; }

    public void unpause() { paused = false; postInvalidate(); }

    public void recycle() {
        if (locationDisplayManager != null) locationDisplayManager.stop();
        for (Layer l : layers) l.map = null;
        layers.clear();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingExtent != null) setExtent(pendingExtent, pendingPadding);
        if (!initialized && w > 0 && h > 0) {
            initialized = true;
            for (Layer l : getLayers()) l.initialized();
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, r - l, b - t);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (paused) return;
        double scale = getScale();
        // None of the layer classes here override the empty draw, so layers add nothing to the
        // view, while the SDK renders tiled basemaps and rasters.
        for (Layer l : getLayers()) if (l.isDrawn(scale)) l.draw(canvas, this);
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        scaler.onTouchEvent(e);
        if (!scaler.isInProgress()) gestures.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && panning) {
            panning = false;
            if (panListener != null) {
                panListener.prePointerUp(downX, downY, lastX, lastY);
                panListener.postPointerUp(downX, downY, lastX, lastY);
            }
        }
        return true;
    }
}
