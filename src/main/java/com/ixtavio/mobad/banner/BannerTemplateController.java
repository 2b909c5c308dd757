/*
 * Shows a banner from a native template created by the factory for the ad data's template id and
 * version. The constructor builds the template, passing this controller to the factory, then the
 * feedback view, and finally starts loadTemplate. Each overridden template callback lets
 * TemplateAdController handle it first, then forwards it to the AdEventListener as a failure,
 * click, show or close. render draws the template from the ad data. Feedback tags either re-render
 * the template closed or close the banner through onAdClicked.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.ads.AdHelper;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.format.AdDataHandler;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.provider.impl.TemplateAdController;
import com.ixtavio.mobad.ads.format.TemplateUtils;
import com.ixtavio.mobad.ad.AdController;
import com.ixtavio.mobad.ad.listener.AdEventListener;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.mobad.template.NativeTemplate;
import com.ixtavio.mobad.template.data.TemplateRenderInfo;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.FeedbackView;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;
import com.ixtavio.mobad.ui.template.NativeTemplateFactory;

import java.util.Map;

public class BannerTemplateController extends TemplateAdController implements BannerController, AdController {
    private static final String TAG = "Ads-BannerTemplateController";

    private Context context;
    private NativeTemplate template;
    private AdData adData;
    private AdEventListener eventListener;
    private String posId;
    private FeedbackView feedbackView;

    @Override
    public View getView() {
        // Returns the template's own view, which BannerAd places in its container.
        return template.getView();
    }

    @Override
    public void render() {
        // With no ad data, render does not draw. It destroys the template and leaves the field
        // null.
        if (adData == null) {
            if (template != null) {
                template.destroy();
                template = null;
            }
            return;
        }
        Logger.debug(TAG, "render :" + adData.getTemplateId() + "," +  adData.getTemplateVersion() + "," + template);
        // The ad data's feedback-submitted flag fills the closed-directly slot. An ad that already
        // has feedback therefore renders in the same state the block and complaint tags produce.
        TemplateRenderInfo renderInfo = TemplateUtils.createRenderInfo(context, adData, false, adData.isFeedbackSubmitted(), 1, 1);
        template.render(renderInfo);
    }

    @Override
    public void destroy() {
        // Only the template is torn down, and nothing happens when there is none.
        if (template == null) {
            return;
        }
        template.destroy();
    }

    @Override
    public void bindClickArea(View view, int[] pos) {
        // Shows the feedback view on the given view; the position array is not used.
        feedbackView.show(view);
    }

    @Override
    public void onRenderFail(int errCode) {
        super.onRenderFail(errCode);
        if (eventListener != null) {
            eventListener.onAdFailed(errCode, "render fail");
        }
    }

    @Override
    public void onAdTapped(int areaType, int[] pos) {
        super.onAdTapped(areaType, pos);
        if (eventListener != null) {
            eventListener.onAdClick(0);
        }
    }

    @Override
    public void onAdLoaded(Map<String, String> trackDatas) {
        // The template finishing its load is reported to the listener as the ad being shown.
        super.onAdLoaded(trackDatas);
        if (eventListener != null) {
            eventListener.onAdShow("");
        }
    }

    @Override
    public void onAdClicked(View view, int[] pos) {
        super.onAdClicked(view, pos);
        // The template's close destroys it and reports a close, so the banner ends here.
        template.destroy();
        if (eventListener != null) {
            eventListener.onAdClose();
        }
    }

    public BannerTemplateController(AdHost adHost, String posId, AdData data, AdParams adParams, final AdConfig config,
                                    AdLoader adLoader, AdEventListener eventListener, Bundle extras) {
        // The base class gets an AdHandler that wraps an AdDataHandler over the data, loader,
        // params and extras.
        super(adHost.getContext(), config, new AdHandler(adHost, posId, new AdDataHandler(data, adLoader, adParams, extras)), adParams);
        this.context = adHost.getContext();
        this.adData = data;
        // The template id, version and data are read from data here, so data must not be null at
        // construction.
        this.template = NativeTemplateFactory.getInstance().createNativeTemplate(context, data.getTemplateId(),
                data.getTemplateVersion(), data.getTemplateData(), this);
        this.eventListener = eventListener;
        this.posId = posId;

        feedbackView = new FeedbackView(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int id) {
                // Block-content and complaint tags re-render the template in its closed-directly
                // state instead of closing through onAdClicked.
                boolean isCloseDirectly = (id == FeedbackTag.TAG_BLOCK_CONTENT.getId()
                        || id == FeedbackTag.TAG_CONTENT_COMPLAINT.getId());
                // Example: the block-content tag makes isCloseDirectly true. The template
                // re-renders closed, the report is sent, and no close event follows. Any other tag
                // re-renders in the normal state, is reported, and then closes.
                TemplateRenderInfo renderInfo = TemplateUtils.createRenderInfo(context, adData, false, isCloseDirectly, 1, 1);
                template.render(renderInfo);
                // The report reads posId from the outer instance and is sent with flag false.
                AdReporter.reportFeedback(config, BannerTemplateController.this.posId, AdHelper.CHANNEL, adData.getAdId(),
                        id, false, AdHelper.getExtraParams(adParams));
                // Every other tag closes the banner through onAdClicked, the same path as the template's
                // close.
                if (!isCloseDirectly && template != null) {
                    onAdClicked(template.getView(), null);
                }
            }

            @Override
            public void onCheckChanged(boolean isChecked) {
                if (isChecked) {
                    // Checking re-renders the template in its normal state; unchecking does
                    // nothing.
                    TemplateRenderInfo renderInfo = TemplateUtils.createRenderInfo(context, adData, false, false, 1, 1);
                    template.render(renderInfo);
                }
            }
        });

        // The load starts only after the template, listener and feedback view are set, so
        // callbacks made during the load find them in place.
        loadTemplate(adData, this.posId, AdHelper.CHANNEL, template, adLoader, 0);
    }
}
