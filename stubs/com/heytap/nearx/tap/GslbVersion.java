// Stand-in for the OkHttp fork's GSLB version (com.heytap.nearx.tap), sent in the GSLB-OKHTTP header.
package com.heytap.nearx.tap;

public final class GslbVersion {
    public static String version() {
        return Version.VERSION;
    }
}
