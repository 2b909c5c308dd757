/*
 * Creates the splash ad with this activity as its listener, and the activity ends when the ad
 * callbacks report dismissal or failure. Destroying the activity releases the ad.
 */
package ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;

import main.org.cocos2dx.javascript.AppInfo;

/**
 * 实现IsplashAdListener接口后，需要完成接口中的所有方法
 * Shows a splash ad through the ad API and finishes once the ad is closed or fails.
 */
public class SplashAdActivity extends Activity implements ISplashAdListener {
    private static final String TAG = "SplashAdActivity";
    private SplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the listener routes dismissal and failure callbacks to the methods
        // below.
        splashAd = new SplashAd(this, AppInfo.splashAdId, this);
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity's own teardown.
        splashAd.destroyAd();
        super.onDestroy();
    }

    @Override
    public void onAdDismissed() {
        finish();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        Log.d(TAG, "onAdFailed " + code + " " + msg);
        finish();
    }
}
