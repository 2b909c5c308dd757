/*
 * Counts started activities to tell when the app goes to the background and comes back, and on a
 * return after more than two seconds opens SplashAdActivity once over AppActivity. onCreate keeps
 * the instance in a static field and registers the lifecycle callbacks. The static initSdks reads
 * that field, so it must run only after onCreate. initSdks starts the ad SDK and sets up
 * UMRemoteConfig, which activates fetched values as soon as they arrive.
 */
package main.org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import ads.SplashAdActivity;
import res.RemoteConfigDefaults;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class App extends Application {


    /**
     * Set in onCreate; initSdks passes it to both SDK init calls.
     */
    private static Application application;
    /**
     * Stays true until the first onActivityResumed, so no splash opens on a cold start.
     */
    private boolean isFirstResume = true;
    /**
     * Activities started but not yet stopped; it falls to 0 only when every activity is stopped,
     * which is how a move to the background is detected.
     */
    private int startedActivityCount = 0;
    /**
     * Time of the last drop to zero started activities; 0 until the app first goes to the
     * background.
     */
    private long lastStopTime = 0L;
    private boolean hasAppActivityStarted = false;

    private boolean canShowSplashAd = true;

    /**
     * Starts the ad SDK with AppInfo.appId and only logs the outcome. It then configures remote
     * config and calls UMConfigure.init last, after the defaults and the fetch listener are in
     * place.
     */
    public static void initSdks() {

        InitParams initParams = new InitParams.Builder()
                .build();


        MobAdManager.getInstance().init(application, AppInfo.appId, initParams, new IInitListener() {
            @Override
            public void onSuccess() {
                Log.d("MobAdDemoApp", "IInitListener onSuccess");
            }

            @Override
            public void onFailed(String msg) {
                Log.d("MobAdDemoApp", "IInitListener onFailed");
            }
        });




        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build());

        UMConfigure.setLogEnabled(true);  // 开启sdk调试模式，打印相关日志
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false)
                .build());


        // Values from RemoteConfigDefaults answer getConfigValue until fetched values are
        // activated.
        UMRemoteConfig.getInstance().setDefaults(RemoteConfigDefaults.defaults);  //本地参数设置
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onActiveComplete() {
            }

            @Override
            public void onFetchComplete() {
                // 获取到新的config参数后，激活最新的参数
                UMRemoteConfig.getInstance().activeFetchConfig();
                Log.i("DEV", "激活配置");

            }
        });





        UMConfigure.init(application, AppInfo.appKey, AppInfo.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /**
     * Uses reflection to get the current ActivityThread and set its mHiddenApiWarningShown field
     * to true, so the platform treats the hidden-API warning as already shown. Any failure, such
     * as the field being absent on a given Android version, is caught and only printed, so startup
     * continues.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);// 获取currentActivityThread 对象
            Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown"); // 获取mHiddenApiWarningShown 字段
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when more than 2000 ms have passed since the app last went to the background. A stop at
     * 10,000 ms and a return at 11,500 give 1,500, false; a return at 12,500 gives 2,500, true.
     */
    private boolean isBackgroundTooLong() {
        return System.currentTimeMillis() - getLastStopTime() > 2000;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes in the extra dex files can load for any later code.
        MultiDex.install(this);
    }

    public long getLastStopTime() {
        return lastStopTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initSdks runs, since initSdks reads this field.
        application = this;
        disableHiddenApiWarning();
        // Registered here so the counters see every activity the app starts, including the first.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Read right after onActivityStarted increments the count, so 1 means the app just came back
     * from zero started activities. The other two checks rule out the cold start and the case
     * where AppActivity never started.
     */
    public boolean isInForegroundAppActivity() {
        return 1 == startedActivityCount && !isFirstResume && hasAppActivityStarted;
    }


    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            if (!hasAppActivityStarted && activity instanceof AppActivity) {
                hasAppActivityStarted = true;
            }
            // Splash ad opens once per return from the background; onActivityStopped sets
            // canShowSplashAd again.
            if (isInForegroundAppActivity() && isBackgroundTooLong() && canShowSplashAd) {

                // Started from the activity coming to the front, so the splash sits on top of it.
                activity.startActivity(new Intent(activity.getApplicationContext(), SplashAdActivity.class));

                canShowSplashAd = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isFirstResume) {
                // On a cold start onActivityStarted runs before this first resume, so the flag is
                // still true there and the splash path is skipped.
                isFirstResume = false;

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // Reaching 0 marks the move to the background: its time feeds isBackgroundTooLong, and
            // the splash is allowed again. A stop at 5,000 ms and a start at 9,000 ms bring the
            // count back to 1 and open the splash, since 4,000 > 2,000.
            if (startedActivityCount == 0) {
                lastStopTime = System.currentTimeMillis();
                canShowSplashAd = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
