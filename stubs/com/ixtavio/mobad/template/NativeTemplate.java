// Stand-in for the ad SDK's native template (com.ixtavio.mobad.template): a real view showing the ad's text (or
// "closed"), a close control and a feedback control. Render reports rendered (and the first time, loaded); a tap on
// the text is a tap, close reports onAdClicked (the SDK's close), feedback asks for the feedback view's anchor.
package com.ixtavio.mobad.template;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.mobad.template.data.TemplateRenderInfo;

import java.util.Collections;

public class NativeTemplate {
    private final LinearLayout view;
    private final String templateId;
    private final IAdTemplate.ActionListener listener;
    private boolean shown;
    private boolean destroyed;

    public NativeTemplate(Context context, String templateId, IAdTemplate.ActionListener listener) {
        view = new LinearLayout(context);
        this.templateId = templateId;
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public void render(TemplateRenderInfo info) {
        if (destroyed) {
            return;
        }
        if (info.text == null) {
            listener.onRenderFail(-1);
            return;
        }
        view.removeAllViews();
        add(info.closed ? "closed" : info.text, v -> listener.onAdTapped(1, null));
        if (!info.closed) {
            add("close", v -> listener.onAdClicked(view, null));
            add("feedback", v -> listener.bindClickArea(view, null));
        }
        listener.onRendered();
        if (!shown) {
            shown = true;
            listener.onAdLoaded(Collections.singletonMap("templateId", templateId));
        }
    }

    private void add(String text, View.OnClickListener click) {
        TextView t = new TextView(view.getContext());
        t.setText(text);
        t.setOnClickListener(click);
        view.addView(t);
    }

    public void destroy() {
        destroyed = true;
        view.removeAllViews();
    }
}
