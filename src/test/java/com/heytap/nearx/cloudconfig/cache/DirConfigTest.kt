/*
 * Checks where DirConfig puts configs for product "p", process "proc", the TEST environment and a
 * condition such as "CN": files and directories go under app dir p_proc_test in
 * Nearx<condition>/files named Nearx_<id>@<version>, databases are named
 * Nearx_p_proc_test_Nearx<condition>_<id>@<version>. The tests also cover listing, which keeps
 * only each config's newest version, and removal of other conditions' data.
 */
package com.heytap.nearx.cloudconfig.cache

import android.content.Context
import com.heytap.nearx.cloudconfig.ConfigEnv
import com.heytap.nearx.cloudconfig.bean.ConfigEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DirConfigTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Only the condition string varies; it picks the NearxCN or NearxUS part of every path.
     */
    private fun dirConfig(conditions: String) = DirConfig(context, ConfigEnv.TEST, "p", "", conditions, null, true, "proc")
    private val files = File(context.getDir("p_proc_test", Context.MODE_PRIVATE), "NearxCN/files")

    @Test
    fun pathsByType() {
        val dir = dirConfig("CN")
        // Type 1 maps to a database path, types 2 and 3 to the same file name.
        assertEquals(context.getDatabasePath("Nearx_p_proc_test_NearxCN_a@3").absolutePath, dir.createPath("a", 3, 1))
        assertEquals(File(files, "Nearx_a@3"), File(dir.createPath("a", 3, 2)))
        assertEquals(File(files, "Nearx_a@3"), File(dir.createPath("a", 3, 3)))
        // A suffix sends the path into a temp directory beside files, named after id and version
        // and ending in the suffix.
        val temp = File(dir.createPath("a", 3, 0, "temp_config"))
        assertEquals(File(files.parentFile, "temp"), temp.parentFile)
        assertTrue(temp.name.startsWith("Nearx_a@3_") && temp.name.endsWith("_temp_config"))
    }

    @Test
    fun listingKeepsNewestVersion() {
        val dir = dirConfig("CN")
        File(dir.createPath("a", 1, 2)).writeText("old")
        File(dir.createPath("a", 2, 2)).writeText("new")
        File(dir.createPath("b", 1, 3)).mkdirs()
        File(files, "junk").writeText("x")
        context.openOrCreateDatabase("Nearx_p_proc_test_NearxCN_c@4", 0, null).close()
        context.openOrCreateDatabase("Nearx_p_proc_test_NearxCN_c@2", 0, null).close()

        // ConfigEntry takes id, type and version: b is a version 1 directory, c a version 4
        // database.
        assertEquals(
            setOf(ConfigEntry("a", 2, 2), ConfigEntry("b", 3, 1), ConfigEntry("c", 1, 4)),
            dir.listCachedConfigs().toSet()
        )
        // Older versions are deleted while listing, and the junk file, lacking the naming pattern,
        // is not reported.
        assertFalse(File(files, "Nearx_a@1").exists())
        assertEquals(listOf("Nearx_p_proc_test_NearxCN_c@4"), context.databaseList().filter { "_c@" in it })
    }

    @Test
    fun clearOtherConditionsKeepsCurrent() {
        val other = dirConfig("US")
        File(other.createPath("a", 1, 2)).writeText("us")
        context.openOrCreateDatabase("Nearx_p_proc_test_NearxUS_d@1", 0, null).close()
        // Prefs for a condition are named CloudConfig@ plus its database prefix.
        context.getSharedPreferences("CloudConfig@Nearx_p_proc_test_NearxUS", 0).edit().putInt("a", 1).commit()
        val current = dirConfig("CN")
        File(current.createPath("a", 1, 2)).writeText("cn")
        context.openOrCreateDatabase("Nearx_p_proc_test_NearxCN_d@1", 0, null).close()
        current.setConfigValue("a", 1)

        // The US directory, database and prefs go; CN's file, database and stored value stay.
        current.clearOtherConditions()
        assertFalse(File(context.getDir("p_proc_test", 0), "NearxUS").exists())
        assertEquals(listOf("Nearx_p_proc_test_NearxCN_d@1"), context.databaseList().filter { "_d@" in it })
        assertFalse(File(context.dataDir, "shared_prefs/CloudConfig@Nearx_p_proc_test_NearxUS.xml").exists())
        assertEquals("cn", File(current.createPath("a", 1, 2)).readText())
        assertEquals(1, current.getConfigValue("a"))
    }
}
