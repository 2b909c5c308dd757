// Stand-in for the ad SDK's multi-ad loader base (com.ixtavio.mobad.loader): the load entry (isInvalid, then loadAd),
// the state (0 idle, 1 loading, 2 loaded, 3 failed, 5 destroyed) and the events passed to the caller's listener.
package com.ixtavio.mobad.loader;

import com.ixtavio.mobad.ad.nativead.AdError;
import com.ixtavio.mobad.ad.nativead.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdItem;

import java.util.List;

public abstract class BaseAdLoader {
    private final AdEventListener listener;
    private volatile int state;

    protected BaseAdLoader(AdEventListener listener) {
        this.listener = listener;
    }

    /** Starts a load; false when destroyed, the id is invalid or the request could not start. */
    public boolean load(String adId, int width) {
        if (state == 5 || isInvalid(adId)) {
            return false;
        }
        state = 1;
        return loadAd(adId, width);
    }

    protected abstract boolean isInvalid(String adId);

    protected abstract boolean loadAd(String adId, int width);

    public int getState() {
        return state;
    }

    public void destroy() {
        state = 5;
    }

    protected void onLoadFail(int code, String msg) {
        state = 3;
        listener.onError(code, msg);
    }

    protected void onAdsLoaded(List<AdItem> items) {
        state = 2;
        listener.onAdsLoaded(items);
    }

    protected void onShowFail(AdError error, AdItem item) {
        listener.onShowFail(error, item);
    }

    protected void onAdClick(AdItem item) {
        listener.onAdClick(item);
    }

    protected void onAdShow(AdItem item) {
        listener.onAdShow(item);
    }

    protected void onAdClose(AdItem item) {
        listener.onAdClose(item);
    }

    protected void onAdRender(AdItem item) {
        listener.onAdRender(item);
    }
}
