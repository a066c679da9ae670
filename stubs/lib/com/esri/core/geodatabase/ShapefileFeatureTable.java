// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: reads a shapefile (.shp geometry, .dbf attributes, .prj WKID).
package com.esri.core.geodatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureResult;
import com.esri.core.table.FeatureTable;
import com.esri.core.tasks.query.QueryParameters;

public class ShapefileFeatureTable extends FeatureTable {
    private final List<ShapefileFeature> features = new ArrayList<>();
    private final Geometry.Type type;
    private final SpatialReference spatialReference;

    public ShapefileFeatureTable(String path) throws FileNotFoundException, IOException {
        File shp = new File(path);
        if (!shp.isFile()) throw new FileNotFoundException(path);
        String base = path.substring(0, path.length() - 4);
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        if (b.limit() < 100 || b.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) throw new IOException("Not a shapefile: " + path);
        type = typeOf(b.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
        if (type == Geometry.Type.UNKNOWN) throw new IOException("Unsupported shape type in " + path);
        List<Map<String, Object>> rows = readDbf(new File(base + ".dbf"), new File(base + ".cpg"));
        int pos = 100, n = 0;
        while (pos + 12 <= b.limit()) {
            int len = b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            b.order(ByteOrder.LITTLE_ENDIAN);
            Geometry g = readShape(b, pos + 8);
            Map<String, Object> attrs = n < rows.size() ? rows.get(n) : new LinkedHashMap<>();
            if (g != null) features.add(new ShapefileFeature(n, g, attrs));
            n++;
            pos += 8 + len;
        }
        File prj = new File(base + ".prj");
        spatialReference = prj.isFile() ? wkidOf(new String(Files.readAllBytes(prj.toPath()), "UTF-8")) : null;
    }

    private static Geometry.Type typeOf(int t) {
        switch (t % 10) {
            case 1: return Geometry.Type.POINT;
            case 3: return Geometry.Type.POLYLINE;
            case 5: return Geometry.Type.POLYGON;
            case 8: return Geometry.Type.MULTIPOINT;
            default: return Geometry.Type.UNKNOWN;
        }
    }

    private static Geometry readShape(ByteBuffer b, int p) {
        Geometry.Type t = typeOf(b.getInt(p));
        if (t == Geometry.Type.POINT) return new Point(b.getDouble(p + 4), b.getDouble(p + 12));
        if (t == Geometry.Type.MULTIPOINT) {
            MultiPoint mp = new MultiPoint();
            int num = b.getInt(p + 36);
            for (int i = 0; i < num; i++) mp.add(b.getDouble(p + 40 + 16 * i), b.getDouble(p + 48 + 16 * i));
            return mp;
        }
        if (t == Geometry.Type.UNKNOWN) return null;
        MultiPath mp = t == Geometry.Type.POLYGON ? new Polygon() : new Polyline();
        int parts = b.getInt(p + 36), num = b.getInt(p + 40), xy = p + 44 + 4 * parts;
        for (int part = 0; part < parts; part++) {
            int s = b.getInt(p + 44 + 4 * part), e = part + 1 < parts ? b.getInt(p + 48 + 4 * part) : num;
            if (t == Geometry.Type.POLYGON && e - s > 1 && b.getDouble(xy + 16 * s) == b.getDouble(xy + 16 * (e - 1))
                    && b.getDouble(xy + 16 * s + 8) == b.getDouble(xy + 16 * (e - 1) + 8)) e--;
            for (int i = s; i < e; i++) {
                double x = b.getDouble(xy + 16 * i), y = b.getDouble(xy + 16 * i + 8);
                if (i == s) mp.startPath(x, y); else mp.lineTo(x, y);
            }
        }
        return mp;
    }

    private static List<Map<String, Object>> readDbf(File dbf, File cpg) throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (!dbf.isFile()) return rows;
        Charset cs = Charset.forName("UTF-8");
        if (cpg.isFile()) try { cs = Charset.forName(new String(Files.readAllBytes(cpg.toPath()), "US-ASCII").trim()); } catch (RuntimeException ignored) { }
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int count = b.getInt(4), header = b.getShort(8) & 0xFFFF, recLen = b.getShort(10) & 0xFFFF;
        List<String> names = new ArrayList<>();
        List<int[]> fields = new ArrayList<>();
        for (int f = 32, off = 1; f + 32 <= header && b.get(f) != 0x0D; f += 32) {
            int nameEnd = f;
            while (nameEnd < f + 11 && b.get(nameEnd) != 0) nameEnd++;
            names.add(new String(b.array(), f, nameEnd - f, "US-ASCII"));
            int len = b.get(f + 16) & 0xFF;
            fields.add(new int[]{off, len, b.get(f + 11), b.get(f + 17)});
            off += len;
        }
        for (int r = 0; r < count && header + (r + 1) * recLen <= b.limit(); r++) {
            int start = header + r * recLen;
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                int[] f = fields.get(i);
                String v = new String(b.array(), start + f[0], f[1], cs).trim();
                Object value = v;
                if ((f[2] == 'N' || f[2] == 'F') && !v.isEmpty()) {
                    try { value = f[3] == 0 ? (Object) Long.parseLong(v) : (Object) Double.parseDouble(v); } catch (NumberFormatException ignored) { }
                }
                row.put(names.get(i), value);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Recognises only UTM zones, Web Mercator and unprojected geographic text, mapping any
     * geographic .prj to WKID 4326 whatever its datum. Any other projection gives null, and then
     * queries never project those features.
     */
    private static SpatialReference wkidOf(String wkt) {
        Matcher m = Pattern.compile("(?i)UTM[ _]zone[ _](\\d+)([NS])?").matcher(wkt);
        if (m.find()) return SpatialReference.create(("S".equalsIgnoreCase(m.group(2)) ? 32700 : 32600) + Integer.parseInt(m.group(1)));
        if (wkt.contains("Mercator_Auxiliary_Sphere") || wkt.contains("Pseudo-Mercator") || wkt.contains("Web_Mercator")) return SpatialReference.create(3857);
        if (!wkt.contains("PROJCS") && wkt.contains("GEOGCS")) return SpatialReference.create(4326);
        return null;
    }

    @Override public Geometry.Type getGeometryType() { return type; }

    @Override public long getNumberOfFeatures() { return features.size(); }

    @Override public Envelope getExtent() {
        Envelope all = new Envelope(), e = new Envelope();
        for (ShapefileFeature f : features) {
            f.getGeometry().queryEnvelope(e);
            all.merge(e);
        }
        return all;
    }

    /**
     * Ignores every filter in the parameters, such as a where clause or a query geometry, and
     * returns all records, applying only the output spatial reference. The callback runs on the
     * calling thread before an already completed future is returned, whereas the SDK filters the
     * features and runs the query asynchronously.
     */
    public Future<FeatureResult> queryFeatures(QueryParameters params, CallbackListener<FeatureResult> callback) {
        SpatialReference out = params == null ? null : params.getOutSpatialReference();
        List<ShapefileFeature> result = new ArrayList<>();
        for (ShapefileFeature f : features) {
            Geometry g = out == null || spatialReference == null ? f.getGeometry() : GeometryEngine.project(f.getGeometry(), spatialReference, out);
            result.add(new ShapefileFeature(f.getId(), g, f.getAttributes()));
        }
        FeatureResult fr = new FeatureResult(result);
        if (callback != null) callback.onCallback(fr);
        return CompletableFuture.completedFuture(fr);
    }

    public void dispose() { features.clear(); }
}
