/*
 * Stores per-host and global command versions in shared preferences and applies numbered commands
 * that arrive in a response header. handleGslbHeader takes the URL's host, skips hosts with a run
 * already under way, and hands the work to the I/O executor. applyCommands splits the header into
 * CommandInfo entries sorted by version and feeds them to HostCommandState, then runs its global
 * commands before its host commands. A version is saved only when its command succeeds, and
 * buildHeaders sends the saved versions and the force-local flag on later requests.
 */
package com.heytap.httpdns.gslb

import android.content.SharedPreferences
import com.heytap.common.bean.DnsType
import com.heytap.common.util.DefaultValueUtils
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.HttpDnsManager
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * Description: 控制指令功能处理类
 */
internal class GslbCommandHandler(private val httpDnsCore: HttpDnsManager) {

    private val deviceResource = httpDnsCore.getDeviceResource()

    private val logger = deviceResource.logger

    private val executor = deviceResource.ioExecutor

    /**
     * Maps a host to the header value being applied for it, while an executor task runs it.
     */
    private val runningHosts = ConcurrentHashMap<String, String>()

    private val preferences = deviceResource.spConfig

    /**
     * Serialises global commands so concurrent runs for different hosts do not interleave their
     * global version updates.
     */
    private val lock = Any()

    //获取global version
    fun getGlobalVersion(): Long {
        // Defaults to 0 until a global command has been saved.
        return preferences.getLong(globalVersionKey, 0L)
    }

    //获取host version
    fun getHostVersion(host: String): Long {
        return preferences.getLong(hostVersionPrefix + host, 0L)
    }

    //构建gslb HEADER
    fun buildHeaders(host: String): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        result["TAP-GSLB"] = ""

        // Replaces the placeholder with "hostVersion,globalVersion", for example "12,4", or "0,0"
        // before any command succeeded.
        result["TAP-GSLB"] = "${getHostVersion(host)},${getGlobalVersion()}"
        //如果强制使用本地DNS,发送请求增加header
        if (preferences.getBoolean("gslb_force_local_dns_$host", false)) {
            result["LOCAL-DNS"] = "1"
        }
        return result
    }

    //执行域名命令
    private fun executeHostCommand(host: String, commandInfo: CommandInfo) {
        // Commands for hosts outside the white list are dropped without saving their version.
        if (!httpDnsCore.isWhiteListed(host)) {
            logger.debug("Glsb Command Handler", "ignore host cmd by not in the white list")
            return
        }

        logger.debug("Glsb Command Handler", "will execute host cmd:${describeCommand(commandInfo.cmd)} info:$commandInfo")

        // Each branch yields whether the command took effect, and unknown codes give false, so
        // their version is never stored.
        val success: Boolean = when (commandInfo.cmd) {
            //域名级别重置DN_UNIT解析结果
            1 -> httpDnsCore.prefetchHost(host, true)
            //接下来该域名优先使用localdns
            2 -> {
                preferences.edit().putBoolean("gslb_force_local_dns_$host", true).apply()
                true
            }
            //域名级别重置IP_LIST解析结果
            3 -> httpDnsCore.refreshHost(host, true)
            //直接重置DN_UNIT，需要携带一个dn_unit报文，过期时间为 now + 60min
            4 -> {
                val args = commandInfo.args
                // With fewer than three arguments the command ends without saving its version;
                // only the first argument is sent as the payload.
                if (DefaultValueUtils.orZero(args?.size) < 3) {
                    return
                }
                val raw = DefaultValueUtils.orEmpty(commandInfo.args!![0])
                // Expiry is now plus 3,600,000 ms, that is 60 minutes.
                val expire = TimeUtil.currentTimeMillis() + 3600000L
                val type = DnsType.TYPE_HTTP.value
                httpDnsCore.updateDnUnit(host, raw, expire, type.toString(), true)
            }
            //该域名恢复使用httpdns
            6 -> {
                preferences.edit().putBoolean("gslb_force_local_dns_$host", false).apply()
                true
            }
            else -> false
        }

        // A failed command leaves the previous version in place, so buildHeaders keeps reporting
        // the old one.
        if (success) {
            saveHostVersion(preferences, host, commandInfo.version)
        }
    }

    //执行global级别版本号命令
    private fun executeGlobalCommand(host: String, commandInfo: CommandInfo) {
        logger.debug("Glsb Command Handler", "execute Global Command:${describeCommand(commandInfo.cmd)} info:$commandInfo")

        synchronized(lock) {
            // Only code 5 has an effect, and its version is stored only if
            // checkAllnetEnabled(true, true) returns true.
            if (commandInfo.cmd == 5) {
                if (httpDnsCore.checkAllnetEnabled(true, true)) {
                    saveGlobalVersion(preferences, commandInfo.version)
                } else {
                    return
                }
            }
        }
    }

    //解析header
    fun handleGslbHeader(url: String?, headerValue: String) {
        if (url.isNullOrEmpty()) {
            return
        }

        val realURL = if (url.startsWith("https://") || url.startsWith("http://")) {
            URL(url)
        } else {
            URL("https://$url")
        }
        val host = realURL.host ?: ""

        val commands = headerValue.split(";")

        if (commands.isEmpty() || host.isEmpty()) {
            logger.debug("Glsb Command Handler", "gslb headerValue or host is null or empty ")
            return
        }

        //如果一个域名的指令正在在执行,需要停止当前的任务
        if (runningHosts.containsKey(host)) {
            val commandRunning = runningHosts[host]
            logger.debug("Glsb Command Handler", "$host gslb cmd:$commandRunning is running")
            return
        }

        executor.execute {
            // putIfAbsent covers the gap after the containsKey check: if another task already
            // claimed the host with a non-empty value, this task does nothing.
            val cmdRunning = runningHosts.putIfAbsent(host, headerValue)
            if (cmdRunning == null || cmdRunning.isEmpty()) {
                applyCommands(realURL, commands)
                runningHosts.remove(host)
            }
        }
    }

    private fun applyCommands(url: URL?, commands: List<String>) {
        val host = url?.host ?: ""
        val forceLocalDns = preferences.getBoolean("gslb_force_local_dns_$host", false)

        logger.debug("Glsb Command Handler", "origin commands is $commands")
        logger.debug("Glsb Command Handler", "forceLocalDns status: $forceLocalDns, hostVersion:${getHostVersion(host)}, global version:${getGlobalVersion()}")

        //1.解析
        val holder = HostCommandState(getHostVersion(host), getGlobalVersion(), host, !forceLocalDns)
        // Each entry is split on commas with trailing empty fields dropped, and the result is
        // sorted by ascending version so older commands reach the holder first.
        val commandInfos = commands
            .mapNotNull { command ->
                val cmdInfos = command.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                // "7" is skipped; "3,12,a,b" becomes code 3, version 12 and args [a, b], and
                // "1,5," gives empty args.
                if (cmdInfos.size < 2) {
                    return@mapNotNull null
                }

                val cmd = cmdInfos[0].toInt()
                val version = cmdInfos[1].toLong()
                // Removing index 0 twice strips the code and the version, leaving only the
                // arguments.
                val args = cmdInfos.toMutableList().also {
                    it.removeAt(0)
                    it.removeAt(0)
                }

                return@mapNotNull CommandInfo(cmd, version, args)
            }
            .sortedBy { it.version }

        //2.前置处理
        commandInfos.forEach {
            holder.addCommand(it)
        }

        //后续执行global级别命令
        val globalCommands = holder.globalCommands
        logger.debug("Glsb Command Handler", "available global commands is $globalCommands")
        // Global commands run before host commands.
        globalCommands.forEach {
            executeGlobalCommand(host, it)
        }

        //3.执行hostCmd指令
        val cmds = holder.hostCommands
        logger.debug("Glsb Command Handler", "available host commands is $cmds")
        cmds.forEach {
            executeHostCommand(host, it)
        }
    }


    /**
     * apply makes the value visible to later reads at once, while the disk write happens
     * asynchronously.
     */
    fun saveGlobalVersion(preferences: SharedPreferences, version: Long) {
        preferences.edit().putLong(globalVersionKey, version).apply()
    }

    fun saveHostVersion(preferences: SharedPreferences, host: String, version: Long) {
        preferences.edit().putLong(hostVersionPrefix + host, version).apply()
    }

    companion object {
        //SP文件中所有key版本号值都以gslb_cmd开头
        private val executionTimeKey = "gslb_cmd_ver_global_exec_time"

        val globalVersionKey = "gslb_cmd_ver_global"

        val hostVersionPrefix = "gslb_cmd_ver_host_"

        /**
         * Gives codes 1 to 6 readable names for logs, and any other code is shown as its number.
         */
        private fun describeCommand(cmd: Int): String {
            return when (cmd) {
                1 -> "CMD_RESET_DN_UNIT_SET_1"
                2 -> "CMD_FORCE_LOCAL_DNS_2"
                3 -> "CMD_RESET_IP_LIST_3"
                4 -> "CMD_DIRECT_DN_UNIT_SET_4"
                5 -> "CMD_RESET_DN_LIST_5"
                6 -> "CMD_RESUME_HTTP_DNS_6"
                else -> cmd.toString()
            }
        }
    }
}
