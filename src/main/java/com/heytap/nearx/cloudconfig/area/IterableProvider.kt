/*
 * Reads a database config with plain SQLite. Each query opens the file at the trace's path
 * read-only, learns the table's columns from an empty select, and turns each matching row into a
 * CoreEntity. Nothing is kept between calls.
 */
package com.heytap.nearx.cloudconfig.area

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.api.ConfigProvider
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams

/**
 * Answers queries for a database config: the rows of its table `config` whose columns equal the
 * query's queryMap entries (entries naming no column are ignored).
 */
internal class IterableProvider<T>(private val configTrace: ConfigTrace) : ConfigProvider<T> {

    @Suppress("UNCHECKED_CAST")
    fun <R> provide(queryParams: QueryParams): Iterable<R> = queryConfigs(queryParams) as Iterable<R>

    @Suppress("UNCHECKED_CAST")
    override fun queryConfigs(queryParams: QueryParams): List<T> =
        SQLiteDatabase.openDatabase(configTrace.configPath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val columns = db.rawQuery("SELECT * FROM config LIMIT 0", null).use { it.columnNames.toSet() }
            // Keys are pasted into the SQL text while values go as bind arguments, so only real
            // column names get in. For example, {"lang":"en","x":"1"} with a lang column gives
            // `WHERE "lang" = ?` bound to "en".
            val where = queryParams.queryMap.filterKeys { it in columns }
            val sql = "SELECT * FROM config" +
                    if (where.isEmpty()) "" else where.keys.joinToString(" AND ", " WHERE ") { "\"$it\" = ?" }
            db.rawQuery(sql, where.values.toTypedArray()).use { cursor ->
                List(cursor.count) {
                    // Rows are read by index, and every value is read as a string.
                    cursor.moveToPosition(it)
                    CoreEntity(cursor.columnNames.associateWith { name -> cursor.getString(cursor.getColumnIndex(name)) }) as T
                }
            }
        }

    /**
     * Nothing is cached here, so the next query reads the new file anyway.
     */
    override fun onConfigChanged(configId: String, effectState: Int, moduleName: String) {
    }
}
