/*
 * Creates one CSJ TTAdNative from the given context. Each loadSplash passes the slot, listener and
 * timeout straight to it, so results arrive only through the listener.
 */
package com.ixtavio.mobad.ttsplash.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Loads splash ads through the CSJ SDK's loader.
 */
public class AdLoader {
    private final TTAdNative adNative;

    public AdLoader(Context context) {
        adNative = TTAdSdk.createAdNative(context);
    }

    public void loadSplash(AdSlot adSlot, TTAdNative.CSJSplashAdListener listener, int timeout) {
        adNative.loadSplashAd(adSlot, listener, timeout);
    }
}
