/*
 * Shows a banner whose content an AdContainerView renders inside a full-size FrameLayout. The
 * constructor builds a feedback view, a ViewLifecycle over the inner render listener, and the
 * container. render then asks the container to draw the response's ad id. Show, click, close and
 * show-fail events come back through renderListener and are reposted to the UI thread before
 * reaching the AdEventListener. Attach shows the feedback view over the container. A close, or a
 * feedback tag that closes, ends in destroy, and a flag lets destroy run its teardown only once.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.ads.AdHelper;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.ads.format.ViewLifecycle;
import com.ixtavio.mobad.ad.listener.AdEventListener;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.render.AdContainerView;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.mobad.core.render.AdViewEvents;
import com.ixtavio.mobad.ui.feedback.FeedbackListener;
import com.ixtavio.mobad.ui.feedback.FeedbackView;
import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;

public class BannerContainerController implements BannerController {
    private static final String TAG = "Ads-BannerContainerController";

    private FrameLayout containerView;
    private AdContainerView adContainer;
    private AdParams adParams;
    private AdResponse adResponse;
    private AdEventListener eventListener;
    private ViewLifecycle viewLifecycle;
    private FeedbackView feedbackView;
    private String posId;
    /**
     * Set only by destroy. Being volatile, a value written on one thread is seen by render or
     * destroy on another.
     */
    private volatile boolean destroyed;

    /**
     * Gets lifecycle events from the AdContainerView through viewLifecycle. onRender only logs;
     * every other event except onAttach is forwarded to the event listener.
     */
    private AdViewEvents.RenderListener renderListener = new AdViewEvents.RenderListener() {
        @Override
        public void onRender() {
            Logger.debug(TAG, "onRender");
        }

        @Override
        public void onShow() {
            Logger.debug(TAG, "onShow");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null)
                        eventListener.onAdShow("");
                }
            });
        }

        @Override
        public void onClick() {
            Logger.debug(TAG, "onClick");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null)
                        eventListener.onAdClick(0);
                }
            });
        }

        @Override
        public void onClose() {
            Logger.debug(TAG, "onClose");
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener hears of the close first, and then this controller tears itself
                    // down.
                    if (eventListener != null) {
                        eventListener.onAdClose();
                    }
                    destroy();
                }
            });
        }

        @Override
        public void onAttach() {
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once the container is attached, the feedback view is shown anchored on
                    // adContainer.
                    feedbackView.show(adContainer);
                }
            });
        }

        @Override
        public void onShowFail(final int errCode, final String errMsg) {
            AdHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "onShowFail:" + errCode + "," + errMsg);
                    if (eventListener != null) {
                        eventListener.onAdFailed(errCode, errMsg);
                    }
                }
            });
        }
    };

    @Override
    public int getEcpm() {
        // Returns 0 when no response is held; otherwise returns the response's own value.
        // getBidFloor follows the same rule.
        if (adResponse == null) {
            return 0;
        }

        return adResponse.getEcpm();
    }

    @Override
    public int getBidFloor() {
        if (adResponse == null) {
            return 0;
        }

        return adResponse.getBidFloor();
    }

    @Override
    public View getView() {
        return containerView;
    }

    @Override
    public void render() {
        // destroy sets adContainer to null, so this check also keeps render from calling into a
        // container that is gone.
        if (destroyed) {
            Logger.debug(TAG, "render but destroy");
            return;
        }

        adContainer.render(posId, adResponse.getAdId(), AdHelper.getExtraParams(adParams));
    }

    @Override
    public void onAction(int action) {
    }

    @Override
    public void notifyLoss(int winEcpm) {
    }

    @Override
    public void onStatusChange(int newState, String reason, int errCode){
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        // The flag is set before any teardown. A second call, for example from a close event and a
        // closing feedback tag both firing, then returns at once.
        destroyed = true;
        viewLifecycle.release();
        containerView.removeAllViews();

        // The lifecycle is released and the outer frame emptied first. The inner container is then
        // destroyed and dropped, so later calls find it null.
        if (adContainer != null) {
            adContainer.destroy();
            adContainer = null;
        }
    }

    public BannerContainerController(final Context context, String posId, AdResponse adResponse, final AdParams adParams, final AdConfig config, AdLoader adLoader, AdEventListener listener) {
        this.posId = posId;
        this.adParams = adParams;
        this.adResponse = adResponse;

        feedbackView = new FeedbackView(context, new FeedbackListener() {
            @Override
            public void onTagSelected(int id) {
                // adResponse is read through the outer instance when the tag is chosen, and the
                // report is sent with flag true.
                AdReporter.reportFeedback(config, posId, AdHelper.CHANNEL, BannerContainerController.this.adResponse.getAdId(),
                    id, true, AdHelper.getExtraParams(adParams));
                // Block-content and complaint tags are only reported. Any other tag, for example a
                // tag with a different id, also closes the banner: the listener gets onAdClose and
                // destroy follows on the UI thread.
                if (id != FeedbackTag.TAG_BLOCK_CONTENT.getId() && id != FeedbackTag.TAG_CONTENT_COMPLAINT.getId()) {
                    AdHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener != null) {
                                eventListener.onAdClose();
                            }
                            destroy();
                        }
                    });
                }
            }

            @Override
            public void onCheckChanged(boolean isChecked) {
                // Only a change to checked is reported, with tag id -1. Unchecking sends nothing.
                if (isChecked) {
                    AdReporter.reportFeedback(config, posId, AdHelper.CHANNEL, BannerContainerController.this.adResponse.getAdId(),
                            -1, true, AdHelper.getExtraParams(adParams));
                }
            }
        });

        eventListener = listener;
        // The lifecycle wraps renderListener and is handed to the container, which is how render
        // events reach this controller.
        viewLifecycle = new ViewLifecycle(renderListener);
        adContainer = new AdContainerView(context, config, adLoader, viewLifecycle);

        containerView = new FrameLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The inner container fills the outer frame, and that outer frame is the view getView
        // returns.
        containerView.addView(adContainer, params);
    }
}
