/*
 * Unpacks a downloaded gzip config into a plain cache file and returns that file's absolute path.
 * The path is built with type 2 rather than the entry's own type. It is returned whether or not
 * the download or the unpacking succeeded, so callers learn of success only through the TaskStat
 * steps 2, 3 and 4 or onError.
 */
package com.heytap.nearx.cloudconfig.delay.loader

import com.heytap.nearx.cloudconfig.api.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.ConfigEntry
import com.heytap.nearx.cloudconfig.bean.IoUtils
import com.heytap.nearx.cloudconfig.cache.DirConfig
import com.heytap.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

internal class CompressedFileLoader(
    private val dirConfig: DirConfig,
    private val data: LoadResult,
    private val listener: TaskStat?
) : ConfigLoader<String> {

    /**
     * Set when unpacking starts and cleared in verifyFile once the file exists; while it is still
     * set and the cache file exists, a later call reuses that file and only deletes the download.
     */
    private val decompressing = AtomicBoolean(false)

    private val configLazy = lazy { data.config!! }

    private val decompressorLazy = lazy {
        object : TypeToken<LoadResult, String>(this@CompressedFileLoader) {}
    }

    override fun load() = loadPath()

    private fun decompress(data: LoadResult): File {

        val cacheFile = File(buildFilePath())

        if (data.isSuccess) {
            listener?.onStep(2)

            val decompressFlag = decompressing.compareAndSet(false, true)

            if (!decompressFlag && cacheFile.exists()) {
                File(data.filePath).let {
                    if (it.exists())
                        it.delete()
                }
                return cacheFile
            }

            try {
                // Both files are closed whether or not the unpacking throws.
                IoUtils.bufferSink(IoUtils.fileSink(cacheFile)).use { sink ->
                    IoUtils.gzipSource(IoUtils.fileSource(File(data.filePath!!))).use { source ->
                        sink.writeAll(source)
                        sink.flush()
                    }
                }

                // The download is deleted only after the copy completes; on an exception it is
                // kept and the error goes to the listener.
                File(data.filePath).delete()

            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
        return cacheFile
    }

    private fun verifyFile(file: File) {

        if (file.exists()) {
            listener?.onStep(3)

            try {
                file.setWritable(true)

                decompressing.set(false)

                // Step 4 carries the path and is reported only when the file is readable;
                // otherwise nothing further is signalled.
                if (file.canRead()) {
                    listener?.onStep(4, buildFilePath())
                }
            } catch (e: SQLException) {
                listener?.onError(e)
            }
        }
    }

    /**
     * 配置文件信息
     */
    private fun getConfigInfo(): ConfigEntry = configLazy.value

    private fun getDecompressor() = decompressorLazy.value

    @Throws(IOException::class)
    fun readText() = getDecompressor().load()

    fun loadPath(): String {
        val cacheFile = decompress(data)
        verifyFile(cacheFile)
        return cacheFile.absolutePath
    }

    private fun buildFilePath() = getConfigInfo().run {
        dirConfig.createPath(configId, version, 2)
    }
}
