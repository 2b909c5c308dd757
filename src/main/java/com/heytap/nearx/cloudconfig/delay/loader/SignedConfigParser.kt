/*
 * Reads a signed config package from a stream, decides whether it is newer than the stored one,
 * verifies its ECDSA signature against the given public key and writes the content to a temp file.
 * readConfig wraps the outcome as a LoadResult. On success it holds the temp path and a
 * ConfigEntry; on failure it holds an empty path and no entry. Any skip, rejection or exception
 * gives the failure result, and the stream is closed in every case.
 */
package com.heytap.nearx.cloudconfig.delay.loader

import com.heytap.baselib.utils.SecurityUtils
import com.heytap.nearx.cloudconfig.api.ConfigLoader
import com.heytap.nearx.cloudconfig.bean.ConfigEntry
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.IoUtils
import com.heytap.nearx.cloudconfig.cache.DirConfig
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * 带签名的配置文件，由头部信息、配置文件内容的签名和配置文件内容组成，
 * 签名验证通过后将配置文件内容写入临时文件
 */
internal class SignedConfigParser(
    private val dirConfig: DirConfig,
    private val inputStream: InputStream,
    private val publicKey: String,
    private val newTrace: (String) -> ConfigTrace
) : ConfigLoader<LoadResult> {

    private var configName: String = ""

    private val parserLazy = lazy {
        object : TypeToken<InputStream, LoadResult>(this@SignedConfigParser) {}
    }

    @Throws(IOException::class)
    override fun load() = readConfig()

    @Throws(IOException::class)
    private fun parseConfig(input: InputStream?): ConfigTrace? = input?.let {

        try {
            val source = IoUtils.bufferSource(IoUtils.streamSource(input))

            // The first two shorts are read and discarded, and totalSize counts neither them nor
            // itself. Example: totalSize 100 with a 10-byte name leaves 100 - 2 - 10 - 4 - 1 = 83
            // signature bytes, and everything after the signature is the content.
            source.readShort()
            source.readShort()

            //文件总长度
            val totalSize = source.readInt()

            //Config 名称长度
            val nameLength = source.readShort()

            //Config 名称的byte数组
            val nameArray = source.readByteArray(nameLength.toLong())

            //Config 版本号
            val version = source.readInt()

            //Config 配置文件类型
            val type = source.readByte()

            //配置文件内容的签名
            val signature = source.readByteArray((totalSize - Short.SIZE_BYTES - nameLength - Int.SIZE_BYTES - Byte.SIZE_BYTES).toLong())

            //配置文件内容
            val dataArray = source.readByteArray()

            source.close()

            configName = nameArray.toString(Charsets.UTF_8)

            if (dirConfig.hasConfigFlag(configName, version)) {
                return null
            }

            //判断本地的Config是否存在
            val localVer = dirConfig.getConfigValue(configName)
            val targetPath = dirConfig.createPath(configName, localVer, type.toInt())
            val originFile = File(targetPath)

            // When the stored version is at least as new and its file exists, a trace is still
            // created pointing at the existing file, but null is returned, so readConfig reports
            // failure.
            if (localVer >= version && originFile.exists()) {
                newTrace(configName).apply {
                    configType = type.toInt()
                    configVersion = localVer
                    configPath = targetPath
                }

                return null
            }

            // The signature covers only the content bytes and is checked only after the version
            // test, so old packages are skipped without verification.
            if (!SecurityUtils.ECDSA.verify(dataArray, signature, publicKey)) {
                //签名验证失败，直接丢弃
                return null
            }

            // A newer version replaces the stored ones of this config.
            dirConfig.deleteOldSources(configName, type.toInt(), originFile)

            val tempPath = dirConfig.createPath(configName, version, 0, "temp_config")

            // The content goes to a path built with type 0 and a temp_config argument, and the
            // returned trace points there rather than at the final config path.
            IoUtils.bufferSink(IoUtils.fileSink(File(tempPath))).apply {
                write(dataArray)
                flush()
            }.close()

            return newTrace(configName).apply {
                configType = type.toInt()
                configVersion = version
                configPath = tempPath
                // The new version is recorded only after the temp file has been written.
                dirConfig.setConfigValue(configId, version)
            }

        } catch (e: Exception) {
            null
        } finally {
            input.close()
        }
    }

    private fun getParser() = parserLazy.value

    @Throws(IOException::class)
    fun getParsed() = getParser().load()

    @Throws(IOException::class)
    fun readConfig(): LoadResult {
        return parseConfig(inputStream)?.run {
            LoadResult(true, configPath, ConfigEntry(configId, configType, configVersion))
        } ?: LoadResult(false, "", null)
    }
}
