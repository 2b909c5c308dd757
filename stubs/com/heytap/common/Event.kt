// Stand-in for the network SDK base library's call events (com.heytap.common), dispatched through HeyCenter.dispatchEvent.
package com.heytap.common

enum class Event {
    CONNECTION_FAILED
}
