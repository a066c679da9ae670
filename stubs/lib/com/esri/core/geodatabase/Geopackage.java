// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a GeoPackage file opened with Android's SQLite; each feature table holds fid, name and geom.
package com.esri.core.geodatabase;

import android.database.sqlite.SQLiteDatabase;

public class Geopackage {
    final SQLiteDatabase db;

    public Geopackage(String path) {
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public GeopackageFeatureTable getGeopackageFeatureTable(String name) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + name + "\" (fid INTEGER PRIMARY KEY AUTOINCREMENT, geom BLOB, name TEXT)");
        return new GeopackageFeatureTable(this, name);
    }

    public void dispose() { db.close(); }
}
