/*
 * Loads one banner ad for a position and shows it inside a single FrameLayout, which exists from
 * construction on. The constructor sets up an AdRequestManager for the request and a
 * ServerAdRequester as the loader that is passed on to each controller. doLoad sends an AdRequest
 * built from the AdParams. On success, ControllerFactory turns the response into a
 * BannerController, and its view is attached to the container on the UI thread. An inner
 * AdEventListener routes the controller's events into the base class notify methods. eCPM, bid
 * floor and loss notices come from or go to the controller once one exists.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.ads.AdConfigProvider;
import com.ixtavio.mobad.ads.AdHelper;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.AdRequestManager;
import com.ixtavio.mobad.ads.BidConfig;
import com.ixtavio.mobad.ads.format.ControllerFactory;
import com.ixtavio.mobad.ads.format.ServerAdRequester;
import com.ixtavio.mobad.ad.listener.AdEventListener;
import com.ixtavio.mobad.ad.render.AdRenderer;
import com.ixtavio.mobad.base.BaseAdController;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdServerRequest;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.process.bridge.server.ServerFilter;

public class BannerAd extends BaseAdController  {
    private static final String TAG = "Ads-Banner";

    /**
     * Position id given to the request manager, every AdRequest and every controller built for
     * this banner.
     */
    private final String posId;

    private AdParams adParams;
    private AdRenderer viewRenderer;
    private BidConfig bidConfig;
    /**
     * Built once in the constructor from a server request that carries the filter and extras. It
     * is not used here directly but is handed to each controller the factory creates.
     */
    private AdLoader adLoader;
    private Bundle extras;

    private AdHost adHost;
    private Context context;

    private AdRequestManager requestManager;
    /**
     * Null until a load succeeds, and replaced on each successful load. getEcpm, getBidFloor,
     * notifyLoss and destroy all check it for null before use.
     */
    private BannerController controller;

    /**
     * getView returns the same view from construction on, so callers can add it to a layout before
     * any ad loads. attachView swaps the ad view into it.
     */
    private FrameLayout container;

    /**
     * Passed to the controller and maps its callbacks onto the base notifications. onAdReady is
     * ignored because doLoad reports success itself after attaching the view. The click duration
     * and show source are dropped.
     */
    private AdEventListener eventListener = new AdEventListener(){
        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdClick(long nativeDuration) {
            BannerAd.this.notifyClick();
        }

        @Override
        public void onAdShow(String from) {
            BannerAd.this.notifyShow();
        }

        @Override
        public void onAdClose() {
            BannerAd.this.notifyClose();
        }

        @Override
        public void onAdFailed(int code, String msg) {
            BannerAd.this.notifyLoadFail(code, msg);
        }
    };

    @Override
    public int getEcpm() {
        // The controller's value is used only when the base status reports loaded and a controller
        // exists. Otherwise the base class value is returned.
        if (isLoaded() && controller != null) {
            return controller.getEcpm();
        }
        return super.getEcpm();
    }

    @Override
    public int getBidFloor() {
        if (isLoaded() && controller != null) {
            return controller.getBidFloor();
        }
        return super.getBidFloor();
    }

    @Override
    public View getView(){
        return container;
    }

    @Override
    public void destroy() {
        // status 5: the ad has already been destroyed
        if (getStatus() == 5){
            return;
        }
        // Only the base teardown and the request release run on the calling thread. Clearing the
        // container and destroying the controller touch views, so they are posted to the UI
        // thread.
        super.destroy();
        requestManager.release();
        AdHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                if (controller != null) {
                    controller.destroy();
                }
            }
        });
    }

    public BannerAd(AdHost adHost, AdEventListener eventListener, String posId, ServerFilter filterParams, Bundle extras,
                    AdRenderer viewRender, AdParams adParams, BidConfig bidConfig) {
        super(eventListener);
        this.adHost = adHost;
        this.context = adHost.getContext();
        this.posId = posId;
        this.viewRenderer = viewRender;
        this.adParams = adParams;
        this.bidConfig = bidConfig;
        // The request manager gets its own context, renderer and position id. doLoad reuses it for
        // every request.
        requestManager = new AdRequestManager(adHost.getContext(), viewRender, posId);
        this.extras = extras;

        // The server filter and extras ride on this request, which only the ServerAdRequester
        // loader holds.
        AdServerRequest request = new AdServerRequest(context, extras);
        request.setServerFilter(filterParams);
        adLoader = new ServerAdRequester(request, this.bidConfig);

        container = new FrameLayout(adHost.getContext());
    }

    @Override
    public void notifyLoss(final int winEcpm) {
        if (controller != null) {
            controller.notifyLoss(winEcpm);
        }
    }

    @Override
    public void onBidResult(int bidCode, int winEcpm) {
    }

    @Override
    protected  boolean checkPreload(String reqId){
        return false;
    }

    @Override
    protected  boolean doLoad(final String reqId, final int timeout){
        Logger.debug(TAG, "doLoad");
        viewRenderer.prepare();
        // Each doLoad builds a new request under the given reqId and timeout. App id, ad count,
        // orientation and adParams.getValue(4) are copied in as is.
        AdRequest request = new AdRequest(reqId, posId, AdHelper.CHANNEL, timeout, adParams.getAppId(),
                adParams.getAdCount(), adParams.getOrientation(), adParams.getValue(4), AdHelper.getExtraParams(adParams));

        requestManager.loadAd(request, new AdRequestManager.RequestCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                Logger.debug(TAG, "load ad fail ", errorCode, msg);
                BannerAd.this.notifyLoadFail(errorCode, msg);
            }

            @Override
            public void onSuccess(AdResponse response, AdData adData) {
                Logger.debug(TAG,"load ad succ ", response, adData);
                // A null from the factory means the response could not be turned into a banner
                // controller. That case is reported as a load failure with code -1.
                controller = ControllerFactory.createBannerController(adHost, posId, response, adData, adParams,
                        AdConfigProvider.getInstance().getConfig(), adLoader, eventListener, extras);
                if (null == controller) {
                    Logger.debug(TAG, "load ad succ but transform fail");
                    BannerAd.this.notifyLoadFail(-1, "unknown error.");
                    return;
                }

                // Attaching and rendering run on the main thread; the status check there covers a
                // destroy that happened while the request was running, and destroys the new
                // controller.
                AdHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getStatus() == 5) {
                            Logger.debug(TAG,"load ad destroy");
                            controller.destroy();
                            return;
                        }
                        // A null view fails the load with code -1. Otherwise the view is placed in
                        // the container before render, and success is reported only after render
                        // has been called.
                        if (attachView(controller.getView())) {
                            controller.render();
                            BannerAd.this.notifyLoadSuccess();
                        } else {
                            Logger.debug(TAG, "load ad succ but show fail");
                            BannerAd.this.notifyLoadFail(-1, "render but null view");
                        }
                    }
                });
            }
        });

        // Returns true once the request is handed off. The result arrives later through the
        // callback.
        return true;
    }

    /**
     * Makes adView the only child of the container, filling it, and returns false only for a null
     * view. If adView is already a child, nothing is removed or re-added. Re-adding would make
     * addView throw, because the view already has a parent.
     */
    private boolean attachView(View adView) {
        if (adView == null) {
            return false;
        }
        if (container.indexOfChild(adView) < 0) {
            container.removeAllViews();
            container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return true;
    }

}
