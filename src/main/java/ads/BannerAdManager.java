/*
 * Holds a listener for banner ad callbacks from the ad API. The listener logs each event and, once
 * an ad is ready, makes the banner container visible. The class also keeps activity and context
 * fields alongside that container.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAdManager {
    private Activity activity = null;
    private Context context = null;
    private RelativeLayout bannerContainer;//广告位展示容器

    /**
     *  创建广告监听实例
     */
    private IBannerAdListener adListener = new IBannerAdListener(){
        //广告加载成功时回调
        public void onAdReady() {

            // The container keeps its laid-out visibility until the first ready callback, since
            // only onAdReady changes it.
            Log.d("BannerActivity--TMK","onAdReady");
            bannerContainer.setVisibility(View.VISIBLE);
        }

        //广告被用户点击时回调
        public void onAdClick() {
        }

        //广告关闭时回调
        public void onAdClose() {
        }

        //广告请求成功且渲染完成时回调
        public void onAdShow() {
            Log.d("BannerActivity--TMK","onAdShow");
        }

        //广告请求失败时回调
        public void onAdFailed(String msg) {
            Log.d("BannerActivity--TMK","onAdFailed" + msg);
        }

        public void onAdFailed(int i, String s) {
            Log.d("BannerActivity--TMK",i + "--onAdFailed" + s);
        }
    };

}
