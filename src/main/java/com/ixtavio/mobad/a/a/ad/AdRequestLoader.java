/*
 * Loads ads for one placement: loadAd builds an AdRequest from the stored AdParams, sends it
 * through an AdRequestManager, and turns a successful response into AdItem objects with
 * AdResponseParser. The constructor wraps an AdServerRequest, carrying the given extras and server
 * filter, in a ServerAdRequester, which is later handed to the parser. Load results go to the
 * BaseAdLoader callbacks onAdsLoaded or onLoadFail. Events from each created item come back
 * through an inner listener and are relayed to the base class handlers.
 */
package com.ixtavio.mobad.a.a.ad;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.provider.impl.AdResponseParser;
import com.ixtavio.mobad.ads.format.ServerAdRequester;
import com.ixtavio.mobad.ads.AdHelper;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.AdRequestManager;
import com.ixtavio.mobad.ads.AdConfigProvider;
import com.ixtavio.mobad.ads.BidConfig;
import com.ixtavio.mobad.ad.render.AdRenderer;
import com.ixtavio.mobad.ad.nativead.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdError;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdServerRequest;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.mobad.loader.BaseAdLoader;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.List;

/**
 *
 * 广告加载器
 */

public class AdRequestLoader extends BaseAdLoader {
    private static final String LOG_TAG = "Ads-NT";

    private Context context;
    private AdHost adHost;
    private BidConfig bidConfig;

    private final String posId;
    private AdLoader adLoader;
    private AdParams requestParams;
    private Bundle extras;
    private AdRequestManager requestManager;
    private AdRenderer renderer;

    public AdRequestLoader(AdHost host, AdEventListener listener, String posId, ServerFilter filter, Bundle extras, AdRenderer renderer, AdParams params, BidConfig bidConfig) {
        super(listener);
        adHost = host;
        context = host.getContext();
        this.posId = posId;

        this.renderer = renderer;
        requestParams = params;
        this.bidConfig = bidConfig;
        // Built with the same renderer that loadAd prepares before each request, so both work on
        // one renderer instance.
        requestManager = new AdRequestManager(host.getContext(), renderer, posId);

        this.extras = extras;
        // This server request and the ServerAdRequester made from it are not used to send loadAd's
        // request; the resulting adLoader is only passed on to AdResponseParser.
        AdServerRequest serverRequest = new AdServerRequest(context, extras);
        serverRequest.setServerFilter(filter);
        adLoader = new ServerAdRequester(serverRequest, this.bidConfig);


    }

    @Override
    public void destroy() {
        // When getState() returns 5 the whole call is skipped, so neither the base teardown nor
        // the request manager release runs.
        if(getState() != 5){
            super.destroy();
            requestManager.release();
        }
    }

    @Override
    protected boolean isInvalid(String adId) {
        // Always reports the ad id as valid.
        return false;
    }

    @Override
    protected boolean loadAd(String adId, int width) {
        Logger.debug(LOG_TAG, "doLoad");
        // The renderer is prepared before the request is built and sent.
        renderer.prepare();

        // Combines the caller's adId and width with this loader's posId and with app id, ad count,
        // orientation, the value stored under key 4 and the extra params, all taken from the same
        // AdParams.
        AdRequest request = new AdRequest(adId, posId, AdHelper.CHANNEL,
                width, requestParams.getAppId(),
                requestParams.getAdCount(), requestParams.getOrientation(), requestParams.getValue(4),
                AdHelper.getExtraParams(requestParams));


        requestManager.loadAd(request, new AdRequestManager.RequestCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                Logger.debug(LOG_TAG, "load ad fail ", errorCode, errorMsg);
                onLoadFail(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(AdResponse response, AdData data) {
                Logger.debug(LOG_TAG, "load ad succ ", response, data);
                List<AdItem> list = AdResponseParser.parse(adHost, posId, response, data,
                        requestParams, AdConfigProvider.getInstance().getConfig(), adLoader, adListener, extras);

                // A null list from the parser is treated as a failure and reported with code -1,
                // even though the server request succeeded.
                if(list != null){
                    onAdsLoaded(list);
                }else{
                    Logger.debug(LOG_TAG, "load ad succ but transform fail");
                    onLoadFail(-1, "unknown error.");
                }
            }

        });

        return true;
    }

    /**
     * Passed to AdResponseParser with each load; it relays show-fail, click, show, close and
     * render events from the created items to this loader's own handlers.
     */
    private AdEventListener adListener = new AdEventListener() {

        @Override
        public void onError(int errorCode, String errorMsg) {

        }

        @Override
        public void onShowFail(AdError error, AdItem adItem) {
            AdRequestLoader.this.onShowFail(error, adItem);
        }

        @Override
        public void onAdsLoaded(List<AdItem> ads) {

        }

        @Override
        public void onAdClick(AdItem adItem) {
            AdRequestLoader.this.onAdClick(adItem);
        }

        @Override
        public void onAdShow(AdItem adItem) {
            AdRequestLoader.this.onAdShow(adItem);
        }

        @Override
        public void onAdClose(AdItem adItem) {
            AdRequestLoader.this.onAdClose(adItem);
        }

        @Override
        public void onAdRender(AdItem adItem) {
            AdRequestLoader.this.onAdRender(adItem);
        }
    };

}
