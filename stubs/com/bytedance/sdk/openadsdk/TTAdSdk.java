// Stand-in for the CSJ ad SDK's entry and ad service (com.bytedance.sdk.openadsdk): it is told whether it is
// initialised and how each code id is answered; a splash load is answered on the main thread with an ad whose view is
// a real View (shown on attach, closed 5 s later unless detached) and whose price is the one given for the slot's code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TTAdSdk {
    private static volatile boolean inited;
    private static final Map<String, int[]> ANSWERS = new ConcurrentHashMap<>();

    private TTAdSdk() {}

    public static void setInited(boolean value) {
        inited = value;
    }

    public static boolean isInitSuccess() {
        return inited;
    }

    /** Answers the code id with an ad of this price and interaction type. */
    public static void serve(String codeId, int ecpm, int interactionType) {
        ANSWERS.put(codeId, new int[] {ecpm, interactionType, 0, 0});
    }

    /** Answers the code id with an error when loading (atRender false) or rendering (true). */
    public static void fail(String codeId, int code, boolean atRender) {
        ANSWERS.put(codeId, new int[] {0, 0, code, atRender ? 1 : 0});
    }

    public static TTAdNative createAdNative(Context context) {
        return (slot, listener, timeout) -> new Handler(Looper.getMainLooper()).post(() -> {
            int[] answer = ANSWERS.get(slot.codeId);
            if (answer == null || answer[2] != 0 && answer[3] == 0) {
                listener.onSplashLoadFail(answer == null ? new CSJAdError(20001, "no ad for " + slot.codeId)
                        : new CSJAdError(answer[2], "load error " + answer[2]));
                return;
            }
            SplashAd ad = new SplashAd(context, slot.codeId, answer[0], answer[1]);
            listener.onSplashLoadSuccess(ad);
            if (answer[2] != 0) {
                listener.onSplashRenderFail(ad, new CSJAdError(answer[2], "render error " + answer[2]));
            } else {
                listener.onSplashRenderSuccess(ad);
            }
        });
    }

    /** The ad the service answers with; it records the bidding notice it gets. */
    public static final class SplashAd implements CSJSplashAd {
        private final int ecpm;
        private final int interactionType;
        private final TextView view;
        private SplashAdListener listener;
        public volatile String bidding;

        SplashAd(Context context, String codeId, int ecpm, int interactionType) {
            this.ecpm = ecpm;
            this.interactionType = interactionType;
            Runnable countdown = () -> listener.onSplashAdClose(this, 2);
            view = new TextView(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    listener.onSplashAdShow(SplashAd.this);
                    postDelayed(countdown, 5000);
                }

                @Override
                protected void onDetachedFromWindow() {
                    removeCallbacks(countdown);
                    super.onDetachedFromWindow();
                }
            };
            view.setText("CSJ splash ad " + codeId + ", ecpm " + ecpm);
            view.setBackgroundColor(0xFF3F7FBF);
            view.setTextColor(0xFFFFFFFF);
            view.setOnClickListener(v -> listener.onSplashAdClick(this));
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }

        @Override
        public int getInteractionType() {
            return interactionType;
        }

        @Override
        public Map<String, Object> getMediaExtraInfo() {
            return Collections.singletonMap("price", ecpm);
        }

        @Override
        public void win(Double auctionPrice) {
            bidding = "win " + auctionPrice;
        }

        @Override
        public void loss(Double auctionPrice, String lossReason, String winBidder) {
            bidding = "loss " + lossReason;
        }
    }
}
