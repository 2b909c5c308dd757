/*
 * Tests TtSplashAd, a splash ad that loads through the TTAdSdk class and reports each step to an
 * AdRenderer. setUp sets TTAdSdk to serve code id c300 with ecpm 300 and marks it inited. Each
 * test builds an ad with newAd, puts its view in a Robolectric activity, loads it and polls the
 * main looper until the listener logs a result. It then checks the listener events and the
 * reporter's records. The reporter's vip flag and price threshold decide whether a rendered ad is
 * accepted or rejected.
 */
package com.ixtavio.mobad.ttsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.mobad.ad.api.AdListener;
import com.ixtavio.mobad.ad.api.AdRequest2;
import com.ixtavio.mobad.ad.report.AdRenderer;
import com.ixtavio.mobad.ttsplash.sdk.AdLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtSplashAdTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    /**
     * Rebuilt by every newAd, so the records list starts empty for each new ad.
     */
    private AdRenderer reporter;
    private TtSplashAd ad;
    /**
     * Runs inside onAdReady. A test replaces it to act on the ad as soon as it is ready, before
     * the show is reported.
     */
    private Runnable onReady = () -> { };

    @Before
    public void setUp() {
        TTAdSdk.serve("c300", 300, 4);
        TTAdSdk.setInited(true);
        activity = Robolectric.setupActivity(Activity.class);
    }

    private TtSplashAd newAd(String codeId, boolean vip, long threshold) {
        reporter = new AdRenderer(vip, threshold);
        AdRequest2 request = new AdRequest2();
        // A 3000 ms request timeout; load polls for about as long.
        request.timeout = 3000;
        ad = new TtSplashAd(activity, "pos", codeId, true, request, new AdLoader(activity), new AdListener() {
            @Override
            public void onAdReady() {
                // Reads the ad field, so the logged ecpm is the value at ready time.
                events.add("ready " + ad.getEcpm());
                onReady.run();
            }

            @Override
            public void onAdFailed(int code, String msg) {
                events.add("failed " + code + " " + msg);
            }

            @Override
            public void onAdShow(String from) {
                events.add("show");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        }, reporter);
        // The ad view is placed in the activity so the splash view and logo become its children
        // and can be clicked.
        activity.setContentView(ad.getView());
        return ad;
    }

    private void load() throws InterruptedException {
        ad.load("r1");
        // 150 rounds of 20 ms give the load at least about 3 s, matching the request timeout, to
        // log a result.
        await(150);
    }

    /** Lets the main thread run until the ad is ready or failed, or for at most `rounds` x 20 ms. */
    private void await(int rounds) throws InterruptedException {
        // Stops as soon as any event is logged. The real sleep lets work on other threads advance
        // between looper idles.
        for (int i = 0; i < rounds && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void loadWhenInitedShowsTheAdWithTheLogoAndReportsSuccess() throws Exception {
        newAd("c300", false, 0);
        load();
        ViewGroup container = (ViewGroup) ad.getView();
        assertEquals(Arrays.asList("ready 300", "show"), events);
        // Child 0 is the SDK's splash view, and child 1 is the logo, drawn as a bitmap background.
        assertEquals(ad.splashAd.getSplashView(), container.getChildAt(0));
        assertTrue(container.getChildAt(1).getBackground() instanceof BitmapDrawable);
        // Records follow the load: start, request for pos, success with request id r1 and price
        // 300, then the show record.
        assertEquals(Arrays.asList("loadStart", "request pos 1", "loadSuccess pos r1 300", "show pos r1 true 0"),
                reporter.records);
    }

    @Test
    public void loadWithoutARequestStillLoads() throws Exception {
        // As an ad built with a null request.
        newAd("c300", false, 0).adRequest = null;
        // A null request does not stop the load: ready and show still come.
        load();
        assertEquals(Arrays.asList("ready 300", "show"), events);
    }

    @Test
    public void loadBeforeInitWaitsForTheSdk() throws Exception {
        TTAdSdk.setInited(false);
        newAd("c300", false, 0);
        ad.load("r1");
        // About 100 ms with the SDK not inited logs nothing, and the load keeps waiting; once
        // inited, the same pending load goes on to ready and show.
        await(5);
        TTAdSdk.setInited(true);
        await(150);
        assertEquals(Arrays.asList("ready 300", "show"), events);
    }

    @Test
    public void loadBeforeInitFailsWhenTheWaitRunsOut() throws Exception {
        TTAdSdk.setInited(false);
        newAd("c300", false, 0);
        load();
        // When the wait for init runs out, the listener gets -1 with a text message while the
        // reporter records -20001, so the two sides carry different codes.
        assertEquals(Arrays.asList("failed -1 tt error not init"), events);
        assertEquals(Arrays.asList("loadStart", "loadFail pos r1 -20001"), reporter.records);
    }

    @Test
    public void loadAndRenderFailuresAreMapped() throws Exception {
        newAd("unknown", false, 0);
        load();
        // An unknown code id fails with listener code 10004, and the message carries the SDK's
        // code 20001 and text.
        assertEquals("failed 10004 tt, error:20001,msg:no ad for unknown", events.get(0));
        events.clear();
        // Makes code id c-render fail with 40029 at render.
        TTAdSdk.fail("c-render", 40029, true);
        newAd("c-render", false, 0);
        load();
        // A render failure maps to listener code -1, while the third record keeps the SDK code
        // 40029.
        assertEquals(Arrays.asList("failed -1 tt, error:40029,msg:render error 40029"), events);
        assertEquals("loadFail pos r1 40029", reporter.records.get(2));
    }

    @Test
    public void vipSwitchAndPriceThresholdRejectTheRenderedAd() throws Exception {
        newAd("c300", true, 0);
        load();
        // With the vip flag on, a rendered ad is rejected as not available, and the fourth record
        // is a vip event.
        assertEquals(Arrays.asList("failed -1 ad not available"), events);
        assertTrue(reporter.records.get(3).startsWith("event event_vip_exercise"));
        events.clear();
        // Threshold 301 is above the price 300, so the ad is rejected with
        // isBiddingSucWithThreshold=false; threshold 300 below is accepted, so only a price under
        // the threshold rejects.
        newAd("c300", false, 301);
        load();
        assertEquals(Arrays.asList("failed -1 ad not available"), events);
        assertEquals("loadFail pos r1 -1 {isBiddingSucWithThreshold=false}", reporter.records.get(2));
        events.clear();
        newAd("c300", false, 300);
        load();
        assertEquals("ready 300", events.get(0));
    }

    @Test
    public void showClickAndCloseAreReportedAndAClickClosesAfter500Ms() throws Exception {
        newAd("c300", false, 0);
        load();
        // Each click is reported, and each schedules its own close 500 ms later: at 499 ms no
        // close has fired, and at 500 ms both fire.
        ad.splashAd.getSplashView().performClick();
        ad.splashAd.getSplashView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(events.contains("close"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("ready 300", "show", "click", "click", "close", "close"), events);
        // The two click records differ only in their last flag, true on the first and false on the
        // second; each close is recorded.
        assertEquals(Arrays.asList("show pos r1 true 0", "click pos r1 2 true", "click pos r1 2 false",
                "close pos r1", "close pos r1"), reporter.records.subList(3, 8));
    }

    @Test
    public void bidWinLossAndEcpmActOnTheLoadedAd() throws Exception {
        newAd("c300", false, 0);
        // Ready logs 300 before this hook lowers the price to 250, and the show record then
        // carries 250.
        onReady = () -> ad.setPrice(ad.getEcpm() - 50);
        // The ecpm is 0 before any ad has loaded.
        assertEquals(0, ad.getEcpm());
        load();
        assertEquals("ready 300", events.get(0));
        assertEquals("show pos r1 true 250", reporter.records.get(3));
        // The cast gives access to the bidding string that the SDK ad keeps from the last bid
        // call.
        TTAdSdk.SplashAd csjAd = (TTAdSdk.SplashAd) ad.splashAd;
        ad.notifyBidWin(300);
        // A win is passed on with a null second field.
        assertEquals("win null", csjAd.bidding);
        ad.notifyBidFail(2, "other", 400);
        // A loss is passed on with its reason code 2.
        assertEquals("loss 2", csjAd.bidding);
    }

    @Test
    public void destroyStopsTheWaitAndTheCloseAfterAClick() throws Exception {
        newAd("c300", false, 0);
        load();
        ViewGroup container = (ViewGroup) ad.getView();
        ad.splashAd.getSplashView().performClick();
        // Destroy after a click cancels the pending close: six seconds of looper time add no close
        // event, and the container is emptied.
        ad.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("ready 300", "show", "click"), events);
        assertEquals(0, container.getChildCount());
        events.clear();
        TTAdSdk.setInited(false);
        newAd("c300", false, 0);
        ad.load("r2");
        // Destroy while waiting for SDK init stops the wait: only loadStart is recorded and the
        // listener hears nothing.
        ad.destroy();
        await(100);
        assertEquals(Arrays.asList("loadStart"), reporter.records);
        assertTrue(events.isEmpty());
    }
}
