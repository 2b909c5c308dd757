package com.heytap.nearx.cloudconfig

/** Server environment; test keeps its own directories and default intervals. */
enum class ConfigEnv(val isTest: Boolean) {
    /**
     * Only TEST has isTest true; RELEASE uses the regular settings.
     */
    TEST(true), RELEASE(false)
}
