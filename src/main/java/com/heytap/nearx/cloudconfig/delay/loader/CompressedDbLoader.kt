/*
 * Unpacks a downloaded gzip config into an SQLite database file and checks that it opens,
 * reporting progress steps 2, 3 and 4 and any error to the optional TaskStat. load runs decompress
 * and then verifyDatabase. It always returns the target path with a flag telling whether the
 * database opened. The path comes from the config entry's id, version and type through DirConfig,
 * so data.config must be non-null even when the download failed.
 */
package com.heytap.nearx.cloudconfig.delay.loader

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.api.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.ConfigEntry
import com.heytap.nearx.cloudconfig.bean.IoUtils
import com.heytap.nearx.cloudconfig.cache.DirConfig
import com.heytap.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.io.IOException
import android.database.SQLException
import java.util.concurrent.atomic.AtomicBoolean

internal class CompressedDbLoader(
    private val dirConfig: DirConfig,
    private val data: LoadResult,
    private val listener: TaskStat?
) : ConfigLoader<Pair<Boolean, String>> {

    /**
     * Set when an unpacking starts and cleared only after the database has been opened; a call
     * that finds it already set with the database present reuses that file instead of unpacking
     * again.
     */
    private val decompressing = AtomicBoolean(false)

    private val configLazy = lazy { data.config!! }

    private val decompressorLazy = lazy {
        object : TypeToken<LoadResult, Pair<Boolean, String>>(this@CompressedDbLoader) {}
    }

    override fun load(): Pair<Boolean, String> {
        return loadDatabase()
    }

    private fun decompress(data: LoadResult): File? {
        return if (data.isSuccess) {
            listener?.onStep(2)

            val decompressFlag = decompressing.compareAndSet(false, true)
            val dbPath = buildFilePath()
            val dbFile = File(dbPath)

            if (!decompressFlag && dbFile.exists()) {
                File(data.filePath).let {
                    if (it.exists())
                        it.delete()
                }
                return dbFile
            }

            // The config directory may not exist yet, and the file sink cannot be opened without
            // it.
            dbFile.parentFile?.let {
                if (!it.exists())
                    it.mkdirs()
            }

            try {
                // Both files are closed whether or not the unpacking throws.
                IoUtils.bufferSink(IoUtils.fileSink(dbFile)).use { sink ->
                    IoUtils.gzipSource(IoUtils.fileSource(File(data.filePath!!))).use { source ->
                        sink.writeAll(source)
                        sink.flush()
                    }
                }

                // The archive is deleted only after a full write; on an exception it stays, and
                // the null result makes load report false.
                File(data.filePath).delete()

                dbFile
            } catch (e: Exception) {
                listener?.onError(e)
                null
            }
        } else null


    }

    private fun verifyDatabase(dbFile: File): Boolean {
        var isAvailable = false

        if (dbFile.exists()) {
            listener?.onStep(3)

            try {
                dbFile.setWritable(true)

                // Opening read-only is the check itself: a file that cannot be opened throws
                // SQLException, which is reported and leaves the result false.
                val database = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)

                decompressing.set(false)

                if (database.isOpen) {
                    database.close()

                    listener?.onStep(4, buildFilePath())

                    isAvailable = true
                }

            } catch (e: SQLException) {
                listener?.onError(e)
            }
        }

        return isAvailable
    }

    /**
     * 配置文件信息
     */
    private fun getConfigInfo(): ConfigEntry = configLazy.value

    private fun getDecompressor() = decompressorLazy.value

    @Throws(IOException::class)
    fun readContent() = getDecompressor().load()

    fun loadDatabase(): Pair<Boolean, String> {
        val targetDb = decompress(data)
        val isAvailable = if (targetDb != null) verifyDatabase(targetDb) else false
        return Pair(isAvailable, buildFilePath())
    }

    private fun buildFilePath() = getConfigInfo().run {
        dirConfig.createPath(configId, version, type)
    }
}
