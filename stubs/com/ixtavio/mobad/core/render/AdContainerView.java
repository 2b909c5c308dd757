// Stand-in for the ad SDK's container ad view (com.ixtavio.mobad.core.render): a real view showing the ad's text and
// a close control; render reports render/attach/show, a tap on the text is a click, the close control a close.
package com.ixtavio.mobad.core.render;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ads.format.ViewLifecycle;
import com.ixtavio.mobad.core.AdConfig;

import java.util.Map;

public class AdContainerView extends FrameLayout {
    private final ViewLifecycle lifecycle;

    public AdContainerView(Context context, AdConfig config, AdLoader loader, ViewLifecycle lifecycle) {
        super(context);
        this.lifecycle = lifecycle;
    }

    public void render(String posId, String adId, Map<String, String> params) {
        AdViewEvents.RenderListener l = lifecycle.listener;
        if (l == null) {
            return;
        }
        if (adId == null) {
            l.onShowFail(-1, "no ad");
            return;
        }
        removeAllViews();
        TextView text = new TextView(getContext());
        String title = params.get("title");
        text.setText(title == null ? posId : title);
        text.setOnClickListener(v -> event(1));
        addView(text);
        TextView close = new TextView(getContext());
        close.setText("close");
        close.setOnClickListener(v -> event(2));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        l.onRender();
        l.onAttach();
        l.onShow();
    }

    private void event(int what) {
        AdViewEvents.RenderListener l = lifecycle.listener;
        if (l != null) {
            if (what == 1) l.onClick(); else l.onClose();
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
