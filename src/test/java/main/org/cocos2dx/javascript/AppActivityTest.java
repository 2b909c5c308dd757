/*
 * Tests the game's AppActivity and its static bridge methods. It covers the startup splash and
 * video preload, SDK init, login dialogs with and without network, splash ads on return from the
 * background, back handling, screens opened by intent, vibration, mail and evaluation of game
 * callbacks. Outcomes are seen through started intents, toasts, dialogs, the vibrator shadow and
 * log lines gathered per tag through ShadowLog. mRewardVideoHolder is static, so setUp installs a
 * fresh holder so that ad state does not carry between tests.
 */
package main.org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.cconfig.UMRemoteConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.RewardVideoHolder;
import ads.SplashAdActivity;
import main.org.cocos2dx.javascript.privacy.PrivacyPolicyActivity;
import main.org.cocos2dx.javascript.privacy.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppActivity.class, "mRewardVideoHolder", new RewardVideoHolder());
    }

    private void start() {
        // setup drives create, start and resume; the idle that follows runs work the activity
        // posted during startup.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call takes the next started intent off the queue, and returns null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startShowsSplashOverGameAndPreloadsVideo() {
        start();
        // The splash view and the holder are private static fields, so they are read by
        // reflection.
        ImageView splash = ReflectionHelpers.getStaticField(AppActivity.class, "sSplashBgImageView");
        assertTrue(splash.isShown());
        RewardVideoHolder holder = ReflectionHelpers.getStaticField(AppActivity.class, "mRewardVideoHolder");
        // Startup preloads the reward video, so the holder is ready without any extra call.
        assertTrue(holder.adReady);
        AppActivity.hideSplash();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void initSdksReadsRemoteDefaults() {
        App.initSdks();
        assertEquals("on", UMRemoteConfig.getInstance().getConfigValue("isAd"));
        // Init writes a log line that includes the app id.
        assertTrue(logs("MobAd").contains("init appId=" + AppInfo.appId));
    }

    @Test
    public void loginWithNetworkSucceeds() {
        start();
        // With the default network, login shows its success toast and leaves no dialog.
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginWithoutNetworkRetriesThenFinishes() {
        // Removing the active network makes login fail.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertTrue(ShadowToast.showedToast("登入失败"));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button retries the login. Without network it fails again and shows the
        // notice, and the activity only finishes once the notice is confirmed.
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络不可用，无法接入防沉迷系统，请打开网络，重新进入。", shadowOf(notice).getMessage());
        assertFalse(activity.isFinishing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFailureQuit() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        // The negative button of the login dialog finishes the activity at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashAdOnEachReturnAfterTwoSecondsInBackground() throws Exception {
        start();
        // A return with no time spent in the background starts no splash ad.
        controller.pause().stop();
        controller.restart().resume();
        assertNull(nextStarted());
        for (int i = 0; i < 2; i++) {
            controller.pause().stop();
            // Both real time and the looper clock move 2.1 s, past the two-second threshold,
            // whichever clock the activity checks.
            Thread.sleep(2100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            controller.restart().resume();
            // The splash ad starts on each such return, not only the first.
            assertEquals(SplashAdActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void splashAdActivityFinishesWhenAdCloses() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // With no ad to show, the splash activity finishes within 3000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adsFailWithoutNetwork() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertTrue(ShadowToast.showedToast("请求视频广告失败,再试一次。 "));
        // loadVideo is invoked by reflection. The log count of 2 comes from the startup preload
        // plus this call, and both fail without network.
        ReflectionHelpers.callStaticMethod(AppActivity.class, "loadVideo", ReflectionHelpers.ClassParameter.from(String.class, "cb"));
        assertEquals(2, Collections.frequency(logs("MobAd"), "reward video load " + AppInfo.rewardVideoAdId));
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backExitsAdsAndGameCenter() {
        start();
        // A single back key down exits ads and the game center process and finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(logs("MobAd").contains("exit"));
        assertTrue(logs("GameCenter").contains("exitGameProcess"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensOpen() {
        start();
        AppActivity.showTerms();
        assertEquals(TermsActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppActivity.showPrivacy();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppActivity.gengduoSeting();
        // gengduoSeting opens PersonalizedActivity.
        assertEquals(PersonalizedActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppActivity.gochaoxiuxian();
        // gochaoxiuxian starts an intent that carries a URI, not a component.
        assertEquals("gamecenter://leisure", nextStarted().getDataString());
    }

    @Test
    public void reviewCallbackRunsOnReturn() {
        start();
        // Opens the store page and keeps the script. When the activity comes back it evaluates the
        // script and clears reviewPending.
        AppActivity.wuxingGood("cc.game.reviewed()");
        assertEquals("market://details?id=com.example.puzzle.nearme.gamecenter", nextStarted().getDataString());
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(logs("Cocos").contains("evalString cc.game.reviewed()"));
        assertFalse(AppInfo.reviewPending);
    }

    @Test
    public void queriesAndEvents() {
        start();
        assertEquals("1.0", AppActivity.getVersion());
        assertEquals("oppo", AppActivity.getFlavor());
        assertEquals("60", AppActivity.getRefreshRate());
        assertEquals("on", AppActivity.UMONLINE());
        // The event name is passed through as it is.
        AppActivity.umEvent("level_1");
        assertTrue(logs("Umeng").contains("event level_1"));
    }

    @Test
    public void vibrations() {
        start();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        AppActivity.playVibrate();
        // The default vibration is 50 ms, chang is 100, duan is 50 and the long call is 100.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        AppActivity.playVibrate("chang");
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        AppActivity.playVibrate("duan");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        AppActivity.playVibrateLong();
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void sendEmailOpensMailChooser() {
        start();
        AppActivity.sendEmail("hi");
        Intent chooser = nextStarted();
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The subject is built from the app name, flavor and version, followed by bug.
        assertEquals("Puzzle--oppo-1.0--bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backPressedOffRunsTheGameCallbackInsteadOfExiting() {
        start();
        // While back is off, the back key evaluates the stored script instead of exiting;
        // setBackPressedOn brings back exit on a key down.
        AppActivity.setBackPressedOff("cc.game.pause()");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(logs("Cocos").contains("evalString cc.game.pause()"));
        assertFalse(logs("MobAd").contains("exit"));
        assertFalse(activity.isFinishing());
        AppActivity.setBackPressedOn();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
