/*
 * Tracks GSLB commands for one host in two lists, host-scoped and global. Each list has its own
 * version counter, and only strictly newer commands are accepted. addCommand first advances the
 * matching version and then applies per-type rules. Type 2 turns HttpDns off and replaces the host
 * list, while type 6 turns it on. Types 1, 3 and 4 are kept only while it is on. Types 3, 4 and 5
 * replace older entries of their type.
 */
package com.heytap.httpdns.gslb

internal class HostCommandState(
    private var hostVersion: Long,
    private var globalVersion: Long,
    private val host: String,
    private var lastOpenHttpDns: Boolean
) {

    private val mutableHostCommands = mutableListOf<CommandInfo>()

    private val mutableGlobalCommands = mutableListOf<CommandInfo>()

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    val hostCommands: List<CommandInfo>
        get() = mutableHostCommands.toList()

    val globalCommands: List<CommandInfo>
        get() = mutableGlobalCommands.toList()

    fun addCommand(commandInfo: CommandInfo) {
        val cmdType = commandInfo.cmd
        val version = commandInfo.version
        val args = commandInfo.args
        if (CommandTypes.isGlobal(cmdType)) {
            // The version advances even when the command is then dropped. For example, type 1 at
            // version 5 arriving while HttpDns is off still sets hostVersion to 5, so a resend at
            // 5 is rejected.
            if (version <= globalVersion) {
                return
            }
            globalVersion = version
        } else {
            if (version <= hostVersion) {
                return
            }
            hostVersion = version
        }

        // 1、3、4 仅在 HttpDns 开启时记录；5 记入全局命令
        when (cmdType) {

            1 -> {
                if (!lastOpenHttpDns) { return }
                mutableHostCommands.add(CommandInfo(cmdType, version, args))
            }

            2 -> {
                // 覆盖所有
                lastOpenHttpDns = false
                mutableHostCommands.clear()
                mutableHostCommands.add(CommandInfo(cmdType, version, args))
            }

            3 -> {
                if (!lastOpenHttpDns) { return }
                // Entries of this type with versions up to the new one are removed, leaving one
                // entry per type.
                mutableHostCommands.removeAll { it.cmd == cmdType && it.version <= version }
                mutableHostCommands.add(CommandInfo(cmdType, version, args))
            }

            4 -> {
                if (!lastOpenHttpDns) { return }
                mutableHostCommands.removeAll { it.cmd == cmdType && it.version <= version }
                mutableHostCommands.add(CommandInfo(cmdType, version, args))
            }

            5 -> {
                mutableGlobalCommands.removeAll { it.cmd == cmdType && it.version <= version }
                mutableGlobalCommands.add(CommandInfo(cmdType, version, args))
            }

            6 -> {
                lastOpenHttpDns = true
                mutableHostCommands.add(CommandInfo(cmdType, version, args))
            }

            else -> { }
        }

    }
}
