// Stand-in for the ad SDK's public ad listener (com.ixtavio.mobad.ad.api).
package com.ixtavio.mobad.ad.api;

public interface AdListener {
    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow(String from);

    void onAdClick();

    void onAdClose();
}
