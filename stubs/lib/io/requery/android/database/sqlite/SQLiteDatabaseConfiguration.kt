// Stand-in for requery sqlite-android: not the real library; what a database opens with (path, flags, extensions).
package io.requery.android.database.sqlite

class SQLiteDatabaseConfiguration(
    val path: String,
    val openFlags: Int,
    val customFunctions: List<Any>,
    val functions: List<Any>,
    val customExtensions: List<SQLiteCustomExtension>
)
