// Stand-in for the ad SDK's feedback view (com.ixtavio.mobad.ui.feedback): a real view listing the feedback tags and
// a "close ad" check box; show(anchor) puts it into the anchor; a tag tapped is reported and hides it.
package com.ixtavio.mobad.ui.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;

public class FeedbackView extends LinearLayout {
    public FeedbackView(Context context, final FeedbackListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        for (final FeedbackTag tag : FeedbackTag.values()) {
            TextView t = new TextView(context);
            t.setText(tag.label);
            t.setOnClickListener(v -> {
                setVisibility(GONE);
                listener.onTagSelected(tag.getId());
            });
            addView(t);
        }
        CheckBox close = new CheckBox(context);
        close.setText("close ad");
        close.setOnCheckedChangeListener((b, checked) -> listener.onCheckChanged(checked));
        addView(close);
    }

    public void show(View anchor) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor instanceof ViewGroup) {
            ((ViewGroup) anchor).addView(this);
            setVisibility(VISIBLE);
        }
    }
}
