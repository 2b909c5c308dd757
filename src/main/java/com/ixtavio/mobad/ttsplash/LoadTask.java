/*
 * Runnable that makes one splash request for a TtSplashAd: it rechecks SDK initialisation, stops
 * if the ad was destroyed, then hands the request to the loader with a LoadListener that carries
 * this task's request id.
 */
package com.ixtavio.mobad.ttsplash;

import static com.ixtavio.mobad.ttsplash.TtSplashAd.TAG;

import android.os.SystemClock;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.ttsplash.sdk.AdKeyBuilder;
import com.ixtavio.mobad.ttsplash.sdk.InitChecker;

class LoadTask implements Runnable {
    final TtSplashAd owner;
    final String requestId;

    LoadTask(TtSplashAd owner, String requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        Logger.debug(TAG, "loadSplashAd start");
        boolean isInit = InitChecker.isInited(owner.reporter, AdKeyBuilder.build(owner.posId, owner.codeId));
        // Reaching here uninitialised, including after retryLoad has used up its checks, reports
        // -20001 but notifies the listener with -1.
        if (!isInit) {
            int errorCode = -20001;
            owner.reporter.reportLoadFail(owner.posId, requestId, errorCode, 0L);
            owner.notifyFail(-1, "tt error not init");
            return;
        }
        // destroy nulls adLoader, so a task queued before destroy stops here.
        if (owner.getState() == 5 || owner.adLoader == null) {
            Logger.debug(TAG, "TTSplashAd has destroyed = " + owner.adLoader);
            return;
        }
        Logger.debug(TAG, "do load splash");
        // The request timeout comes from adRequest; without a request it is 0, as for a request
        // that sets none.
        final int timeout = owner.adRequest == null ? 0 : (int) owner.adRequest.timeout;
        // Taken right before loadSplash so the reported latency covers only the SDK request.
        final long startTime = SystemClock.elapsedRealtime();
        owner.adLoader.loadSplash(owner.adSlot,
                new LoadListener(this, startTime), timeout);
        owner.reporter.reportRequest(owner.context, owner.posId, 1);
    }
}
