// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: projection through proj4j, measures through JTS.
package com.esri.core.geometry;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class GeometryEngine {
    static final GeometryFactory JTS = new GeometryFactory();
    private static final CoordinateTransformFactory CTF = new CoordinateTransformFactory();

    public static Geometry project(Geometry geometry, SpatialReference in, SpatialReference out) {
        if (geometry == null) return null;
        if (in == null || out == null || in.getID() == out.getID() || (in.isWebMercator() && out.isWebMercator()))
            return geometry.transform((x, y) -> new double[]{x, y});
        CoordinateTransform t = CTF.createTransform(in.crs(), out.crs());
        ProjCoordinate src = new ProjCoordinate(), dst = new ProjCoordinate();
        return geometry.transform((x, y) -> {
            try {
                src.setValue(x, y);
                t.transform(src, dst);
                return new double[]{dst.x, dst.y};
            } catch (RuntimeException e) {
                return new double[]{Double.NaN, Double.NaN};
            }
        });
    }

    /** Planar distance in the units of the spatial reference, as the SDK gives it. */
    public static double distance(Geometry g1, Geometry g2, SpatialReference sr) {
        return g1.toJts(JTS).distance(g2.toJts(JTS));
    }
}
