/*
 * Shows a server-rendered ad as an AdItem. The constructor places an AdContainerView in a
 * full-size FrameLayout, and render asks that container to render the response's ad id under the
 * code id. Container events arrive through a ViewLifecycle built around renderListener; each one
 * is posted to the UI thread and forwarded to the AdEventListener. An attach event shows the
 * feedback view on the container. A close from the container, or a feedback tag other than the two
 * content tags, sends onAdClose and then destroy. The volatile destroyed flag limits destroy to
 * one run and makes render return early afterwards.
 */
package com.ixtavio.mobad.a.a.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.ads.AdHelper;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.ads.format.ViewLifecycle;
import com.ixtavio.mobad.ad.nativead.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdError;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.render.AdContainerView;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.mobad.core.render.AdViewEvents;
import com.ixtavio.mobad.ui.feedback.FeedbackView;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;

/**
 * 模板广告
 */

public class ExpressAdView implements AdItem {
    private static final String LOG_TAG = "Ads-NT";

    private FrameLayout container;
    private AdContainerView adContainer;
    private AdResponse adResponse;
    private String codeId;
    private AdParams adParams;
    /**
     * Set only by destroy; render and destroy both check it before doing any work.
     */
    private volatile boolean destroyed;
    private FeedbackView feedbackView;
    private ViewLifecycle viewLifecycle;

    public ExpressAdView(Context context, final String codeId, AdResponse response, AdParams params, final AdConfig config, AdLoader loader, AdEventListener listener) {
        this.codeId = codeId;
        adParams = params;
        adResponse = response;

        // Every selected tag is reported with the flag true; whether the ad also closes depends on
        // the tag.
        feedbackView = new FeedbackView(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int tag) {

                AdReporter.reportFeedback(config, codeId, AdHelper.CHANNEL,
                        adResponse.getAdId(), tag,
                        true, AdHelper.getExtraParams(params));

                // A block-content or content-complaint tag is only reported. Any other tag also
                // posts onAdClose and destroy to the UI thread; for example, a tag equal to
                // TAG_BLOCK_CONTENT's id leaves the ad showing.
                if(tag != FeedbackTag.TAG_BLOCK_CONTENT.getId() && tag != FeedbackTag.TAG_CONTENT_COMPLAINT.getId()){
                    AdHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the constructor, listener here is the constructor parameter,
                            // which shadows the field of the same name.
                            final AdEventListener l = listener;
                            if( l != null){
                                l.onAdClose(ExpressAdView.this);
                            }

                            destroy();
                        }
                    });

                }
            }

            @Override
            public void onCheckChanged(boolean isClose) {
                if(isClose){
                    // Closing the feedback check is reported with tag -1.
                    AdReporter.reportFeedback(config, codeId, AdHelper.CHANNEL,
                            adResponse.getAdId(), -1,
                            true, AdHelper.getExtraParams(params));
                }
            }
        });

        this.listener = listener ;
        // renderListener is a field initializer, which runs before the constructor body, so it is
        // already set when passed here.
        viewLifecycle = new ViewLifecycle(renderListener);
        adContainer = new AdContainerView(context, config, loader, viewLifecycle);

        // The FrameLayout is what getView returns; the ad container is added to fill it.
        container = new FrameLayout(context);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(adContainer,param);
    }

    private AdViewEvents.RenderListener renderListener = new AdViewEvents.RenderListener() {
        @Override
        public void onShowFail(final int code, final String msg) {
            Logger.debug(LOG_TAG,"onShowFail:"+code+","+msg);
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read into a local variable once, so the null check and the call
                    // use the same reference.
                    final AdEventListener l = listener;
                    if( l != null){
                        l.onShowFail(createError(code,msg), ExpressAdView.this);
                    }
                }
            });
        }

        private AdError createError(int code, String msg) {
            return new AdError(code, msg);
        }


        @Override
        public void onRender() {
            Logger.debug(LOG_TAG,"onRender");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdEventListener l = listener;
                    if( l != null){
                        l.onAdRender(ExpressAdView.this);
                    }
                }
            });

        }

        @Override
        public void onShow() {
            Logger.debug(LOG_TAG,"onShow");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdEventListener l = listener;
                    if( l != null){
                        l.onAdShow(ExpressAdView.this);
                    }
                }
            });


        }

        // Shows the feedback view anchored on the ad container once the container reports it is
        // attached.
        @Override
        public void onAttach() {
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feedbackView.show(adContainer);
                }
            });
        }

        @Override
        public void onClick() {
            Logger.debug(LOG_TAG,"onClick");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdEventListener l = listener;
                    if( l != null){
                        l.onAdClick(ExpressAdView.this);
                    }
                }
            });

        }

        @Override
        public void onClose() {
            Logger.debug(LOG_TAG,"onClose");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdEventListener l = listener;
                    if( l != null){
                        l.onAdClose(ExpressAdView.this);
                    }

                    // Listeners are told about the close before the view is torn down.
                    destroy();
                }

            });

        }
    };

    @Override
    public View getView() {
        return container;
    }

    @Override
    public int getAdType() {
        // Returns 0 when no response was supplied.
        return adResponse == null ? 0 : adResponse.getAdType();
    }

    @Override
    public void render() {
        // After destroy the container reference is null, so this check has to come before the
        // render call.
        if(destroyed){
            Logger.debug(LOG_TAG,"render but destroy");
            return;
        }

        adContainer.render(codeId,adResponse.getAdId(), AdHelper.getExtraParams(adParams));
    }

    @Override
    public void onFeedbackItem(int code) {

    }

    @Override
    public void destroy() {
        // Repeated calls return here, so the lifecycle release and container teardown happen at
        // most once.
        if(destroyed){
            return;
        }
        destroyed = true;
        // The lifecycle is released before the views are removed and the container is destroyed.
        viewLifecycle.release();
        container.removeAllViews();
        if(adContainer != null){
            adContainer.destroy();
            adContainer = null;
        }

    }

    @Override
    public void onShowFail(int code, String msg, int adType) {

    }

    @Override
    public void onStateChange(int state) {

    }



    private AdEventListener listener ;

    @Override
    public int getAdFormat() {
        return adResponse == null ? 0 : adResponse.getAdFormat();
    }

    /**
     * Opaque value the caller attaches with setData; this class never reads it.
     */
    private Object data;

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public String getSourceName() {
        // This item reports no source name, returning null.
        return null;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }


}
