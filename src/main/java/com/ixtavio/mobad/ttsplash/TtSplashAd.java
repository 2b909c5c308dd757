/*
 * Splash ad adapter that loads an ad through the ad SDK, places its view in a RelativeLayout it
 * owns and passes show, click and close events to its listener and reporter. loadAd either posts a
 * LoadTask at once or, when the SDK is not yet initialised, first polls for initialisation on a
 * background thread. LoadTask then starts the request, and LoadListener delivers the result back
 * through onLoadFail, setSplashListener and showSplashView. The package-private fields are shared
 * with those two classes, and destroy nulls the loader, container and request so that work still
 * in flight finds nothing to use.
 */
package com.ixtavio.mobad.ttsplash;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.cmn.an.resource.asset.ResourceUtil;
import com.ixtavio.cmn.an.thread.ThreadUtil;
import com.ixtavio.mobad.ad.api.AdListener;
import com.ixtavio.mobad.ad.api.AdRequest2;
import com.ixtavio.mobad.ad.api.SplashAdCallback;
import com.ixtavio.mobad.ad.report.AdRenderer;
import com.ixtavio.mobad.base.BaseAd;
import com.ixtavio.mobad.ttsplash.sdk.AdKeyBuilder;
import com.ixtavio.mobad.ttsplash.sdk.AdLoader;
import com.ixtavio.mobad.ttsplash.sdk.InitChecker;
import com.ixtavio.mobad.ui.util.ViewUtil;

public class TtSplashAd extends BaseAd implements SplashAdCallback {

    static final String TAG = "TTSplashAd";

    /**
     * Created in the constructor and nulled by destroy; getView returns it, and it holds the ad
     * view plus a logo.
     */
    private volatile RelativeLayout splashContainer;
    private AdListener adListener;
    /**
     * Reset to 0 on each load and set by setPrice; it is the price passed with the show report.
     */
    private int bidPrice;
    // 标记曝光、点击是否已发生过，用于上报是否首次
    boolean isShowed = false;
    boolean isClicked = false;

    /**
     * Cleared when a load is posted and set by LoadListener after a successful render; the price
     * and bid calls read it.
     */
    volatile CSJSplashAd splashAd;
    AdSlot adSlot;
    Context context;
    AdLoader adLoader;
    AdRenderer reporter;
    String posId;
    String codeId;
    AdRequest2 adRequest;
    private Handler mainHandler;

    @Override
    public int getEcpm() {
        return PriceUtil.getEcpm(splashAd);
    }

    @Override
    public View getExtraView() {
        return null;
    }

    @Override
    public View getView() {
        return splashContainer;
    }

    @Override
    public void onReady() {

    }

    @Override
    protected boolean loadAd(final String token) {
        // Always returns true because the outcome arrives later through the notify calls; an
        // uninitialised SDK is also reported as a failure from LoadTask.
        reporter.markLoadStart();
        bidPrice = 0;
        boolean isInit = InitChecker.isInited(reporter, AdKeyBuilder.build(posId, codeId));
        if (!isInit) {
            Logger.debug(TAG, "TTSplashAd splash but not init delay");
            // The polling sleeps, so it runs on a background thread with a 600 ms budget.
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    retryLoad(600, token);
                }
            });
        } else {
            postLoad(token);
        }
        return true;
    }

    // 等待SDK初始化完成后再加载，最多检查10次
    private void retryLoad(long timeout, String token) {
        long startTime = SystemClock.elapsedRealtime();
        if (timeout > 0L) {
            int retryCount;
            for (retryCount = 0; retryCount < 10; retryCount++) {
                if (InitChecker.isInited(reporter, AdKeyBuilder.build(posId, codeId))) {
                    Logger.debug(TAG, "TTSplashAd loadSplashAd success " + retryCount);
                    break;
                }
                if (getState() == 5) {
                    Logger.debug(TAG, "TTSplashAd has destroyed");
                    return;
                }
                // The remaining budget is split over the remaining checks: with 600 ms and nothing
                // spent, the first sleep is 600 / 10 = 60 ms, and with 60 ms left at the tenth
                // check the sleep is 60 / 1 = 60 ms.
                int sleepTime = (int) (timeout - (SystemClock.elapsedRealtime() - startTime)) / (10 - retryCount);
                if (sleepTime <= 0) {
                    break;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    Logger.debugError(TAG, "sleep timeout", e);
                }
            }
            Logger.debug(TAG, "TTSplashAd retry count = " + retryCount);
            // Loading is posted whether or not initialisation finished; LoadTask checks again and
            // reports a failure if it did not.
            postLoad(token);
        }
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    private void postLoad(String token) {
        // Until this load renders, getEcpm and the bid calls pass null rather than an older ad.
        splashAd = null;
        LoadTask loadTask = new LoadTask(this, token);
        ThreadHelper.post(loadTask);
    }


    @Override
    public void destroy() {
        super.destroy();
        // With adLoader null, a LoadTask that has not run yet returns without requesting, and with
        // the container null, showSplashView places nothing.
        adLoader = null;
        clearContainer();
        splashContainer = null;
        adListener = null;
        adRequest = null;
    }

    private void clearContainer() {
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
    }

    @Override
    public void setPrice(int price) {
        this.bidPrice = price;
    }

    @Override
    public void notifyBidWin(int price) {
        PriceUtil.notifyWin(splashAd);
    }

    @Override
    public void notifyBidFail(int loseReason, String winnerParty, int winnerPrice) {
        PriceUtil.notifyLoss(splashAd, loseReason);
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    void showSplashView(View splashView) {
        if (splashContainer == null) {
            return;
        }
        // 添加view到container
        RelativeLayout adContainer = splashContainer;
        // 如果之前已经有广告了，先删掉
        clearContainer();
        adContainer.setBackgroundColor(0xFFFFFF);
        adContainer.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View logo = createLogoView();
        // The logo is 26 by 12 dp, while the 40 margins below are raw pixels, so its offset
        // changes with screen density.
        int logoWidth = ScreenUtil.dpToPx(context, 26f);
        int logoHeight = ScreenUtil.dpToPx(context, 12f);
        // 放在左上角
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.topMargin = 40;
        relativeParams.leftMargin = 40;
        adContainer.addView(logo, relativeParams);
    }

    private View createLogoView() {
        TextView logoTv = new TextView(context);
        int logoPadding = ScreenUtil.dpToPx(context, 2f);
        logoTv.setPadding(logoPadding, logoPadding,
                logoPadding, logoPadding);
        // The image is read from the assets by name and set as the background of a TextView that
        // has no text.
        Drawable drawable = ResourceUtil.loadAssetDrawable(context, "opos-splash-ad-logo.png");
        ViewUtil.setBackground(logoTv, drawable);
        return logoTv;
    }

    void onLoadFail(CSJAdError csjAdError, String token, long startTime) {
        // Shared by load and render failures. A null error reports -20002 and notifies -1;
        // otherwise the SDK code is reported unchanged and notified as ErrorCodeMapper.map of that
        // code.
        if (getState() == 5) {
            Logger.debug(TAG, "TTSplashAd onSplashLoadFail is destroy");
            return;
        }
        if (csjAdError == null) {
            Logger.debug(TAG, "TTSplashAd csjAdError is null");
            int errorCode = -20002;
            reporter.reportLoadFail(posId, token, errorCode, SystemClock.elapsedRealtime() - startTime);
            notifyFail(-1, "tt, error:" + errorCode + ",msg: csjAdError is null");
        } else {
            Logger.debug(TAG, "TTSplashAd LoadFail msg=" + csjAdError.getMsg());
            int errorCode = csjAdError.getCode();
            reporter.reportLoadFail(posId, token, errorCode, SystemClock.elapsedRealtime() - startTime);
            notifyFail(ErrorCodeMapper.map(errorCode), "tt, error:" + errorCode + ",msg:" + csjAdError.getMsg());
        }
    }

    void setSplashListener(CSJSplashAd csjSplashAd, String token) {
        if (csjSplashAd == null) {
            Logger.debug(TAG, "TTSplashAd csjSplashAd is null");
            return;
        }
        csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                if (getState() == 5) {
                    Logger.debug(TAG, "TTSplashAd onAdShow is destroy");
                    return;
                }
                Logger.debug(TAG, "TTSplashAd onAdShow");
                // !isShowed marks the first show since the flag was last reset, and setting the
                // flag afterwards makes later shows report false.
                reporter.reportShow(posId, token, !isShowed, bidPrice, PriceUtil.getViewParams(splashContainer));
                isShowed = true;
                notifyShow("");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                if (getState() == 5) {
                    Logger.debug(TAG, "TTSplashAd onSplashAdClose is destroy");
                    return;
                }
                reporter.reportClose(posId, token);
                notifyClose();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                if (getState() == 5) {
                    Logger.debug(TAG, "TTSplashAd onAdClicked is destroy");
                    return;
                }
                if (csjSplashAd == null) {
                    Logger.debug(TAG, "TTSplashAd onAdClicked csjSplashAd is null");
                    return;
                }
                Logger.debug(TAG, "TTSplashAd onAdClicked");
                // The SDK interaction type is translated by InteractionTypeMapper before it is
                // reported.
                int type = csjSplashAd.getInteractionType();
                reporter.reportClick(posId, token, InteractionTypeMapper.map(type), !isClicked,
                        ViewUtil.getViewInfo(splashContainer), PriceUtil.getViewParams(splashContainer));
                isClicked = true;
                notifyClick();
                // A click also ends the splash: 500 ms later a close is reported and notified,
                // unless the ad was destroyed in the meantime.
                ThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getState() == 5) {
                            Logger.debug(TAG, "TTSplashAd to onAdClose is destroy");
                            return;
                        }
                        reporter.reportClose(posId, token);
                        notifyClose();
                    }
                }, 500L);
            }
        });
    }

    public TtSplashAd(Context context,
                      String posId,
                      String codeId,
                      boolean isVertical,
                      AdRequest2 adRequest2,
                      AdLoader adLoader,
                      AdListener adListener,
                      AdRenderer reporter) {
        super(adListener);
        // The application context is kept so the ad holds no Activity, and the container and logo
        // are built from it.
        this.context = context.getApplicationContext();
        this.reporter = reporter;
        this.posId = posId;
        splashContainer = new RelativeLayout(this.context);
        this.adLoader = adLoader;
        this.adListener = adListener;
        this.codeId = codeId;
        mainHandler = new Handler(this.context.getMainLooper());

        ScreenUtil.init(this.context);
        // A width or height of 0 or less falls back to 1080 by 1920 pixels.
        int expressViewWidth = ScreenUtil.getScreenWidth(this.context, isVertical) <= 0 ? 1080
                : ScreenUtil.getScreenWidth(this.context, isVertical);

        int expressViewHeight = ScreenUtil.getScreenHeight(this.context, isVertical) <= 0 ? 1920
                : ScreenUtil.getScreenHeight(this.context, isVertical);

        if (isVertical && adRequest2 != null && adRequest2.bottomArea != null) {
            // In portrait with a bottom area requested, a band 0.3778 times the width is taken off
            // the height, rounded by adding 0.5 before truncation: a width of 1080 gives 408 px,
            // leaving 1920 - 408 = 1512.
            int bottomAreaHeight = (int) (expressViewWidth * 0.3778f + 0.5f);
            expressViewHeight = expressViewHeight - bottomAreaHeight;
        }
        // The image size is given in pixels and the express view size in dp; orientation is 1 for
        // vertical and 2 otherwise.
        adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expressViewWidth, expressViewHeight)
                .setExpressViewAcceptedSize(ScreenUtil.pxToDp(this.context, expressViewWidth),
                        ScreenUtil.pxToDp(this.context, expressViewHeight))
                .setCodeId(codeId)
                .setOrientation(isVertical ? 1 : 2)
                .build();
        // LoadTask reads the request timeout from this field, and destroy sets it back to null.
        this.adRequest = adRequest2;
    }

}
