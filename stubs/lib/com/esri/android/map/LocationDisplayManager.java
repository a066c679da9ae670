// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: forwards the phone's GPS (and, when allowed, network) fixes to a LocationListener.
package com.esri.android.map;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationDisplayManager {
    private final LocationManager manager;
    private LocationListener listener;
    private boolean showLocation = true, showPings = true, accuracyCircleOn = true, allowNetwork, started, paused;

    LocationDisplayManager(Context context) { manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }

    /**
     * These display flags are only stored and nothing is drawn on the map, whereas the SDK shows
     * the location symbol, pings and accuracy circle.
     */
    public void setShowLocation(boolean show) { showLocation = show; }
    public void setShowPings(boolean show) { showPings = show; }
    public boolean isAccuracyCircleOn() { return accuracyCircleOn; }
    public void setAccuracyCircleOn(boolean on) { accuracyCircleOn = on; }
    public void setAllowNetworkLocation(boolean allow) { allowNetwork = allow; }
    public void setLocationListener(LocationListener l) { listener = l; }

    public void start() { started = true; paused = false; request(); }

    public void stop() { started = false; remove(); }

    public void pause() { paused = true; remove(); }

    public void resume() { if (started && paused) { paused = false; request(); } }

    private void request() {
        if (manager == null || listener == null) return;
        try {
            remove();
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
            if (allowNetwork && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
    }

    private void remove() { if (manager != null && listener != null) manager.removeUpdates(listener); }
}
