// Stand-in for the OkHttp fork's IPv6 settings (com.heytap.nearx.okhttp.extension.api): whether the IP strategy
// switcher runs, and the cloud config code of its settings.
package com.heytap.nearx.okhttp.extension.api

class IPv6Config @JvmOverloads constructor(val useIpv6Switcher: Boolean = false, val ipv6ConfigCode: String = "ipv6_strategy")
