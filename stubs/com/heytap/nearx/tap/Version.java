// Stand-in for the OkHttp fork's version info (com.heytap.nearx.tap): the library's user agent and its GSLB version.
package com.heytap.nearx.tap;

public final class Version {
    static final String VERSION = "3.12.12";

    public static String userAgent() {
        return "okhttp/" + VERSION;
    }
}
