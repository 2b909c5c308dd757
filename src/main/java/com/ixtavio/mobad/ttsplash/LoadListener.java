/*
 * Receives the ad SDK's splash callbacks for one load started by LoadTask and turns them into
 * reports and notifications on the owning TtSplashAd. Load and render failures both go through the
 * owner's onLoadFail. A successful render is checked in turn for a missing ad, a missing view, the
 * reporter's isVipExercise(1) flag and a price threshold, and only then is the ad stored,
 * announced and shown.
 */
package com.ixtavio.mobad.ttsplash;

import static com.ixtavio.mobad.ttsplash.TtSplashAd.TAG;

import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.ad.ErrorMessages;
import com.ixtavio.mobad.ttsplash.event.ExtraParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Bound to one LoadTask, whose owner and requestId identify the ad and the request in every
 * report.
 */
class LoadListener implements TTAdNative.CSJSplashAdListener {
    final LoadTask task;
    /**
     * elapsedRealtime value taken just before loadSplash; each report subtracts it from the
     * current time to give the load latency.
     */
    final long startTime;

    LoadListener(LoadTask task, long startTime) {
        this.task = task;
        this.startTime = startTime;
    }

    @Override
    public void onSplashLoadFail(CSJAdError csjAdError) {
        task.owner.onLoadFail(csjAdError, task.requestId, startTime);
    }

    /**
     * A non-null ad is left alone here because storing and showing it waits for
     * onSplashRenderSuccess, so only a null ad is acted on.
     */
    @Override
    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
        Logger.debug(TAG, "TTSplashAd onSplashLoadSuccess");
        // State 5 is the state these callbacks log as destroyed, so a callback arriving after that
        // does nothing.
        if (task.owner.getState() == 5) {
            Logger.debug(TAG, "TTSplashAd onSplashLoadFail is destroy");
            return;
        }
        if (csjSplashAd == null) {
            int errorCode = 10004;
            task.owner.reporter.reportLoadFail(task.owner.posId, task.requestId, errorCode, SystemClock.elapsedRealtime() - startTime);
            task.owner.notifyFail(errorCode, "tt Splash ad load null");
            Logger.info(TAG, "TTSplashAd csjSplashAd load null");
        }
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
        task.owner.onLoadFail(csjAdError, task.requestId, startTime);
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
        Logger.debug(TAG, "TTSplashAd onSplashRenderSuccess");
        if (task.owner.getState() == 5) {
            Logger.debug(TAG, "TTSplashAd onSplashLoadFail is destroy");
            return;
        }
        if (csjSplashAd == null) {
            int errorCode = 10004;
            task.owner.reporter.reportLoadFail(task.owner.posId, task.requestId, errorCode, SystemClock.elapsedRealtime() - startTime);
            task.owner.notifyFail(errorCode, "tt Splash ad load null");
            Logger.info(TAG, "TTSplashAd csjSplashAd load null");
            return;
        }
        View splashView = csjSplashAd.getSplashView();
        if (splashView == null) {
            task.owner.reporter.reportLoadFail(task.owner.posId, task.requestId, 10004, SystemClock.elapsedRealtime() - startTime);
            task.owner.notifyFail(10004, "TTSplashAd splashView is empty");
            Logger.info(TAG, "TTSplashAd splashView load null");
            return;
        }
        // Even a rendered ad is rejected when isVipExercise(1) returns true; that is reported as
        // load failure -1 plus a separate event.
        if (task.owner.reporter.isVipExercise(1)) {
            task.owner.reporter.reportLoadFail(task.owner.posId, task.requestId, -1, SystemClock.elapsedRealtime() - startTime);
            task.owner.reporter.reportEvent("event_vip_exercise",
                    ExtraParamBuilder.build(task.owner.posId));
            task.owner.notifyFail(-1,
                    ErrorMessages.getMessage(-1));
            Logger.info(TAG, "vip is enable");
            return;
        }

        // A threshold of 0 or less disables the check; with a threshold of 500 and an eCPM of 300
        // the load fails with -1 and isBiddingSucWithThreshold is reported as false.
        long priceThreshold = task.owner.reporter.getPriceThreshold();
        if (priceThreshold > 0 && priceThreshold > PriceUtil.getEcpm(csjSplashAd)) {
            Map<String, String> extMap = new HashMap<>();
            extMap.put("isBiddingSucWithThreshold", String.valueOf(false));
            task.owner.reporter.reportLoadFailWithExtras(task.owner.posId, task.requestId, -1, SystemClock.elapsedRealtime() - startTime, extMap);
            task.owner.notifyFail(-1,
                    ErrorMessages.getMessage(-1));
            Logger.info(TAG, "price is lower than threshold");
            return;
        }
        // Storing the ad lets getEcpm, notifyBidWin and notifyBidFail reach it, and resetting the
        // flags makes the first show and click of this ad report as first.
        task.owner.splashAd = csjSplashAd;
        task.owner.notifyLoadSuccess();
        task.owner.isClicked = false;
        task.owner.isShowed = false;
        task.owner.reporter.reportLoadSuccess(task.owner.posId, task.requestId, SystemClock.elapsedRealtime() - startTime, PriceUtil.getEcpm(csjSplashAd));
        // The SDK listener is attached before the view is placed, and showSplashView does nothing
        // once destroy has cleared the container.
        task.owner.setSplashListener(csjSplashAd, task.requestId);
        task.owner.showSplashView(splashView);
    }
}
