/*
 * Logs the interstitial ad's lifecycle callbacks under one tag and shows the ad as soon as it
 * reports ready.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAdManager {
    /*
     * 插屏广告上下文
     */
    private Activity activity = null;

    /*
     * 插屏广告上下文
     */
    private Context context = null;

    /**
    * 日志打印Tag
    */
    private static String logTag = "InterstitialActivity--TMK";

    /**
     * 插屏广告
     */
    private InterstitialAd interstitialAd;
    /**
     * Each callback only logs, except onAdReady. The two onAdFailed overloads take either a
     * message or a code with a message, and both log the same text without using them.
     */
    private IInterstitialAdListener adListener = new IInterstitialAdListener(){
        //广告请求成功且渲染完成时回调
        public void onAdShow() {
            Log.d(logTag,"onAdShow");
        }

        //广告被用户点击时回调
        public void onAdClick() {
            Log.d(logTag,"onAdClick");
        }

        //广告就绪时回调
        public void onAdReady() {
            Log.d(logTag,"onAdReady");
            // Display is tied to readiness, so the ad appears as soon as loading completes rather
            // than on a later call.
            interstitialAd.showAd();
        }

        //广告关闭时回调
        public void onAdClose() {
            Log.d(logTag,"onAdClose");
        }

        //广告请求失败时回调
        public void onAdFailed(String msg) {
            Log.d(logTag,"onAdFailed");
        }

        public void onAdFailed(int i, String s) {
            Log.d(logTag,"onAdFailed");
        }
    };

}
