// Stand-in for requery sqlite-android: not the real library; a loadable SQLite extension (file, entry point).
package io.requery.android.database.sqlite

class SQLiteCustomExtension(val path: String, val entryPoint: String?)
