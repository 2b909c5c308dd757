// Stand-in for the CSJ ad SDK's splash ad (com.bytedance.sdk.openadsdk).
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.Map;

public interface CSJSplashAd extends TTClientBidding {
    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    int getInteractionType();

    /** Holds the ad's price under "price". */
    Map<String, Object> getMediaExtraInfo();

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
