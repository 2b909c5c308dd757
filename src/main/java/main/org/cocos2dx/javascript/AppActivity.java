/*
 * Hosts the Cocos game and gives it static helpers for vibration, ads, analytics, store review,
 * settings screens, feedback mail and back-key handling. onCreate stores this instance in static
 * fields, covers the screen with a splash image, starts the game-center login and preloads a
 * reward video. The static helpers reach the activity through those fields, so none may run before
 * onCreate. UI work is posted with runOnUiThread, while replies to the game are script strings
 * saved earlier and evaluated on the game thread. Lifecycle events are also forwarded to
 * SDKWrapper, and the back key either starts the exit flow or hands control to the game.
 */
package main.org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.heytap.msp.mobad.api.MobAdManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.util.AppUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.UMRemoteConfig;

import java.util.Timer;
import java.util.TimerTask;

import ads.BannerAdManager;
import ads.InterstitialAdManager;
import ads.NativeAd512Manager;
import ads.NativeAd640Manager;
import ads.RewardVideoHolder;
import res.SplashResources;

import main.org.cocos2dx.javascript.privacy.PrivacyPolicyActivity;
import main.org.cocos2dx.javascript.privacy.TermsActivity;

public class AppActivity extends CocosActivity {
    private static String TAG = "AppActivity--DEV";
    /**
     * While true, a back press runs the SDK exit flow. setBackPressedOff clears it so
     * dispatchKeyEvent calls showPause instead, and setBackPressedOn restores it.
     */
    public static boolean isBack = true;

    public static boolean isShowTip = false;


    /**
     * Null until showSplash creates it; hideSplash checks for that.
     */
    private static ImageView sSplashBgImageView;
    /**
     * sCocos2dxActivity and app both point to the current instance after onCreate, and the static
     * helpers dereference one of them.
     */
    private static CocosActivity sCocos2dxActivity;
    private static AppActivity app;
    /**
     * Empty until wuxingGood stores the script that onResume later evaluates.
     */
    public static String wuxingCallFunc = "";
    /**
     * The ad managers are created once when the class loads and are shared by every instance of
     * this activity.
     */
    private static BannerAdManager mBannerAdManager = new BannerAdManager();
    private static NativeAd512Manager mNativeAd512Manager = new NativeAd512Manager();
    private static NativeAd640Manager mNativeAd640Manager = new NativeAd640Manager();
    private static InterstitialAdManager mInterstitialAdManager = new InterstitialAdManager();
    private static RewardVideoHolder mRewardVideoHolder = new RewardVideoHolder();  //激励视频 管理
    /**
     * Holds the last rewardCallback passed to loadVideo, the same string as
     * AppInfo.rewardCallback.
     */
    public static String VIDEO_FLAG = "";

    /**
     * Vibrates for 50 ms; the vibrator is looked up from the static app instance on each call.
     */
    public static void playVibrate() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);


    }

    /**
     * Vibrates 100 ms when str is exactly "chang" and 50 ms for any other value; str must not be
     * null, since equals is called on it.
     */
    public static void playVibrate(String str) {

        Log.d(TAG, "playVibrate" + str);
        if (str.equals("chang")) {
            Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        } else {
            Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }


    }


    /**
     * Reads the remote isAd value only to log it; the returned string is "on" whatever the config
     * holds.
     */
    public static String UMONLINE() {

        String isAd = UMRemoteConfig.getInstance().getConfigValue("isAd");
        Log.d(TAG , "isAd---" + isAd);
        return "on";
    }


    /**
     * posId is only logged; the 512 native ad manager is initialized on the UI thread, with the
     * activity passed as both of its first two arguments.
     */
    public static void banner(String posId) {
        Log.d(TAG, posId + "banner:posId");

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeAd512Manager.init(app, app, 100);
            }
        });
    }

    public static void banner2(String posId) {

        Log.d(TAG, posId + "banner2:posId");

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void hideNativeAd(String posId) {
    }

    /**
     * posId is ignored; the 640 native ad manager is initialized on the UI thread on each call.
     */
    public static void loadCp(String posId) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNativeAd640Manager.init(app, app);
            }
        });
    }

    /**
     * animName is ignored. The posted runnable calls loadCp, which posts again, so the init runs
     * on a second, later pass through the UI thread queue.
     */
    public static void showNativeAd(String animName) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadCp("");
            }
        });
    }

    /**
     * value is sent as the analytics event id; the call and its log are posted to the UI thread.
     */
    public static void umEvent(String value) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(app, value);
                Log.d(TAG, value);
            }
        });
    }

    /**
     * Setting reviewPending makes the next onResume evaluate wuxingCallFuncC on the game thread and
     * then clear the flag.
     */
    public static void wuxingGood(String wuxingCallFuncC) {
        // Both are set before the store opens, so onResume finds the flag and the script ready
        // when the user comes back.
        wuxingCallFunc = wuxingCallFuncC;
        AppInfo.reviewPending = true;  //同意去评价
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the store details page for a fixed package name through a market: URI.
                String APP_PACKAGENAME = "com.example.puzzle.nearme.gamecenter";
                Uri uri = Uri.parse("market://details?id=" + APP_PACKAGENAME);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                app.startActivity(intent);

            }
        });
    }

    /**
     * This helper and the next two start their screens from the UI thread through the static app
     * instance.
     */
    public static void showTerms() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, TermsActivity.class);
                app.startActivity(intent);
            }
        });
    }

    public static void showPrivacy() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, PrivacyPolicyActivity.class);
                app.startActivity(intent);
            }
        });
    }

    public static void gengduoSeting() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(app, PersonalizedActivity.class);
                app.startActivity(intent);
            }
        });
    }

    //设置拦截标识
    public static void setBackPressedOff(String backPressedCallback) {

        isBack = false;
        // showPause reads this script on each intercepted press, so a later call replaces it.
        AppInfo.backPressedCallback = backPressedCallback;
    }

    /**
     * Fixed value that sendEmail puts into the mail subject.
     */
    public static String getFlavor() {
        return "oppo";
    }

    /**
     * Returns the installed versionName, or "1" when the package lookup throws; versionName itself
     * can be null if the manifest sets none.
     */
    public static String getVersion() {

        try {
            PackageManager packageManager = app.getPackageManager();
            String packageName = app.getPackageName();
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String version = packageInfo.versionName;
            Log.d("AppVersion", "Version: " + version);
            return version;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";

    }

    /**
     * Returns the label from the package's ApplicationInfo, the package name if that label is
     * null, and null when the lookup throws.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager =  context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            if (applicationInfo != null) {
                CharSequence appName = packageManager.getApplicationLabel(applicationInfo);
                return appName != null ? appName.toString() : context.getPackageName();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void sendEmail(String content) {
        // Builds a SENDTO intent; setData then replaces the URI given to the constructor with a
        // bare mailto:. With app name Puzzle and version 1.2.0 the subject reads
        // Puzzle--oppo-1.2.0--bug.
        Intent intent = new
                Intent(Intent.ACTION_SENDTO, Uri.parse("support@game.example"));
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName(app) + "--" + getFlavor() + "-" + getVersion() + "--" + "bug");
        intent.putExtra(Intent.EXTRA_TEXT, "您有什么问题可以发送邮件到这个邮箱：\n\n长按可复制邮箱地址：\n\nsupport@game.example\n\n问题描述：");
        Log.d(TAG, "sendEmail: ");
        try {
            // A chooser lets the user pick the mail app; if starting it throws
            // ActivityNotFoundException, a short toast is shown instead.
            app.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(app, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    private int TIME = 70000;

    /**
     * The float refresh rate is cut to an int before it becomes a string, so 59.94 gives "59" and
     * 90.0 gives "90".
     */
    public static String getRefreshRate() {
        Display display = app.getWindowManager().getDefaultDisplay();
        float refreshRate = display.getRefreshRate();
        int mInt = (int) refreshRate;
        String str = Integer.toString(mInt);
        Log.d(TAG, "str=------" + str);
        return str;
    }

    public static void setBackPressedOn() {
        isBack = true;
    }

    /**
     * Hides the splash image on the UI thread; the null check turns a call made before showSplash
     * into a no-op.
     */
    public static void hideSplash() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sSplashBgImageView != null) {
                    sSplashBgImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adds a full-screen image stretched with FIT_XY over the content. It needs sCocos2dxActivity,
     * which onCreate sets first, and the image stays until hideSplash.
     */
    private static void showSplash() {
        sSplashBgImageView = new ImageView(sCocos2dxActivity);
        sSplashBgImageView.setImageResource(SplashResources.splashBackground);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        sCocos2dxActivity.addContentView(sSplashBgImageView,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    /**
     * rewardCallback is stored both in AppInfo and as VIDEO_FLAG before showing or loading.
     */
    private static void loadVideo(String rewardCallback) {

        Log.d(TAG, "loadVideo" + rewardCallback);
        AppInfo.rewardCallback = rewardCallback;
        VIDEO_FLAG = rewardCallback;

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plays at once if the holder reports a loaded ad; otherwise it starts a load
                // through yuloadVideo.
                if (mRewardVideoHolder.adReady) {
                    mRewardVideoHolder.playAd();
                } else {
                    yuloadVideo();
                }
            }
        });


    }

    /**
     * Posts the reward video holder's init to the UI thread; onCreate calls it so a video can be
     * ready before the first loadVideo.
     */
    public static void yuloadVideo() {
        Log.d("DEV", "  来预加载 激励视频广告 ");
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardVideoHolder.init(app, app, sCocos2dxActivity);
            }
        });
    }


    /**
     * Same 100 ms vibration as playVibrate with "chang".
     */
    public static void playVibrateLong() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);


    }


    /**
     * Created without a Looper, so it posts to the looper of the thread that builds this activity,
     * the main thread; message 1 becomes a banner2 call there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                banner2("fdsf");
            }
            super.handleMessage(msg);
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the Timer thread, so it only sends message 1 to handler and lets banner2 run on the
     * handler's thread.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Short toast on the static app context; like the other helpers, it needs app set.
     */
    protected static void showTip(String message) {
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls the game center's jumpLeisureSubject from the UI thread.
     */
    public static void gochaoxiuxian() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCenterSDK.getInstance().jumpLeisureSubject();

            }
        });
    }

    /**
     * Initializes the game center with AppInfo.appSecret and starts a login. A failed login opens
     * a non-cancelable dialog: retry calls OPPOSDK again if the network is up, or otherwise shows
     * a second dialog whose button finishes the activity; exit finishes the activity directly.
     * Each failed retry opens a new dialog.
     */
    public void OPPOSDK() {
        GameCenterSDK.init(AppInfo.appSecret, this);
        GameCenterSDK.getInstance().doLogin(this, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                Toast.makeText(app, "登入成功", Toast.LENGTH_LONG).show();

            }


            @Override
            public void onFailure(String resultMsg, int resultCode) {
                //登录失败
                Toast.makeText(app, "登入失败", Toast.LENGTH_LONG).show();

                Log.d("DEV", "登录取消");
                new AlertDialog.Builder(app, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("未登入oppo账号")
                        .setPositiveButton("登入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //判断网络
                                if (isNetwork()) {
                                    OPPOSDK();
                                } else {
                                    Log.d("DEV--Network", "网络不可用");
                                    // This dialog cannot be canceled, so its button, which
                                    // finishes the activity, is the only way out.
                                    new AlertDialog.Builder(app, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                            .setCancelable(false)
                                            .setTitle("温馨提示")
                                            .setMessage("网络不可用，无法接入防沉迷系统，请打开网络，重新进入。")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    app.finish();
                                                }
                                            })
                                            .create().show();

                                }
                                // Dismisses the login dialog in both branches, after the retry or
                                // the network dialog has been started.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.finish();
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * True only when an active network exists and reports connected; with no active network it
     * returns false.
     */
    private boolean isNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Evaluates the script stored by setBackPressedOff on the game thread rather than on the UI
     * thread that delivers the key event.
     */
    public void showPause() {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(AppInfo.backPressedCallback);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle paramBundle) {
        super.onCreate(paramBundle);


        // The wrapper is initialized right after super, before any of the lifecycle forwarding
        // below can reach it.
        SDKWrapper.shared().init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later, the layout params and the short-edges cutout mode go to a
            // helper, and setAttributes writes the params back so the window uses them.
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int cmd = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            com.nearme.game.sdk.component.proxy.a_2.a(layoutParams, cmd);
            getWindow().setAttributes(layoutParams);
        }
        // These must be set before showSplash, OPPOSDK and yuloadVideo, which all read them.
        app = this;
        sCocos2dxActivity = this;
        showSplash();
        OPPOSDK();
        yuloadVideo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the root activity of the task tears SDKWrapper down; other instances return after
        // super.
        if (!isTaskRoot()) {
            return;
        }

        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired on this activity's onPause and onResume.
        MobclickAgent.onPause(this);
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        SDKWrapper.shared().onResume();

        // Checked on each resume. The flag is cleared inside the game-thread task, right before
        // the script saved by wuxingGood runs.
        if  (AppInfo.reviewPending ){
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    AppInfo.reviewPending = false;
                    CocosJavascriptJavaBridge.evalString(wuxingCallFunc);
                }
            });
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration, restore, save and low-memory events reach SDKWrapper before super, while
        // onPause, onResume, onStop and similar events reach it after.
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        // onStart also reaches SDKWrapper before super, unlike onStop.
        SDKWrapper.shared().onStart();
        super.onStart();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the first back-key DOWN event is handled; repeats and the UP event fall through, so
        // one press acts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                Log.d(TAG, "dispatchKeyEvent---isBack" + isBack);
                if (isBack) {
                    // The ad SDK is told first. Then the game center's onExit gets a callback that
                    // ends the process through AppUtil.
                    MobAdManager.getInstance().exit(this);

                    GameCenterSDK.getInstance().onExit(this, new GameExitCallback() {
                        public void exitGame() {
                            //cp需要在这里处理退出游戏的逻辑
                            AppUtil.exitGameProcess(app);
                        }
                    });
                } else {
                    // The game intercepts the back key: its callback runs and the app stays open.
                    showPause();
                    return true;
                }
            }
        }
        // Unless the game intercepts it, the event goes on to the default dispatch after the exit calls.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Turns on hardware acceleration for this activity's window by setting the flag under its own
     * mask.
     */
    protected void doInit() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }


}
