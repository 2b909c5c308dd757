// Stand-in for the store's ad API reward video: a load answers success (reward scene 1: watch to the end), or fails
// with no network or no pos id (MobAdManager.loadFailed); showAd plays a 1 s stand-in video: start, then complete,
// reward and close. Calls are logged (tag "MobAd").
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
    private static final long PLAY_MILLIS = 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        Log.i("MobAd", "reward video load " + posId);
        if (MobAdManager.loadFailed(context, posId, listener::onAdFailed)) {
            return;
        }
        main.post(() -> {
            loaded = true;
            listener.onAdSuccess();
        });
    }

    public int getRewardScene() {
        return 1;
    }

    public boolean isReady() {
        return loaded && !destroyed;
    }

    public void showAd() {
        Log.i("MobAd", "reward video play " + posId);
        loaded = false;
        listener.onVideoPlayStart();
        main.postDelayed(() -> {
            listener.onVideoPlayComplete();
            listener.onReward();
            listener.onVideoPlayClose(PLAY_MILLIS);
        }, PLAY_MILLIS);
    }

    public void destroyAd() {
        destroyed = true;
    }
}
