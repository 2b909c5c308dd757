// Stand-in for the store's ad API banner listener.
package com.heytap.msp.mobad.api.listener;

public interface IBannerAdListener {
    void onAdReady();
    void onAdClick();
    void onAdClose();
    void onAdShow();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
}
