/*
 * Persists HTTP DNS state in a SQLite file: resolved IPs, domain units and whitelisted hosts each
 * have one table. Every table declares a unique key with ON CONFLICT REPLACE, so a plain insert of
 * an existing key overwrites the old row instead of failing. Reads and writes run on the calling
 * thread, and only updateAddressInfo groups its steps in a transaction.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.common.Logger
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import okhttp3.httpdns.IpInfo

/**
 * The HTTP DNS store: IPs per host, carrier and DNS type, domain units per host and aug, and the
 * whitelist.
 */
class HttpDnsDao private constructor(context: Context, private val logger: Logger, dbName: String) {
    /**
     * Schema version 1; onCreate runs only when the file is opened with no tables yet.
     */
    private val helper = object : SQLiteOpenHelper(context, dbName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE ip_info (host TEXT, carrier TEXT, dnsType INTEGER, ip TEXT, port INTEGER, ttl INTEGER," +
                    " weight INTEGER, dnUnitSet TEXT, expire INTEGER, failCount INTEGER, failTime INTEGER, failMsg TEXT," +
                    " UNIQUE (host, carrier, dnsType, ip, port) ON CONFLICT REPLACE)"
            )
            db.execSQL(
                "CREATE TABLE domain_unit (host TEXT, aug TEXT, adg TEXT, dnUnitSet TEXT, expire INTEGER," +
                    " UNIQUE (host, aug) ON CONFLICT REPLACE)"
            )
            // Since the primary key replaces on conflict, a host listed twice in saveWhiteList
            // leaves a single row.
            db.execSQL("CREATE TABLE white_list (host TEXT PRIMARY KEY ON CONFLICT REPLACE)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private val db: SQLiteDatabase get() = helper.writableDatabase

    fun saveIpInfos(list: List<IpInfo>) {
        list.forEach { db.insert("ip_info", null, it.toValues()) }
    }

    /** Replaces the stored IPs of the address's host, carrier and DNS type with its list. */
    fun updateAddressInfo(info: AddressInfo) {
        // Read once so the transaction begins, commits and ends on the same database object.
        val db = db
        db.beginTransaction()
        try {
            // Delete and re-insert share one transaction: if an insert throws, endTransaction runs
            // without setTransactionSuccessful and the old rows come back. An empty ipList leaves
            // no rows for that key. dnsType is passed as text because selection arguments are
            // strings.
            db.delete("ip_info", "host = ? AND carrier = ? AND dnsType = ?", arrayOf(info.host, info.carrier, "${info.dnsType}"))
            info.ipList.forEach { db.insert("ip_info", null, it.toValues()) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        logger.d(TAG, "saved ${info.ipList.size} ips of ${info.host}")
    }

    /**
     * host, carrier and dnsType come from the arguments, not the columns; toList drains the lazy
     * sequence inside use, before the cursor closes.
     */
    fun getIpInfos(host: String, carrier: String, dnsType: Int): List<IpInfo> =
        db.query("ip_info", null, "host = ? AND carrier = ? AND dnsType = ?", arrayOf(host, carrier, "$dnsType"), null, null, null)
            .use { c ->
                generateSequence { if (c.moveToNext()) c else null }.map {
                    // A NULL ip column becomes an empty string.
                    IpInfo(
                        host = host, dnsType = dnsType, carrier = carrier, ip = c.str("ip").orEmpty(), port = c.num("port").toInt(),
                        ttl = c.num("ttl"), weight = c.num("weight").toInt(), dnUnitSet = c.str("dnUnitSet"),
                        expire = c.num("expire"), failCount = c.num("failCount").toInt(), failTime = c.num("failTime"),
                        failMsg = c.str("failMsg")
                    )
                }.toList()
            }

    fun updateDomainUnit(entity: DomainUnitEntity) {
        db.insert("domain_unit", null, ContentValues().apply {
            put("host", entity.host)
            put("aug", entity.aug)
            put("adg", entity.adg)
            put("dnUnitSet", entity.dnUnitSet)
            put("expire", entity.expire)
        })
    }

    fun removeDomainUnit(host: String, aug: String) {
        db.delete("domain_unit", "host = ? AND aug = ?", arrayOf(host, aug))
    }

    /**
     * The unique key allows at most one row, so only the first is read; a NULL dnUnitSet or adg
     * becomes an empty string.
     */
    fun getDomainUnit(host: String, aug: String): DomainUnitEntity? =
        db.query("domain_unit", null, "host = ? AND aug = ?", arrayOf(host, aug), null, null, null).use { c ->
            if (c.moveToNext()) DomainUnitEntity(c.str("dnUnitSet").orEmpty(), c.num("expire"), host, aug, c.str("adg").orEmpty()) else null
        }

    /**
     * The given hosts replace the whole list; an empty list leaves the table empty.
     */
    fun saveWhiteList(hosts: List<String>) {
        clearWhiteList()
        hosts.forEach { db.insert("white_list", null, ContentValues().apply { put("host", it) }) }
    }

    fun getWhiteList(): List<String> =
        db.query("white_list", null, null, null, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) c.str("host") else null }.toList()
        }

    fun removeWhiteList(host: String) {
        db.delete("white_list", "host = ?", arrayOf(host))
    }

    fun clearWhiteList() {
        db.delete("white_list", null, null)
    }

    private fun IpInfo.toValues() = ContentValues().apply {
        put("host", host)
        put("carrier", carrier)
        put("dnsType", dnsType)
        put("ip", ip)
        put("port", port)
        put("ttl", ttl)
        put("weight", weight)
        put("dnUnitSet", dnUnitSet)
        put("expire", expire)
        put("failCount", failCount)
        put("failTime", failTime)
        put("failMsg", failMsg)
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the result.
     */
    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun Cursor.num(column: String): Long = getLong(getColumnIndexOrThrow(column))

    companion object {
        private const val TAG = "HttpDnsDao"

        fun create(context: Context) = create(context, Logger(), "httpdns.db", "")

        /** One store per file: dbName followed by suffix. */
        fun create(context: Context, logger: Logger, dbName: String, suffix: String) = HttpDnsDao(context, logger, dbName + suffix)
    }
}
