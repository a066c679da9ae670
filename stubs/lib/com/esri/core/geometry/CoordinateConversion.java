// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: decimal-degree notation, e.g. "35.7000000N 051.4000000E",
// and degrees-minutes-seconds, e.g. "35 42 00.0000000N 051 24 00.0000000E".
package com.esri.core.geometry;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only decimal-degree and degrees-minutes-seconds strings are handled in this stub, unlike the
 * ArcGIS Runtime class, which also converts points to and from other notations such as MGRS and
 * UTM.
 */
public class CoordinateConversion {
    private static final SpatialReference WGS84 = SpatialReference.create(4326);
    private static final Pattern DMS = Pattern.compile("(\\d+)\\s+(\\d+)\\s+(\\d+(?:\\.\\d*)?)\\s*([NSns])[\\s,;]+(\\d+)\\s+(\\d+)\\s+(\\d+(?:\\.\\d*)?)\\s*([EWew])");
    private static final Pattern DD = Pattern.compile("([-+]?\\d+(?:\\.\\d*)?)\\s*([NSEWnsew]?)[\\s,;]+([-+]?\\d+(?:\\.\\d*)?)\\s*([NSEWnsew]?)");

    public static String pointToDecimalDegrees(Point point, SpatialReference sr, int decimals) {
        Point p = (Point) GeometryEngine.project(point, sr, WGS84);
        if (p.isEmpty()) return null;
        return part(p.getY(), decimals, 2, 'N', 'S') + " " + part(p.getX(), decimals, 3, 'E', 'W');
    }

    private static String part(double v, int decimals, int digits, char pos, char neg) {
        String s = String.format(Locale.US, "%." + decimals + "f", Math.abs(v));
        int dot = s.indexOf('.');
        for (int i = dot < 0 ? s.length() : dot; i < digits; i++) s = "0" + s;
        return s + (v < 0 ? neg : pos);
    }

    public static Point decimalDegreesToPoint(String coordinates, SpatialReference sr) {
        Matcher m = DD.matcher(coordinates == null ? "" : coordinates.trim());
        if (!m.find()) throw new IllegalArgumentException("Invalid decimal degrees: " + coordinates);
        double a = Double.parseDouble(m.group(1)), b = Double.parseDouble(m.group(3));
        String ha = m.group(2).toUpperCase(Locale.US), hb = m.group(4).toUpperCase(Locale.US);
        if (ha.equals("S") || ha.equals("W")) a = -Math.abs(a);
        if (hb.equals("S") || hb.equals("W")) b = -Math.abs(b);
        boolean lonFirst = ha.equals("E") || ha.equals("W") || hb.equals("N") || hb.equals("S");
        Point p = lonFirst ? new Point(a, b) : new Point(b, a);
        return (Point) GeometryEngine.project(p, WGS84, sr);
    }

    public static String pointToDegreesMinutesSeconds(Point point, SpatialReference sr, int decimals) {
        Point p = (Point) GeometryEngine.project(point, sr, WGS84);
        if (p.isEmpty()) return null;
        return dms(p.getY(), decimals, 2, 'N', 'S') + " " + dms(p.getX(), decimals, 3, 'E', 'W');
    }

    private static String dms(double v, int decimals, int digits, char pos, char neg) {
        double scale = Math.pow(10, decimals), total = Math.round(Math.abs(v) * 3600 * scale) / scale;
        int d = (int) (total / 3600), m = (int) ((total - d * 3600) / 60);
        double s = total - d * 3600 - m * 60;
        String sec = String.format(Locale.US, "%0" + (decimals + 3) + "." + decimals + "f", s);
        return String.format(Locale.US, "%0" + digits + "d %02d ", d, m) + sec + (v < 0 ? neg : pos);
    }

    public static Point degreesMinutesSecondsToPoint(String coordinates, SpatialReference sr) {
        Matcher m = DMS.matcher(coordinates == null ? "" : coordinates.trim());
        if (!m.find()) throw new IllegalArgumentException("Invalid degrees minutes seconds: " + coordinates);
        double lat = Double.parseDouble(m.group(1)) + Double.parseDouble(m.group(2)) / 60 + Double.parseDouble(m.group(3)) / 3600;
        double lon = Double.parseDouble(m.group(5)) + Double.parseDouble(m.group(6)) / 60 + Double.parseDouble(m.group(7)) / 3600;
        if (m.group(4).equalsIgnoreCase("S")) lat = -lat;
        if (m.group(8).equalsIgnoreCase("W")) lon = -lon;
        return (Point) GeometryEngine.project(new Point(lon, lat), WGS84, sr);
    }
}
