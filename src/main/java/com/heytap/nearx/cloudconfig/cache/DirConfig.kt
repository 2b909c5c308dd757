/*
 * DirConfig lays out on-device storage for cloud config data, scoped by product, process, test
 * environment and condition string. It keeps versions and flags in one SharedPreferences file,
 * file and directory sources under config dir, condition dir and "files", and database sources
 * under names starting with dbPrefix. createPath turns a configId, version and source type into
 * the path for that source. listCachedConfigs scans those sources, keeps the newest version of
 * each configId and deletes older ones. clearOtherConditions removes directories, databases and
 * prefs files of the same product key that belong to other condition tags.
 */
package com.heytap.nearx.cloudconfig.cache

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.ConfigEnv
import com.heytap.nearx.cloudconfig.api.DataPathProvider
import com.heytap.nearx.cloudconfig.bean.ConfigEntry
import com.heytap.nearx.cloudconfig.util.LogUtils
import com.heytap.nearx.cloudconfig.util.ProcessUtils
import com.heytap.nearx.cloudconfig.util.formatName
import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal class DirConfig(
        private val context: Context,
        env: ConfigEnv,
        productId: String,
        private val configRootDir: String,
        conditions: String,
        private val logger: Logger?,
        private val test: Boolean,
        processName: String
) : DataPathProvider {

    companion object {
        private val namePattern = "^Nearx_[A-Za-z0-9_-]+@\\d+$".toRegex()
        private const val TAG = "DirData"
        private const val TAG_DATA = "DataSource"
    }

    private val conditionTag: String
    private val productKey: String
    private val dbPrefix: String
    private val prefsName: String

    val isTest: Boolean
        get() = test

    init {
        // An empty processName falls back to the ProcessUtils lookup, so each process gets its own
        // key.
        val mProcessName = if (processName.isEmpty()) ProcessUtils.getProcessName(context) else processName
        LogUtils.log("DirConfig", "mProcessName :   $mProcessName")
        // For productId "p1", process "com.app" and a test env this gives "p1_com.app_test". The
        // isTest property reports the constructor flag test, not env.isTest.
        productKey = productId + "_" + mProcessName + if (env.isTest) "_test" else ""
        conditionTag = "Nearx${formatName(conditions)}"

        // dbPrefix is the name prefix that ties a database to this product key and condition tag;
        // every database filter below builds its regex from it.
        dbPrefix = "Nearx_${productKey}_${conditionTag}_"
        prefsName = "CloudConfig@Nearx_${formatName(productKey)}_$conditionTag"
    }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    /**
     * From API 24 the path is built directly under dataDir. Earlier versions search the parent of
     * filesDir for a "shared_prefs" directory and give null if none is found or an exception is
     * thrown; prefs cleanup in clearOtherConditions is then skipped.
     */
    private val sharedPrefsDir: File? by lazy {
        // 应用的 SharedPreferences 文件所在目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            File(context.dataDir, "shared_prefs")
        else try {
              context.filesDir.parentFile
                    ?.listFiles(sharedPrefsDirFilter)
                    ?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A non-empty configRootDir gives root/productKey, created if missing. If it cannot be
     * created, the app-private getDir(productKey) is used instead.
     */
    private val configDir: File by lazy {
        if (configRootDir.isNotEmpty()) {
            val customizeDir = File(configRootDir + File.separator + productKey)
            if (customizeDir.exists() || customizeDir.mkdirs()) {
                return@lazy customizeDir
            }
            log("create Dir[$customizeDir] failed.., use Default Dir")
        }

        context.getDir(productKey, Context.MODE_PRIVATE)
    }
    private val conditionDir: File by lazy {
        val directory = File(configDir.toString() + File.separator + conditionTag)
        if (!directory.exists()) {
            directory.mkdir()
        }
        directory
    }

    private val filesDir: File by lazy {
        val directory = File(conditionDir.toString() + File.separator + "files")
        if (!directory.exists()) {
            directory.mkdir()
        }
        directory
    }

    private val tempDir: File by lazy {
        val directory = File(conditionDir.toString() + File.separator + "temp")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        directory
    }


    fun getConfigValue(configId: String, defValue: Int = 0): Int =
            prefs.getInt(configId, defValue)

    fun setConfigValue(configId: String, version: Int) {
        prefs.edit().putInt(configId, version).apply()
    }

    /**
     * Flags are keyed by configId and version, e.g. "abc_3", so each version has its own boolean.
     */
    fun markConfigFlag(configId: String, version: Int) {
        prefs.edit().putBoolean("${configId}_$version", true).apply()
    }

    fun hasConfigFlag(configId: String, version: Int): Boolean =
            prefs.getBoolean("${configId}_$version", false)

    var productVersion: Int
        get() = prefs.getInt("ProductVersion", 0)
        set(version) {
            prefs.edit().putInt("ProductVersion", version).apply()
            log("update product version. {ProductVersion -> $version}", TAG_DATA)
        }

    val conditionsDimen: Int
        get() = prefs.getInt("ConditionsDimen", 0)

    /**
     * Files are scanned before databases, and mergeSource puts newer duplicates at the front.
     */
    fun listCachedConfigs(): List<ConfigEntry> {
        // 从ConfigFiles中收集列表
        val entries = CopyOnWriteArrayList<ConfigEntry>()
        filesDir.listFiles(configFileFilter)?.apply {
            forEach { src ->
                log(">> local cached fileConfig is $src")
                // Regular files count as type 2, directories as type 3, matching the cases in
                // createPath.
                mergeSource(if (src.isFile) 2 else 3, entries, src)
            }
        }

        // 从Database中收集列表
        for (name in context.databaseList().filter { it.matches("^$dbPrefix\\S+@\\d+\$".toRegex()) }) {
            log(">> find local config database is [$name]")
            // File(name) only wraps the bare database name, so parseSourceName can strip dbPrefix
            // from it.
            mergeSource(1, entries, File(name))
        }

        // 合并ConfigId相同的重复项, 保留靠前的一项
        val ids = HashSet<String>()
        // HashSet.add returns false for an id already seen, so only the first entry per configId
        // survives.
        return entries.filter { ids.add(it.configId) }
    }

    fun clearOtherConditions() {
        // 清除过期配置目录的老配置
        configDir.listFiles()
                .filter { it.name.startsWith("Nearx") && it.name != conditionTag }
                .forEach {
                    // Any entry in configDir starting with "Nearx" other than the current
                    // conditionTag belongs to another condition and is removed with its contents.
                    log("delete other conditions file source: $it")
                    deleteRecursively(it)
                }

        // 清除过期的ConfigDB数据库
        val pattern = "Nearx_${productKey}_\\S+@\\d+\$"
                .toRegex()

        // Matches databases of this product key under any prefix but skips the ones with this
        // condition's dbPrefix.
        for (name in context.databaseList().filter { it.matches(pattern) && !it.matches("^$dbPrefix\\S+@\\d+\$".toRegex()) }) {
            log("delete other conditions data source: $name")
            context.deleteDatabase(name)
        }

        // 清除过期配置相关的配置
        sharedPrefsDir?.listFiles(FilenameFilter { _, name ->
                    name.startsWith("CloudConfig@Nearx_${formatName(productKey)}_") && name != "$prefsName.xml"
                })?.forEach {
                    log("delete other conditions sharedPreference: $it")
                    // The prefs are emptied through the editor with a synchronous commit before
                    // the xml file is removed.
                    clearPrefs(it.nameWithoutExtension)
                    it.delete()
                }
    }

    /**
     * Existence is checked on every call, so the temp directory is recreated if it was deleted
     * after the lazy tempDir first ran.
     */
    private fun createTempDir() = File(conditionDir.toString() + File.separator + "temp").also {
        if (!it.exists()) {
            it.mkdirs()
        }
    }

    // type: 1 数据库, 2 文件, 3 目录, 其他为临时文件
    override fun createPath(configId: String, version: Int, type: Int, endfix: String): String {
        val name = "$configId@$version"
        return when (type) {
            1 -> context.getDatabasePath("$dbPrefix$name").absolutePath
            2 -> "$filesDir${File.separator}${File.separator}Nearx_$name"
            3 -> "$filesDir${File.separator}Nearx_$name"
            else -> "${createTempDir()}${File.separator}Nearx_${name}_${UUID.randomUUID()}_$endfix"
        }
    }

    /**
     * "Nearx_abc@5" gives ("abc", 5). A version part that is not a number gives 0.
     */
    private fun parseSourceName(type: Int, file: File): Pair<String, Int> {
        val filename = file.name
        val prefix = if (type == 2 || type == 3) "Nearx_" else dbPrefix
        filename.substring(prefix.length)
                .split("@").let { segments ->
                    return Pair<String, Int>(segments.first(), segments.last().toIntOrNull() ?: 0)
                }
    }

    /**
     * No entry yet means add. A newer version deletes the stored source and inserts the new entry
     * at the front. Otherwise the incoming file is deleted.
     */
    private fun mergeSource(type: Int, entries: MutableList<ConfigEntry>, file: File) {
        val (configId, version) = parseSourceName(type, file)
        entries.firstOrNull { it.configId == configId }.let {
            if (it == null) {
                entries.add(ConfigEntry(configId, type, version))
            } else if (it.version < version) {
                // The older entry stays in the list behind the new front entry; the dedupe in
                // listCachedConfigs drops it.
                val src = File(createPath(configId, it.version, it.type))
                deleteSource(it.type, src)
                log("delete old data source(${it.type}): $src")
                entries.add(0, ConfigEntry(configId, type, version))
            } else {
                log("delete old data source($type): $it")
                deleteSource(type, file)
            }
        }
    }

    /**
     * Databases are deleted by name through the context; files and directories go through
     * deleteRecursively.
     */
    private fun deleteSource(type: Int, file: File) {
        if (type == 1) {
            context.deleteDatabase(file.name)
        } else {
            deleteRecursively(file)
        }
    }

    /**
     * Depth first, so a directory is empty before its own delete call.
     */
    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    var currentType: Int = -1

    private fun clearPrefs(prefsName: String) {
        with(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()) {
            clear()
            commit()
        }
    }

    /**
     * For file sources, every entry in configFile's parent named Nearx_configId@digits is deleted,
     * including configFile if it matches. For databases, every one named dbPrefix+configId@digits
     * is deleted. In both cases the stored version is then removed from prefs.
     */
    fun deleteOldSources(configId: String, type: Int, configFile: File) {
        type.let { sourceType ->
            if (sourceType != 1) {
                configFile.parentFile?.apply {
                    listFiles(ConfigIdFilter(configId))?.forEach {
                        deleteRecursively(it)
                        log("delete old data source($type): $it")
                    }
                }
            } else {

                val needDeleted = context.databaseList().filter { it.matches("^$dbPrefix$configId@\\d+\$".toRegex()) }
                needDeleted.forEach {
                    context.deleteDatabase(it)
                    log("delete old data source($type): $it")
                }

            }
        }
        prefs.edit().remove(configId).apply()
    }

    /**
     * Nothing is logged when logger is null.
     */
    private fun log(msg: String, tag: String = TAG) = logger?.log(tag, msg)

    private object configFileFilter : FileFilter {
        // Accepts names such as "Nearx_abc@5": the prefix, then letters, digits, '_' or '-', then
        // '@' and a version number.
        override fun accept(pathname: File): Boolean = namePattern.matches(pathname.name)
    }

    private object sharedPrefsDirFilter : FileFilter {
        override fun accept(file: File): Boolean = file.isDirectory && file.name == "shared_prefs"
    }

    private class ConfigIdFilter(private val configId: String) : FilenameFilter {
        override fun accept(dir: File?, name: String): Boolean {
            return "^Nearx_$configId@\\d+\$".toRegex().matches(name)
        }
    }


}
