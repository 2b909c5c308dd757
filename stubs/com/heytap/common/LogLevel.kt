// Stand-in for the network SDK base library's log level (com.heytap.common).
package com.heytap.common

enum class LogLevel(val priority: Int) {
    LEVEL_VERBOSE(2), LEVEL_DEBUG(3), LEVEL_INFO(4), LEVEL_WARNING(5), LEVEL_ERROR(6), LEVEL_NONE(8)
}
