// Stand-in for the ad SDK's per-ad event listener (com.ixtavio.mobad.ad.listener); the caller implements it.
package com.ixtavio.mobad.ad.listener;

public interface AdEventListener {
    void onAdReady();

    void onAdClick(long nativeDuration);

    void onAdShow(String from);

    void onAdClose();

    void onAdFailed(int code, String msg);
}
