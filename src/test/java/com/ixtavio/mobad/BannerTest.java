/*
 * Tests the banner ad path: BannerAd loads through a request and reports lifecycle events to an
 * AdEventListener, and two controllers render a banner and handle its feedback menu. Each test
 * records listener events as strings in order. It drives the UI by tapping views found by their
 * text and idles the main looper so that posted work runs. AdReporter.REPORTS is a static list, so
 * setUp clears it to keep one test's reports out of the next.
 */
package com.ixtavio.mobad;

import static com.ixtavio.mobad.Views.find;
import static com.ixtavio.mobad.Views.idle;
import static com.ixtavio.mobad.Views.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ixtavio.mobad.ad.listener.AdEventListener;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.BidConfig;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.ads.format.ServerAdRequester;
import com.ixtavio.mobad.banner.BannerAd;
import com.ixtavio.mobad.banner.BannerContainerController;
import com.ixtavio.mobad.banner.BannerTemplateController;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdServerRequest;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * AdHost is written as a lambda, so its single method returns the Robolectric application; the
     * tests call it as getContext.
     */
    private final AdHost host = RuntimeEnvironment::getApplication;
    /**
     * After a load the ad reports ecpm 120 and bid floor 50 taken from these extras. The middle
     * argument 1 yields a response with an ad, while the failure test passes 0 to get one without.
     */
    private final AdParams params = new AdParams("app", 1, 1).putExtra("ecpm", "120").putExtra("bidFloor", "50");
    private final AdEventListener listener = new AdEventListener() {
        public void onAdReady() { events.add("ready"); }
        public void onAdClick(long d) { events.add("click"); }
        public void onAdShow(String from) { events.add("show"); }
        public void onAdClose() { events.add("close"); }
        public void onAdFailed(int code, String msg) { events.add("failed " + code); }
    };

    @Before
    public void setUp() {
        AdReporter.REPORTS.clear();
    }

    private BannerAd banner(String posId, AdParams p) {
        // The prepare runnable is logged before ready or failed on every load, so each expected
        // event list starts with it.
        return new BannerAd(host, listener, posId, new ServerFilter(), new Bundle(), () -> events.add("prepare"), p,
                new BidConfig());
    }

    @Test
    public void loadShowsTheAdAndPassesItsEvents() {
        BannerAd ad = banner("pos", params);
        // The ecpm stays 0 until an ad has loaded.
        assertEquals(0, ad.getEcpm());
        assertTrue(ad.load("r1", 1000));
        // The load result is delivered through the main looper, so isLoaded and the prices are
        // only set after idling.
        idle();
        assertTrue(ad.isLoaded());
        assertEquals(120, ad.getEcpm());
        assertEquals(50, ad.getBidFloor());
        tap(ad.getView(), "pos");
        tap(ad.getView(), "close");
        // Tapping the ad text gives click and tapping close gives close; show arrives right after
        // ready, with no tap.
        assertEquals(asList("prepare", "ready", "show", "click", "close"), events);
        // After close, the ad's text view has been removed from the banner view.
        assertNull(find(ad.getView(), "pos"));
        ad.destroy();
        // A second destroy is tolerated; the status afterwards is the same 5 that a single destroy
        // gives.
        ad.destroy();
        idle();
        assertEquals(5, ad.getStatus());
        // Destroy empties the container view.
        assertEquals(0, ((ViewGroup) ad.getView()).getChildCount());
    }

    @Test
    public void requestFailureAndAResponseWithoutAdEndInLoadFailure() {
        // An empty position id makes the request fail with -2.
        banner("", params).load("r1", 1000);
        idle();
        // A response without an ad fails with -1; both failures still log prepare first.
        banner("pos", new AdParams("app", 0, 1)).load("r2", 1000);
        idle();
        assertEquals(asList("prepare", "failed -2", "prepare", "failed -1"), events);
    }

    @Test
    public void containerControllerFeedbackReportsAndOtherTagsClose() {
        // The response carries id ad1 and ecpm 70, which getEcpm returns later; each report line
        // has the form position, ad id, feedback code.
        BannerContainerController c = new BannerContainerController(host.getContext(), "pos",
                new AdResponse("ad1", 1, 4112, 70, 30), params, new AdConfig(),
                new ServerAdRequester(new AdServerRequest(host.getContext(), null), null), listener);
        c.render();
        idle();
        // Block and complain each add a report, coded 1 and 2, without closing the banner, so its
        // text is still found afterwards.
        tap(c.getView(), "block this content");
        tap(c.getView(), "complain about content");
        assertNotNull(find(c.getView(), "pos"));
        // Not interested reports code 3 and also closes the banner, removing its text and firing
        // close.
        tap(c.getView(), "not interested");
        assertEquals(asList("pos ad1 1", "pos ad1 2", "pos ad1 3"), AdReporter.REPORTS);
        assertEquals(asList("show", "close"), events);
        assertNull(find(c.getView(), "pos"));
        // Rendering again after the close adds no new event; the list stays at show and close.
        c.render();
        idle();
        assertEquals(2, events.size());
        assertEquals(70, c.getEcpm());
    }

    private BannerTemplateController template(String adId) {
        BannerTemplateController c = new BannerTemplateController(host, "pos", new AdData(adId, "t1", "Deals", 90, 40),
                params, new AdConfig(), null, listener, new Bundle());
        // Each template is rendered and its feedback menu is opened at once, so tests can tap a
        // menu entry next.
        c.render();
        tap(c.getView(), "feedback");
        return c;
    }

    @Test
    public void templateControllerRendersAndHandlesFeedback() {
        BannerTemplateController c = template("ad2");
        // Tapping the title text counts as the click.
        tap(c.getView(), "Deals");
        // In the template, complain reports code 2 and replaces the content with a closed view
        // instead of closing; no close event fires.
        tap(c.getView(), "complain about content");
        assertNotNull(find(c.getView(), "closed"));
        // Rendering again keeps the closed view and fires no second show.
        c.render();
        assertNotNull(find(c.getView(), "closed"));
        assertEquals(asList("show", "click"), events);
        assertEquals(90, c.getEcpm());

        BannerTemplateController other = template("ad3");
        // Not interested reports code 3 for ad3, fires close and removes its title, unlike the
        // complain path above.
        tap(other.getView(), "not interested");
        assertEquals(asList("pos ad2 2", "pos ad3 3"), AdReporter.REPORTS);
        assertEquals(asList("show", "click", "show", "close"), events);
        assertNull(find(other.getView(), "Deals"));
    }
}
