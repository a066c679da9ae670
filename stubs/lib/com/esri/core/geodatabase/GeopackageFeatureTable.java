// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a GeoPackage feature table (geometry as GeoPackage binary).
package com.esri.core.geodatabase;

import android.content.ContentValues;
import android.database.Cursor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.table.FeatureTable;
import com.esri.core.table.TableException;

public class GeopackageFeatureTable extends FeatureTable {
    private static final GeometryFactory JTS = new GeometryFactory();
    private final Geopackage geopackage;
    private final String table;

    GeopackageFeatureTable(Geopackage geopackage, String table) { this.geopackage = geopackage; this.table = "\"" + table + "\""; }

    public Geopackage getGeopackage() { return geopackage; }

    public long addFeature(GeopackageFeature feature) throws TableException {
        byte[] wkb = new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(feature.geometry.toJts(JTS));
        ByteBuffer blob = ByteBuffer.allocate(8 + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        // Always writes SRS ID 3857 into the geometry header, whatever the feature's spatial
        // reference, whereas the SDK uses the table's own spatial reference.
        blob.put((byte) 'G').put((byte) 'P').put((byte) 0).put((byte) 1).putInt(3857).put(wkb);
        ContentValues values = new ContentValues();
        values.put("geom", blob.array());
        // Only the "name" attribute is stored and all other attributes are dropped, unlike the
        // SDK, which writes each attribute to its field.
        Object name = feature.attributes == null ? null : feature.attributes.get("name");
        values.put("name", name == null ? null : name.toString());
        try {
            return geopackage.db.insertOrThrow(table, null, values);
        } catch (RuntimeException e) {
            throw new TableException("Could not add the feature", e);
        }
    }

    private static Geometry decode(byte[] blob) throws Exception {
        int env = (blob[3] >> 1) & 7;
        int start = 8 + (env == 1 ? 32 : env == 2 || env == 3 ? 48 : env == 4 ? 64 : 0);
        return Geometry.fromJts(new WKBReader(JTS).read(Arrays.copyOfRange(blob, start, blob.length)));
    }

    @Override public long getNumberOfFeatures() {
        try (Cursor c = geopackage.db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    @Override public Geometry.Type getGeometryType() {
        try (Cursor c = geopackage.db.rawQuery("SELECT geom FROM " + table + " WHERE geom IS NOT NULL LIMIT 1", null)) {
            return c.moveToFirst() ? decode(c.getBlob(0)).getType() : Geometry.Type.UNKNOWN;
        } catch (Exception e) {
            return Geometry.Type.UNKNOWN;
        }
    }

    @Override public Envelope getExtent() {
        Envelope all = new Envelope(), e = new Envelope();
        try (Cursor c = geopackage.db.rawQuery("SELECT geom FROM " + table + " WHERE geom IS NOT NULL", null)) {
            while (c.moveToNext()) {
                decode(c.getBlob(0)).queryEnvelope(e);
                all.merge(e);
            }
        } catch (Exception ignored) {
        }
        return all;
    }
}
