// Stand-in for the ad SDK's multi-ad event listener (com.ixtavio.mobad.ad.nativead); the caller implements it.
package com.ixtavio.mobad.ad.nativead;

import java.util.List;

public interface AdEventListener {
    void onError(int code, String msg);

    void onShowFail(AdError error, AdItem item);

    void onAdsLoaded(List<AdItem> items);

    void onAdClick(AdItem item);

    void onAdShow(AdItem item);

    void onAdClose(AdItem item);

    void onAdRender(AdItem item);
}
