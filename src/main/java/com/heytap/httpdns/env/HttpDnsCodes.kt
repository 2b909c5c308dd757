/*
 * Exposes the string keys that interceptors use to read and write flags on a lookup request, while
 * the raw constants stay private.
 */
package com.heytap.httpdns.env

class HttpDnsCodes {
    companion object {
        /**
         * 直接走dns解析，不走httpDns
         *
         * 强制优先级最高
         */
        private const val CODE_FORCE_LOCAL = "CODE_FORCE_LOCAL"

        /**
         * When unit mode is on, a true flag under this key sends the host to the union IP list.
         */
        private const val CODE_HOST_IN_WHITE_LIST = "CODE_HOST_IN_WHITE_LIST"

        /**
         * 单元化明确指定了需要走哪个对应IP
         */
        private const val DOMAIN_UNIT_SET = "DOMAIN_UNIT_SET"

        fun getHostInWhiteListCode():String{
            return CODE_HOST_IN_WHITE_LIST
        }

        fun getForceLocalCode():String{
            return CODE_FORCE_LOCAL
        }

        fun getDomainUnitSetCode():String {
            return DOMAIN_UNIT_SET
        }
    }
}
