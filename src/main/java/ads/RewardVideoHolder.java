/*
 * Wraps one rewarded video ad from the heytap mobad SDK for a Cocos game. init stores the activity
 * and context, destroys any earlier ad, builds a new RewardVideoAd tied to the shared listener,
 * and requests a load. The listener keeps adReady in step with the SDK: it is set true only in
 * onAdSuccess, and cleared on load failure, click, play start, completion and play error. On
 * reward, the listener calls AppActivity.yuloadVideo and then runs AppInfo.rewardCallback as
 * JavaScript on the game thread. playAd needs init to have run first, because rewardVideoAd is
 * only assigned in initAd.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import main.org.cocos2dx.javascript.AppActivity;
import main.org.cocos2dx.javascript.AppInfo;

public class RewardVideoHolder {
    /**
     * Null until the first init; each later init destroys it and replaces it with a fresh
     * instance.
     */
    private RewardVideoAd rewardVideoAd;
    /**
     * Used only as the Toast context in showToast, so it must be set by init before any listener
     * callback fires.
     */
    private Activity activity;
    private Context context;
    private static String TAG = "RewardVideoActivity--XYZ";
    private CocosActivity cocosActivity;
    private String rewardTip;

    /**
     * Public flag that other code can poll: true after a successful load, back to false once the
     * ad fails, is clicked, starts, finishes or errors.
     */
    public boolean adReady = false;

    // 视频广告监听
    private IRewardVideoAdListener adListener = new IRewardVideoAdListener() {
        // Both onAdFailed overloads react the same way: a retry toast and adReady cleared.
        @Override
        public void onAdFailed(int code, String msg) {
            //请求视频广告失败
            showToast("请求视频广告失败,再试一次。 ");
            Log.d(TAG, "onAdFailed" + code + "  激励视频广告加载广告失败稍后再试  " + msg);
            adReady = false;

        }

        @Override
        public void onAdFailed(String s) {
            showToast("请求视频广告失败,再试一次。 ");
            Log.d(TAG, "onAdFailed:激励视频广告加载广告失败稍后再试");
            adReady = false;
        }

        @Override
        public void onAdClick(long time) {
            Log.d(TAG, "  onAdClick:激励视频广告被点击  ");
            adReady = false;
        }

        @Override
        public void onAdSuccess() {
            //视频广告加载完成，按奖励场景记录提示
            switch (rewardVideoAd.getRewardScene()) {
                // Scenes 1 to 3 each pick a tip to record; any other scene falls to default and
                // leaves the tip from an earlier load, or null if there was none.
                case 1:
                    rewardTip = "视频播放完成可以获取一次免费复活机会";
                    break;
                case 2:
                    rewardTip = "应用安装完成可以获取一次免费复活机会";
                    break;
                case 3:
                    rewardTip = "应用安装完成点击打开可以获取一次免费复活机会";
                    break;
                default:
            }
            adReady = true;
            Log.d(TAG, "onAdSuccess:激励视频广告加载完成");
        }

        @Override
        public void onLandingPageClose() {
            //广告落地页关闭
            Log.d(TAG, "onLandingPageClose: 视频广告加载页关闭");
        }

        @Override
        public void onLandingPageOpen() {
            //广告落地页被打开
            Log.d(TAG, " onLandingPageOpen：激励视频广告加载页被打开 ");
        }

        // The SDK hands the reward here, and granting it goes through grantReward.
        @Override
        public void onReward(Object... objects) {
            // 发放奖励
            grantReward();

        }

        @Override
        public void onVideoPlayClose(long playTime) {
            //广告被关闭
            Log.d(TAG, "onVideoPlayClose: 视频广告被关闭");
            // Closing calls yuloadVideo as well, so when the SDK sends both onReward and
            // onVideoPlayClose it runs twice.
            AppActivity.yuloadVideo();

        }

        @Override
        public void onVideoPlayComplete() {
            // 视频播放完毕
            Log.d(TAG, "  onVideoPlayComplete:激励视频广告播放完成  ");
            adReady = false;
        }

        @Override
        public void onVideoPlayError(String errMsg) {
            // 视频播放错误
            Log.d(TAG, "  onVideoPlayError:激励视频广告播放错误  " + errMsg);
            adReady = false;
        }

        @Override
        public void onVideoPlayStart() {
            //视频开始播放
            Log.d(TAG, " onVideoPlayStart: 激励视频广告开始播放  ");
            adReady = false;

        }
    };

    //销毁广告
    private void destroyAd() {
        //视频广告销毁
        if (rewardVideoAd != null) {
            // The null check lets the first init pass through, when no ad exists yet.
            rewardVideoAd.destroyAd();
        }

        Log.d(TAG, "destroyVideo: 销毁激励视频广告");

    }

    //初始化广告
    private void initAd() {
        Log.d(TAG, "initData: 初始化视频广告");
        // Uses the context stored by init and the fixed ad slot id from AppInfo; adListener
        // receives every callback for this instance.
        rewardVideoAd = new RewardVideoAd(context, AppInfo.rewardVideoAdId, adListener);
    }

    //加载广告
    private void loadAd() {
        RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                //设置广告请求超时时间，单位毫秒
                .setFetchTimeout(3000)
                .build();
        // The result of the load arrives later through adListener's onAdSuccess or onAdFailed
        // callbacks.
        rewardVideoAd.loadAd(params);
        Log.d(TAG, "loadVideo: 请求加载视频广告");


    }

    //弹出提示
    private void showToast(String str) {
        // A null message is ignored without a toast or a log line.
        if (null != str) {
            Log.d(TAG, str);
            Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
            toast.show();
        }
        return;
    }

    //奖励
    private void grantReward() {
        AppActivity.yuloadVideo();

        // evalString runs the JavaScript engine, so the callback is posted to the Cocos game
        // thread rather than run on the SDK's callback thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"CocosJavascriptJavaBridge");
                CocosJavascriptJavaBridge.evalString(AppInfo.rewardCallback);
            }
        });
    }

    //初始化广告
    public void init(Activity activity, Context context, CocosActivity cocosActivity) {
        this.activity = activity;
        this.context = context;
        this.cocosActivity = cocosActivity;

        Log.d(TAG, "doInit: ");

        // Destroying before creating means a repeated init releases the old ad instead of leaving
        // it loaded beside the new one.
        destroyAd();
        initAd();
        loadAd();

    }


    //播放广告
    public void playAd() {


        //isReady获取视频广告状态
        if (rewardVideoAd.isReady()) {
            //showAd进行视频广告展示
            rewardVideoAd.showAd();
            // When isReady is false nothing happens: no toast, no reload and no change to adReady.
            Log.d(TAG, "playVideo: 播放视频广告");
        }
    }
}
