/*
 * Exercises CloudConfig end to end against a local ConfigServer: each test publishes payloads with
 * server.put, builds a client through cloudConfig(), asks for a product version with update and
 * then checks traces, stored files, service proxies and observers. The server is started when the
 * test instance is built and stopped in tearDown. The third argument of put becomes the config's
 * version, and the fourth goes with the payload kind: 1 for SQLite bytes from database, 2 for
 * plain bytes and 3 for archives from zip. AreaService reaches the "areas" database through the
 * provider set up in cloudConfig.
 */
package com.heytap.nearx.cloudconfig

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import cloudserver.ConfigServer
import com.heytap.nearx.cloudconfig.annotation.CountryCode
import com.heytap.nearx.cloudconfig.api.ServiceConfigProvider
import com.heytap.nearx.cloudconfig.area.ConfigUrlProvider
import com.heytap.nearx.cloudconfig.area.CountryAreaHost
import com.heytap.nearx.cloudconfig.bean.ConfigResult
import com.heytap.nearx.cloudconfig.bean.ConfigStates
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class CloudConfigTest {
    interface AreaService {
        /**
         * The country argument picks rows by the table's country column: a null or empty one falls
         * back to the builder's region, and one with no row, such as "oc", gets the CN row.
         */
        fun hosts(@CountryCode("country") country: String?): List<CoreEntity>
        fun tagged(tag: String?, @CountryCode("country") country: String?): List<CoreEntity>
        /**
         * Emits the rows once on subscribe and again after an update changes the config.
         */
        fun watch(@CountryCode("country") country: String?): Observable<List<CoreEntity>>
    }

    /** Each method queries the config it is named after. */
    interface StoredService {
        /**
         * notes is published as a single file, so its result has one item pointing at it; pack is
         * an archive, and missing is never published, which the proxy answers with null.
         */
        fun notes(): ConfigResult?
        fun pack(): ConfigResult?
        fun missing(): List<CoreEntity>?
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Started at construction; JUnit builds a new instance for each test method, so tests never
     * share published configs.
     */
    private val server = ConfigServer().start()

    @After
    fun tearDown() = server.stop()

    /**
     * Rows are "COUNTRY=host" strings split on "=" into the two columns, so "DE=de.host" inserts
     * ("DE", "de.host").
     */
    private fun database(vararg rows: String): ByteArray {
        // The old file is deleted first, otherwise CREATE TABLE would fail on the table a previous
        // call left behind.
        val file = File(context.cacheDir, "src.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE config (country TEXT, host TEXT)")
            rows.forEach { db.execSQL("INSERT INTO config VALUES (?, ?)", it.split("=").toTypedArray()) }
        }
        // Read only after use has closed the database, so the bytes hold every inserted row.
        return file.readBytes()
    }

    /**
     * The region, the third ApkBuildInfo argument, is what a query without a country falls back
     * to; passing another server's key makes signature checks fail.
     */
    private fun cloudConfig(region: String = "de", key: String = server.publicKey) = CloudConfig.Builder()
        .productId("p1")
        .apiEnv(ConfigEnv.TEST)
        .apkBuildInfo(ApkBuildInfo("c", "1", region))
        .configServer(ConfigUrlProvider(server.url), key)
        .configs(object : ServiceConfigProvider {
            // Returns "areas" whatever class it is given; registered with AreaService, so
            // AreaService queries read the database published under that id.
            override fun configInfo(service: Class<*>) = Pair<Any, Int>("areas", -1)
        }, AreaService::class.java)
        .build(context)

    /**
     * Closing the ZipOutputStream inside use writes the archive's trailer before the bytes are
     * taken; entries keep the order given.
     */
    private fun zip(vararg files: Pair<String, String>) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> files.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second.toByteArray()) } }
    }.toByteArray()

    /**
     * Returns once configVersion reaches version or after wait milliseconds, polling every 20 ms;
     * it never fails on timeout, so callers assert the outcome themselves.
     */
    private fun CloudConfig.update(version: Int, wait: Long = 10_000) {
        updateConfigVersion(version)
        val end = System.currentTimeMillis() + wait
        while (configVersion().second < version && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** Waits for a value delivered on the main thread, letting the main looper run. */
    private fun <T> LinkedBlockingQueue<T>.pollOnMain(): T? {
        val end = System.currentTimeMillis() + 10_000
        // The test runs on the main thread, so tasks posted to the main looper run only when
        // idle() is called here; null comes back after ten seconds without a value.
        while (isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        return poll()
    }

    /**
     * The host column of each row, in row order.
     */
    private fun List<CoreEntity>.hosts() = map { it.columns["host"] }

    @Test
    fun updateDownloadsVerifiesUnpacksAndStoresFileAndDatabase() {
        // Product version 1 carries the areas database at version 1 and the notes file at version
        // 3.
        server.put("p1", "areas", 1, 1, database("CN=cn.host", "DE=de.host"))
        server.put("p1", "notes", 3, 2, "hello".toByteArray())
        val config = cloudConfig()
        config.update(1)

        assertEquals(Pair("p1", 1), config.configVersion())
        val notes = config.configTraceFor("notes")
        assertEquals(ConfigStates.UPDATED, notes.state)
        assertEquals("hello", File(notes.configPath).readText())
        // A null country falls back to the "de" region, so only the DE row matches.
        assertEquals(listOf("de.host"), config.create(AreaService::class.java).hosts(null).hosts())
        // A new instance finds both in its cache.
        val again = cloudConfig()
        // Loaded from cache rather than downloaded, areas reports INIT instead of UPDATED.
        assertEquals(ConfigStates.INIT, again.configTraceFor("areas").state)
        assertEquals(3, again.configTraceFor("notes").configVersion)
        assertEquals(Pair("p1", 1), again.configVersion())
    }

    @Test
    fun fileAndDirectoryConfigsAnswerQueriesAndFileObservers() {
        server.put("p1", "notes", 1, 2, "hello".toByteArray())
        // The manifest lists the items whose files make up the result, in that order.
        server.put("p1", "pack", 1, 3, zip("TapManifest" to """{"configId":"pack","version":1,"items":[{"name":"a.txt"},{"name":"data.txt"}]}""", "a.txt" to "A", "data.txt" to "D"))
        val config = cloudConfig()
        config.update(1)
        val stored = config.create(StoredService::class.java)
        assertEquals("hello", File(stored.notes()!!.items.single().path!!).readText())
        val pack = stored.pack()!!
        assertEquals(Pair("pack", 1), Pair(pack.configId, pack.version))
        // Each item takes the file of exactly its name, though "data.txt" contains "a.txt".
        assertEquals(listOf("A", "D"), pack.items.map { File(it.path!!).readText() })
        // An unknown config answers as a config with no rows.
        assertNull(stored.missing())
        // A directory without its manifest answers as a directory config not stored.
        server.put("p1", "pack", 2, 3, zip("a.txt" to "A"))
        config.update(2)
        assertEquals(ConfigResult(), stored.pack())

        val files = LinkedBlockingQueue<File>()
        // observeFile emits the current notes file on subscribe, which first captures.
        config.fileService.observeFile("notes").subscribe { files.add(it) }
        val first = files.poll(10, TimeUnit.SECONDS)!!
        server.put("p1", "notes", 2, 2, "bye".toByteArray())
        // Notes version 2 arrives as a new file and is emitted; the version 1 file it replaces is
        // deleted.
        config.update(3)
        assertEquals("bye", files.poll(10, TimeUnit.SECONDS)?.readText())
        assertFalse(first.exists())
    }

    @Test
    fun servedIntervalRefusesAnEarlyUpdate() {
        server.put("p1", "notes", 1, 2, "hello".toByteArray())
        // Set before the first update so that response carries the interval which then gates the
        // next request.
        server.interval = "1,60,60,0,0,0"
        val config = cloudConfig()
        config.update(1)
        server.put("p1", "notes", 2, 2, "bye".toByteArray())
        // A short wait, since the version is expected to stay at 1 and polling would otherwise run
        // the full ten seconds.
        config.update(2, wait = 1_000)
        assertEquals(Pair("p1", 1), config.configVersion())
    }

    @Test
    fun badSignatureOrCurrentVersionStoresNothing() {
        server.put("p1", "notes", 1, 2, "hello".toByteArray())
        // The key of a fresh, never started server does not match the payload's signature.
        val forged = cloudConfig(key = ConfigServer().publicKey)
        forged.update(1)
        assertEquals(ConfigStates.FAILED, forged.configTraceFor("notes").state)
        // Failing verification leaves no file at the traced path.
        assertFalse(File(forged.configTraceFor("notes").configPath).exists())

        val config = cloudConfig()
        config.update(2)
        val path = config.configTraceFor("notes").configPath
        // Republished under version 1, the one already stored, notes is not downloaded again: path
        // and content stay as they were.
        server.put("p1", "notes", 1, 2, "changed".toByteArray())
        config.update(3)
        assertEquals(path, config.configTraceFor("notes").configPath)
        assertEquals("hello", File(path).readText())
    }

    @Test
    fun serviceQueryTakesCountryFromArgumentRegionAndSystem() {
        server.put("p1", "areas", 1, 1, database("CN=cn.host", "US=us.host", "DE=de.host"))
        val config = cloudConfig()
        config.update(1)
        val service = config.create(AreaService::class.java)
        assertEquals(listOf("us.host"), service.hosts("us").hosts())
        // No row for "oc", so the CN row answers.
        assertEquals(listOf("cn.host"), service.hosts("oc").hosts())
        // An empty country is treated like null and uses the "de" region.
        assertEquals(listOf("de.host"), service.hosts("").hosts())
        // Only the CountryCode parameter picks the country; the tag argument does not.
        assertEquals(listOf("us.host"), service.tagged("fr", "us").hosts())
        // Without a region code: system properties, then the locale.
        assertEquals("US", CountryAreaHost.resolveCountryCode(context, null))
        // Robolectric's default locale gives "US"; the track region property overrides it, and the
        // user region property overrides both.
        ShadowSystemProperties.override(DeviceRegion.getTrackRegionCode(), "FR")
        assertEquals("FR", CountryAreaHost.resolveCountryCode(context, null))
        ShadowSystemProperties.override(DeviceRegion.getUserRegionCode(), "IT")
        assertEquals("IT", CountryAreaHost.resolveCountryCode(context, null))
    }

    @Test
    fun observedConfigFiresOnSubscribeAndOnChange() {
        server.put("p1", "areas", 1, 1, database("DE=de.host"))
        val config = cloudConfig()
        config.update(1)
        val results = LinkedBlockingQueue<List<CoreEntity>>()
        // The callback checks that it runs on the main looper, which
        // observeOn(Scheduler.getMain()) must ensure.
        config.create(AreaService::class.java).watch(null).observeOn(Scheduler.getMain()).subscribe {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            results.add(it)
        }
        // The first value is delivered on subscribe, before any new update.
        assertEquals(listOf("de.host"), results.pollOnMain()?.hosts())

        server.put("p1", "areas", 2, 1, database("DE=de2.host"))
        config.update(2)
        assertEquals(listOf("de2.host"), results.pollOnMain()?.hosts())
        // Exactly one emission per change, none duplicated.
        assertTrue(results.isEmpty())
    }
}
