// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a WKID with its proj4j coordinate system.
package com.esri.core.geometry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public class SpatialReference {
    private static final CRSFactory FACTORY = new CRSFactory();
    private static final Map<Integer, CoordinateReferenceSystem> CACHE = new ConcurrentHashMap<>();
    private final int wkid;

    private SpatialReference(int wkid) { this.wkid = wkid; }

    public static SpatialReference create(int wkid) { return new SpatialReference(wkid); }

    public int getID() { return wkid; }

    boolean isWebMercator() { return wkid == 3857 || wkid == 102100 || wkid == 102113 || wkid == 900913 || wkid == 3785; }

    /**
     * Only WGS 84, Web Mercator and WGS 84 UTM zones 1 to 60 get a coordinate system here, and any
     * other wkid throws, unlike the SDK, which supports many more systems.
     */
    CoordinateReferenceSystem crs() {
        CoordinateReferenceSystem c = CACHE.get(wkid);
        if (c != null) return c;
        String p;
        if (wkid == 4326) p = "+proj=longlat +datum=WGS84 +no_defs";
        else if (isWebMercator()) p = "+proj=merc +a=6378137 +b=6378137 +lat_ts=0 +lon_0=0 +x_0=0 +y_0=0 +k=1 +units=m +no_defs";
        else if (wkid > 32600 && wkid <= 32660) p = "+proj=utm +zone=" + (wkid - 32600) + " +datum=WGS84 +units=m +no_defs";
        else if (wkid > 32700 && wkid <= 32760) p = "+proj=utm +zone=" + (wkid - 32700) + " +south +datum=WGS84 +units=m +no_defs";
        else throw new IllegalArgumentException("Unsupported spatial reference " + wkid);
        c = FACTORY.createFromParameters("EPSG:" + wkid, p);
        CACHE.put(wkid, c);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid; }

    @Override public int hashCode() { return wkid; }
}
