// Stand-in for the ad SDK's response parser (com.ixtavio.mobad.provider.impl): one item per answered ad, a template
// ad when the data names a template id, else an express (container) ad; no ad data, no list.
package com.ixtavio.mobad.provider.impl;

import android.os.Bundle;

import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.a.a.ad.ExpressAdView;
import com.ixtavio.mobad.a.a.ad.NativeTemplateAd;
import com.ixtavio.mobad.ad.nativead.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.render.AdLoader;

import java.util.Collections;
import java.util.List;

public final class AdResponseParser {
    public static List<AdItem> parse(AdHost host, String posId, AdResponse response, AdData data, AdParams params,
                                     AdConfig config, AdLoader loader, AdEventListener listener, Bundle extras) {
        if (data == null) {
            return null;
        }
        AdItem item = data.getTemplateId() != null
                ? new NativeTemplateAd(host, posId, data, params, config, loader, listener, extras)
                : new ExpressAdView(host.getContext(), posId, response, params, config, loader, listener);
        return Collections.singletonList(item);
    }
}
