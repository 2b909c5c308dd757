// Stand-in for the ad SDK's ad data handler (com.ixtavio.mobad.ads.format): the ad a template controller serves.
package com.ixtavio.mobad.ads.format;

import android.os.Bundle;

import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.render.AdLoader;

public class AdDataHandler {
    public final AdData data;

    public AdDataHandler(AdData data, AdLoader loader, AdParams params, Bundle extras) {
        this.data = data;
    }
}
