// Stand-in for the store's ad API reward video listener.
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdFailed(int code, String msg);
    void onAdFailed(String msg);
    void onAdClick(long time);
    void onAdSuccess();
    void onLandingPageClose();
    void onLandingPageOpen();
    void onReward(Object... objects);
    void onVideoPlayClose(long playTime);
    void onVideoPlayComplete();
    void onVideoPlayError(String msg);
    void onVideoPlayStart();
}
