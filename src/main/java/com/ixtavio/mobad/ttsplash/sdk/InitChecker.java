package com.ixtavio.mobad.ttsplash.sdk;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.ad.report.AdRenderer;

public final class InitChecker {
    private InitChecker() {}

    /** Whether the CSJ SDK has finished its init, so the ad named by key can be loaded. */
    public static boolean isInited(AdRenderer reporter, String key) {
        boolean inited = TTAdSdk.isInitSuccess();
        if (!inited) {
            // This only logs at debug level; what to do with a false result is up to the caller.
            Logger.debug("TTSplashAd", "tt sdk not init for ", key);
        }
        return inited;
    }
}
