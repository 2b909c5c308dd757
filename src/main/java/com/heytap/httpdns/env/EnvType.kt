/*
 * The environment kinds DEV, TEST and RELEASE that an EnvVariant is built with.
 */
package com.heytap.httpdns.env

enum class EnvType {
    DEV, TEST, RELEASE
}
