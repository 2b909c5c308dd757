// Stand-in for the store's ad API splash ad: fills the activity with a plain ad screen for 3 s (or until "Skip" is
// tapped), then reports it dismissed; with no network or no pos id it fails (MobAdManager.loadFailed). Logged (tag
// "MobAd").
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;

public class SplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ISplashAdListener listener;
    private boolean done;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener) {
        this.listener = listener;
        Log.i("MobAd", "splash ad " + posId);
        if (MobAdManager.loadFailed(activity, posId, listener::onAdFailed)) {
            return;
        }
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(0xFF00897B);
        TextView title = new TextView(activity);
        title.setText("Splash ad " + posId);
        TextView skip = new TextView(activity);
        skip.setText("Skip");
        skip.setPadding(24, 24, 24, 24);
        skip.setOnClickListener(v -> dismiss());
        screen.addView(title);
        screen.addView(skip);
        activity.setContentView(screen);
        main.postDelayed(this::dismiss, 3000);
    }

    private void dismiss() {
        if (!done) {
            done = true;
            listener.onAdDismissed();
        }
    }

    public void destroyAd() {
        done = true;
        main.removeCallbacksAndMessages(null);
    }
}
