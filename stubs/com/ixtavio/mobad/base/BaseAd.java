// Stand-in for the ad SDK's base ad (com.ixtavio.mobad.base): keeps the ad's state (5 = destroyed) and passes its
// events to the listener.
package com.ixtavio.mobad.base;

import com.ixtavio.mobad.ad.api.AdListener;

public abstract class BaseAd {
    private volatile AdListener listener;
    private volatile int state;

    protected BaseAd(AdListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /** Starts a load unless the ad is destroyed. */
    public boolean load(String token) {
        if (state == 5) {
            return false;
        }
        state = 1;
        return loadAd(token);
    }

    protected abstract boolean loadAd(String token);

    public void notifyFail(int code, String msg) {
        AdListener l = listener;
        if (l != null) {
            l.onAdFailed(code, msg);
        }
    }

    public void notifyLoadSuccess() {
        state = 2;
        AdListener l = listener;
        if (l != null) {
            l.onAdReady();
        }
    }

    public void notifyShow(String from) {
        AdListener l = listener;
        if (l != null) {
            l.onAdShow(from);
        }
    }

    public void notifyClick() {
        AdListener l = listener;
        if (l != null) {
            l.onAdClick();
        }
    }

    public void notifyClose() {
        AdListener l = listener;
        if (l != null) {
            l.onAdClose();
        }
    }

    public void destroy() {
        state = 5;
        listener = null;
    }
}
