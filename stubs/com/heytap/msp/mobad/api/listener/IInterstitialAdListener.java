// Stand-in for the store's ad API interstitial listener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdShow();
    void onAdClick();
    void onAdReady();
    void onAdClose();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
}
