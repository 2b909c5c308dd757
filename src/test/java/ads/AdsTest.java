/*
 * Robolectric tests of the ad bridge in AppActivity: fresh ad managers are swapped into its static
 * fields, the activity is built, and tests call its static entry points, reading results from the
 * NativeAdvanceContainer views added to the content view and from ShadowLog. The main looper is
 * paused, so work posted to it runs only when a test idles it, and images decoded on ImageLoader's
 * threads must be polled for.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import main.org.cocos2dx.javascript.AppActivity;
import main.org.cocos2dx.javascript.AppInfo;
import res.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        // The managers are static and outlive a test, so they are replaced before the activity is
        // built and picks them up.
        ReflectionHelpers.setStaticField(AppActivity.class, "mNativeAd512Manager", new NativeAd512Manager());
        ReflectionHelpers.setStaticField(AppActivity.class, "mNativeAd640Manager", new NativeAd640Manager());
        ReflectionHelpers.setStaticField(AppActivity.class, "mRewardVideoHolder", new RewardVideoHolder());
        // Reset because centreVideoAdShowsMediaView writes another pos id into this static field.
        AppInfo.nativeAd640Id = "640001";
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs what setup posted, so tests start settled; readyVideoPlaysRewardsAndPreloads relies
        // on adReady already being true here.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for ImageLoader's threads to hand the bitmap back to the main thread. */
    private static void awaitImage(View view) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds, idling the main looper
        // each round so the display posted back from the loader thread can run.
        for (int i = 0; i < 250 && ((ImageView) view).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(((ImageView) view).getDrawable());
    }

    /** The ad containers added over the game view, oldest first. */
    private List<NativeAdvanceContainer> containers() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of the content view are checked, in child order, so index 0 is the
        // container added first.
        List<NativeAdvanceContainer> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof NativeAdvanceContainer) {
                found.add((NativeAdvanceContainer) content.getChildAt(i));
            }
        }
        return found;
    }

    private static String text(View container, int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    private static boolean shown(View container) {
        return container.findViewById(ViewIds.nativeAdRoot).isShown();
    }

    private static long logCount(String tag, String msg) {
        // Counts only messages equal to msg, so a line with extra text is not counted.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
    }

    @Test
    public void bannerShowsAtBottomAndCloses() throws Exception {
        AppActivity.banner("1");
        idle();
        NativeAdvanceContainer ad = containers().get(0);
        assertTrue(shown(ad));
        assertEquals("Ad " + AppInfo.nativeAd512Id, text(ad, ViewIds.titleText));
        assertEquals("Open", text(ad, ViewIds.clickButton));
        awaitImage(ad.findViewById(ViewIds.iconImage));
        awaitImage(ad.findViewById(ViewIds.logoImage));
        ad.findViewById(ViewIds.closeButton).performClick();
        assertFalse(shown(ad));
    }

    @Test
    public void centreImageAdClosesIntoBanner() throws Exception {
        AppActivity.loadCp("1");
        idle();
        NativeAdvanceContainer ad = containers().get(0);
        assertTrue(shown(ad));
        assertEquals("Ad 640001", text(ad, ViewIds.titleText));
        // With the default pos id from setUp the ad is an image ad, so the media view stays GONE.
        assertEquals(View.GONE, ad.findViewById(ViewIds.mediaView).getVisibility());
        awaitImage(ad.findViewById(ViewIds.mainImage));
        awaitImage(ad.findViewById(ViewIds.iconImage));
        awaitImage(ad.findViewById(ViewIds.logoImage));
        ad.findViewById(ViewIds.closeButton).performClick();
        idle();
        assertFalse(shown(ad));
        // Re-read after closing: the first container is now expected to be a shown banner with the
        // 512 pos id.
        assertTrue(shown(containers().get(0)));
        assertEquals("Ad " + AppInfo.nativeAd512Id, text(containers().get(0), ViewIds.titleText));
    }

    @Test
    public void centreVideoAdShowsMediaView() {
        AppInfo.nativeAd640Id = "640013";
        AppActivity.showNativeAd("anim");
        idle();
        NativeAdvanceContainer ad = containers().get(0);
        assertTrue(ad.findViewById(ViewIds.mediaView).isShown());
        assertEquals(View.INVISIBLE, ad.findViewById(ViewIds.mainImage).getVisibility());
        assertEquals(View.GONE, ad.findViewById(ViewIds.iconImage).getVisibility());
    }

    @Test
    public void emptyListOrInvalidAdLeavesContainerHidden() {
        NativeAd640Manager manager = ReflectionHelpers.getStaticField(AppActivity.class, "mNativeAd640Manager");
        manager.init(activity, activity);
        INativeAdvanceLoadListener listener = ReflectionHelpers.getField(manager, "loadListener");
        // Feeds the load listener an empty list directly, with no real load behind it.
        listener.onAdSuccess(new ArrayList<>());
        assertFalse(shown(containers().get(0)));

        NativeAd512Manager banner = ReflectionHelpers.getStaticField(AppActivity.class, "mNativeAd512Manager");
        AppActivity.banner("1");
        // destroyAd runs before idle, so the work banner queued on the main looper meets a
        // destroyed ad; the banner's container is read at index 1, after the 640 one.
        banner.nativeAdvanceAd.destroyAd();
        idle();
        assertFalse(shown(containers().get(1)));
    }

    @Test
    public void readyVideoPlaysRewardsAndPreloads() {
        RewardVideoHolder holder = ReflectionHelpers.getStaticField(AppActivity.class, "mRewardVideoHolder");
        assertTrue(holder.adReady);
        ReflectionHelpers.callStaticMethod(AppActivity.class, "loadVideo", ReflectionHelpers.ClassParameter.from(String.class, "cc.game.reward()"));
        assertFalse(holder.adReady);
        assertEquals(1, logCount("MobAd", "reward video play " + AppInfo.rewardVideoAdId));
        // The callback is only expected once the looper clock moves 1000 ms on; afterwards adReady
        // is true again, so a new video was loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, logCount("Cocos", "evalString cc.game.reward()"));
        assertTrue(holder.adReady);
    }

    @Test
    public void noVideoReadyLoadsInsteadOfPlaying() {
        RewardVideoHolder holder = ReflectionHelpers.getStaticField(AppActivity.class, "mRewardVideoHolder");
        holder.adReady = false;
        ReflectionHelpers.callStaticMethod(AppActivity.class, "loadVideo", ReflectionHelpers.ClassParameter.from(String.class, "cb"));
        assertEquals(0, logCount("MobAd", "reward video play " + AppInfo.rewardVideoAdId));
        // ShadowLog holds this test's logs from setUp on, so two load lines are expected across
        // activity setup and this call, and no play line.
        assertEquals(2, logCount("MobAd", "reward video load " + AppInfo.rewardVideoAdId));
        idle();
        assertTrue(holder.adReady);
    }
}
