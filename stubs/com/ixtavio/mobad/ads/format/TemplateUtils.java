// Stand-in for the ad SDK's template helpers (com.ixtavio.mobad.ads.format): render input from an ad's data.
package com.ixtavio.mobad.ads.format;

import android.content.Context;

import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.template.data.TemplateRenderInfo;

public final class TemplateUtils {
    public static TemplateRenderInfo createRenderInfo(Context context, AdData data, boolean preview, boolean closed,
                                                      int width, int height) {
        return new TemplateRenderInfo(data.getTemplateData(), closed);
    }
}
