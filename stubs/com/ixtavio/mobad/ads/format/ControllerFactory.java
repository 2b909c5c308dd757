// Stand-in for the ad SDK's banner controller factory (com.ixtavio.mobad.ads.format): a template controller when the
// ad data names a template id, else a container controller; no ad data, no controller.
package com.ixtavio.mobad.ads.format;

import android.os.Bundle;

import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.ad.listener.AdEventListener;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.banner.BannerContainerController;
import com.ixtavio.mobad.banner.BannerController;
import com.ixtavio.mobad.banner.BannerTemplateController;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.render.AdLoader;

public final class ControllerFactory {
    public static BannerController createBannerController(AdHost host, String posId, AdResponse response, AdData data,
                                                          AdParams params, AdConfig config, AdLoader loader,
                                                          AdEventListener listener, Bundle extras) {
        if (data == null) {
            return null;
        }
        if (data.getTemplateId() != null) {
            return new BannerTemplateController(host, posId, data, params, config, loader, listener, extras);
        }
        return new BannerContainerController(host.getContext(), posId, response, params, config, loader, listener);
    }
}
