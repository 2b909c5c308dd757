// Stand-in for the ad SDK's template factory (com.ixtavio.mobad.ui.template).
package com.ixtavio.mobad.ui.template;

import android.content.Context;

import com.ixtavio.mobad.template.IAdTemplate;
import com.ixtavio.mobad.template.NativeTemplate;

public class NativeTemplateFactory {
    private static final NativeTemplateFactory INSTANCE = new NativeTemplateFactory();

    public static NativeTemplateFactory getInstance() {
        return INSTANCE;
    }

    public NativeTemplate createNativeTemplate(Context context, String templateId, int version, String data,
                                               IAdTemplate.ActionListener listener) {
        return new NativeTemplate(context, templateId, listener);
    }
}
