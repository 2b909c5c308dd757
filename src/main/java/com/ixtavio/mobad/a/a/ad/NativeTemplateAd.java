/*
 * Shows an ad as a native template view. The constructor gets a template from
 * NativeTemplateFactory for the AdData's template id, version and data, passing this object as its
 * controller, and then starts loading with loadTemplate. Each TemplateAdController callback
 * overridden here first calls the superclass and then relays to the AdEventListener: loaded
 * becomes onAdShow, rendered onAdRender, tapped onAdClick, render failure onShowFail, and
 * onAdClicked also destroys the template and sends onAdClose. bindClickArea shows the feedback
 * view on the given view, and feedback choices re-render the template and report the tag.
 */
package com.ixtavio.mobad.a.a.ad;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.ads.AdHelper;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.format.AdDataHandler;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.provider.impl.TemplateAdController;
import com.ixtavio.mobad.ads.format.TemplateUtils;
import com.ixtavio.mobad.ad.AdController;
import com.ixtavio.mobad.ad.nativead.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdError;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.mobad.template.NativeTemplate;
import com.ixtavio.mobad.template.data.TemplateRenderInfo;
import com.ixtavio.mobad.ui.feedback.FeedbackView;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;
import com.ixtavio.mobad.ui.template.NativeTemplateFactory;

import java.util.Map;

/**
 * 模板广告
 */

public class NativeTemplateAd extends TemplateAdController implements AdItem, AdController {
    private static final String LOG_TAG = "INativeTempletAdView";
    private Context context;
    private NativeTemplate templateView;
    private AdData adData;
    private AdEventListener listener;
    private String codeId;
    private FeedbackView feedbackView;

    public NativeTemplateAd(AdHost host, final String codeId, AdData ad, final AdParams adParams,
                            final AdConfig config, AdLoader loader, AdEventListener listener, Bundle extras) {
        // The superclass gets an AdHandler wrapping an AdDataHandler built from the ad data,
        // loader, params and extras.
        super(host.getContext(),config, new AdHandler(host, codeId, new AdDataHandler(ad, loader, adParams,extras)), adParams);

        context = host.getContext();
        adData = ad;

        templateView = NativeTemplateFactory.getInstance().createNativeTemplate(context, adData.getTemplateId(), adData.getTemplateVersion(), adData.getTemplateData(), this);
        this.listener = listener;
        this.codeId = codeId;
        feedbackView = new FeedbackView(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int tag) {
                // In contrast to ExpressAdView, the block-content and complaint tags set isClose
                // and re-render the template in that state. Any other tag goes through
                // onAdClicked, which destroys the template and sends onAdClose.
                boolean isClose = tag == FeedbackTag.TAG_BLOCK_CONTENT.getId() || tag == FeedbackTag.TAG_CONTENT_COMPLAINT.getId();
                TemplateRenderInfo info = TemplateUtils.createRenderInfo(context, adData, false, isClose, 1, 1);
                templateView.render(info);

                // Reported with the flag false, where ExpressAdView passes true.
                AdReporter.reportFeedback(config, codeId, AdHelper.CHANNEL,
                        adData.getAdId(), tag,
                        false, AdHelper.getExtraParams(adParams));

                if(!isClose){
                    if(templateView != null){
                        onAdClicked(templateView.getView(), null);
                    }
                }


            }

            @Override
            public void onCheckChanged(boolean isClose) {
                if(isClose){
                    // Closing the check re-renders the template with the fourth render-info
                    // argument false.
                    TemplateRenderInfo info = TemplateUtils.createRenderInfo(context, adData, false, false, 1, 1);
                    templateView.render(info);
                }

            }
        });

        // Called last, after the listener, code id and feedback view are set, because the template
        // callbacks below use them.
        loadTemplate(adData, codeId, AdHelper.CHANNEL, templateView, loader, 2);
    }

    private Object data;

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void onRendered() {
        super.onRendered();
        final AdEventListener l = listener;
        if( l != null){
            l.onAdRender(NativeTemplateAd.this);
        }
    }

    @Override
    public View getView() {
        if(templateView != null){
            View v = templateView.getView();

            // On Android Q and later, force dark is turned off for the template view so the system
            // does not darken it automatically.
            if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                v.setForceDarkAllowed(false);
                Logger.debug(LOG_TAG, "get Ad view set force");
            }
            return v;
        }
        return null ;
    }

    @Override
    public void render() {
        // Without ad data the template is destroyed and dropped, so later render and getView calls
        // find it null.
        if(adData == null){
            if(templateView != null){
                templateView.destroy();
                templateView = null;
            }
            return ;
        }

        if(templateView == null){
            return;
        }

        Logger.debug(LOG_TAG, "render :" + adData.getTemplateId() + "," + adData.getTemplateVersion() + "," + templateView);
        // The fourth render-info argument comes from adData.isFeedbackSubmitted, so a re-render
        // keeps any submitted feedback state.
        TemplateRenderInfo info = TemplateUtils.createRenderInfo(context, adData, false, adData.isFeedbackSubmitted(), 1, 1);
        templateView.render(info);
    }

    @Override
    public void destroy() {
        // Only the template view is destroyed; the field keeps its reference.
        final NativeTemplate t = templateView;
        if(t == null) return;
        t.destroy();
    }

    @Override
    public void onAdClicked(View v, int[] pointsDown) {
        // Also reached from a non-closing feedback tag, so that path ends with onAdClose as well.
        super.onAdClicked(v, pointsDown);

        // 关闭广告
        templateView.destroy();
        final AdEventListener l = listener;
        if( l != null){
            l.onAdClose(NativeTemplateAd.this);
        }
    }

    @Override
    public void onRenderFail(int code) {
        super.onRenderFail(code);
        final AdEventListener l = listener;
        if( l != null){
            l.onShowFail(new AdError(code,"render fail"), NativeTemplateAd.this);
        }
    }

    @Override
    public void onAdTapped(int areaType, int[] pointsDown) {
        super.onAdTapped(areaType, pointsDown);

        final AdEventListener l = listener;
        if( l != null){
            l.onAdClick(NativeTemplateAd.this);
        }
    }

    @Override
    public void bindClickArea(View v, int[] clickPointList) {
        // The click point list is not used; the bound view only serves as the anchor for the
        // feedback view.
        feedbackView.show(v);
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void onAdLoaded(Map<String, String> reportParams) {
        super.onAdLoaded(reportParams);
        // The template's loaded callback is what this item reports to listeners as a show.
        final AdEventListener l = listener;
        if( l != null){
            l.onAdShow(NativeTemplateAd.this);
        }
    }

    @Override
    public String getSourceName() {
        // Returns an empty string, where ExpressAdView returns null.
        return "";
    }
}
