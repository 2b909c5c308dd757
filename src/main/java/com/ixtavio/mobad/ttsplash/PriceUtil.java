/*
 * Handles the CSJ splash bidding calls: reads an ad's price, reports a win or loss back to the
 * SDK, and collects a view's size and visibility as string params. Every method tolerates null
 * input.
 */
package com.ixtavio.mobad.ttsplash;

import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTClientBidding;

import java.util.HashMap;
import java.util.Map;

final class PriceUtil {
    private PriceUtil() {}

    /**
     * The CSJ ad carries its price under "price" in its extra info; no ad or no price gives 0.
     */
    static int getEcpm(CSJSplashAd ad) {
        Map<String, Object> info = ad == null ? null : ad.getMediaExtraInfo();
        Object price = info == null ? null : info.get("price");
        // A non-integer price is truncated, so 12.7 gives 12.
        return price instanceof Number ? ((Number) price).intValue() : 0;
    }

    static void notifyWin(TTClientBidding bidding) {
        if (bidding != null) {
            // The win is reported with a null argument.
            bidding.win(null);
        }
    }

    static void notifyLoss(CSJSplashAd ad, int loseReason) {
        if (ad != null) {
            // The reason is sent as a decimal string, so 2 becomes "2".
            ad.loss(null, String.valueOf(loseReason), null);
        }
    }

    static Map<String, String> getViewParams(View view) {
        Map<String, String> params = new HashMap<>();
        if (view != null) {
            params.put("width", String.valueOf(view.getWidth()));
            params.put("height", String.valueOf(view.getHeight()));
            params.put("shown", String.valueOf(view.isShown()));
        }
        // A null view gives an empty map, never null.
        return params;
    }
}
