// Stand-in for the ad SDK's single-ad base (com.ixtavio.mobad.base): the load entry (checkPreload, then doLoad),
// the status (0 idle, 1 loading, 2 loaded, 3 failed, 5 destroyed) and the events passed to the caller's listener.
package com.ixtavio.mobad.base;

import android.view.View;

import com.ixtavio.mobad.ad.listener.AdEventListener;

public abstract class BaseAdController {
    private final AdEventListener listener;
    private volatile int status;

    protected BaseAdController(AdEventListener listener) {
        this.listener = listener;
    }

    /** Starts a load; false when destroyed or when the request could not start. */
    public boolean load(String reqId, int timeout) {
        if (status == 5) {
            return false;
        }
        if (checkPreload(reqId)) {
            return true;
        }
        status = 1;
        return doLoad(reqId, timeout);
    }

    protected abstract boolean checkPreload(String reqId);

    protected abstract boolean doLoad(String reqId, int timeout);

    public abstract View getView();

    public abstract void notifyLoss(int winEcpm);

    public abstract void onBidResult(int bidCode, int winEcpm);

    public int getEcpm() {
        return 0;
    }

    public int getBidFloor() {
        return 0;
    }

    public boolean isLoaded() {
        return status == 2;
    }

    public int getStatus() {
        return status;
    }

    public void destroy() {
        status = 5;
    }

    protected void notifyLoadSuccess() {
        status = 2;
        listener.onAdReady();
    }

    protected void notifyLoadFail(int code, String msg) {
        if (status != 5) {
            status = 3;
        }
        listener.onAdFailed(code, msg);
    }

    protected void notifyShow() {
        listener.onAdShow("");
    }

    protected void notifyClick() {
        listener.onAdClick(0);
    }

    protected void notifyClose() {
        listener.onAdClose();
    }
}
