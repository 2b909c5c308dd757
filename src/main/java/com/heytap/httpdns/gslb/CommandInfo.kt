/*
 * Holds one parsed command: its code, version and remaining arguments.
 */
package com.heytap.httpdns.gslb

internal data class CommandInfo(
    val cmd: Int,
    val version: Long,
    val args: List<String>?
)
