// Stand-in for the store's ad API native ad: a load answers (on the main thread) with one ad built from the pos id,
// see NativeAdvanceData, or fails with no network or no pos id (MobAdManager.loadFailed); the ad stays valid until
// destroyAd. Calls are logged (tag "MobAd").
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdvanceAd {
    private final Context context;
    final String posId;
    private final INativeAdvanceLoadListener listener;
    volatile boolean destroyed;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("MobAd", "native ad load " + posId);
        if (MobAdManager.loadFailed(context, posId, listener::onAdFailed)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeAdvanceData> ads = new ArrayList<>();
            ads.add(new NativeAdvanceData(this));
            listener.onAdSuccess(ads);
        });
    }

    public void destroyAd() {
        destroyed = true;
    }
}
