// Stand-in for requery sqlite-android: not the real library; runs the SQL on sqlite-jdbc and loads the extensions asked for
// (Spatialite's "libspatialite" is Debian's mod_spatialite here); query results come back as in-memory cursors.
package io.requery.android.database.sqlite

import android.database.Cursor
import android.database.MatrixCursor
import java.io.Closeable
import java.sql.Connection
import java.sql.PreparedStatement
import org.sqlite.SQLiteConfig

class SQLiteDatabase private constructor(private val connection: Connection) : Closeable {

    fun execSQL(sql: String) {
        connection.createStatement().use { it.execute(sql) }
    }

    fun query(sql: String): Cursor = query(sql, emptyArray())

    fun query(sql: String, selectionArgs: Array<Any?>): Cursor {
        connection.prepareStatement(sql).use { statement ->
            selectionArgs.forEachIndexed { i, arg -> bind(statement, i + 1, arg) }
            if (!statement.execute()) return MatrixCursor(arrayOf())
            statement.resultSet.use { rs ->
                val count = rs.metaData.columnCount
                val cursor = MatrixCursor(Array(count) { rs.metaData.getColumnLabel(it + 1) })
                while (rs.next()) cursor.addRow(Array(count) { rs.getObject(it + 1) })
                return cursor
            }
        }
    }

    private fun bind(statement: PreparedStatement, index: Int, arg: Any?) {
        when (arg) {
            null -> statement.setObject(index, null)
            is Double, is Float -> statement.setDouble(index, (arg as Number).toDouble())
            is Number -> statement.setLong(index, arg.toLong())
            is Boolean -> statement.setLong(index, if (arg) 1 else 0)
            is ByteArray -> statement.setBytes(index, arg)
            else -> statement.setString(index, arg.toString())
        }
    }

    override fun close() {
        connection.close()
    }

    companion object {
        const val OPEN_READONLY = 0x00000001

        @JvmStatic
        fun openDatabase(configuration: SQLiteDatabaseConfiguration, factory: Any?, errorHandler: Any?): SQLiteDatabase {
            val config = SQLiteConfig()
            config.enableLoadExtension(configuration.customExtensions.isNotEmpty())
            // Only OPEN_READONLY is read from openFlags, so a read-write open creates a missing
            // file here, while requery fails without CREATE_IF_NECESSARY.
            config.setReadOnly(configuration.openFlags and OPEN_READONLY != 0)
            val connection = config.createConnection("jdbc:sqlite:" + configuration.path)
            try {
                for (extension in configuration.customExtensions) {
                    val file = if (extension.path == "libspatialite") "mod_spatialite" else extension.path
                    connection.prepareStatement("select load_extension(?, ?)").use {
                        it.setString(1, file)
                        it.setString(2, extension.entryPoint)
                        it.execute()
                    }
                }
            } catch (e: Exception) {
                connection.close()
                throw e
            }
            return SQLiteDatabase(connection)
        }
    }
}
