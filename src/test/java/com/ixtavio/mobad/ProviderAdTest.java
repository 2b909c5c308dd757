/*
 * Tests the native ad path. AdRequestLoader loads AdItems and hands them to a native
 * AdEventListener, ExpressAdView renders a server response with a feedback menu, and
 * NativeTemplateAd renders AdData through a template. Events are logged as strings, and the UI is
 * driven by tapping views found by text and then idling the main looper. The static
 * AdReporter.REPORTS list is cleared before each test.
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

import com.ixtavio.mobad.a.a.ad.AdRequestLoader;
import com.ixtavio.mobad.a.a.ad.ExpressAdView;
import com.ixtavio.mobad.a.a.ad.NativeTemplateAd;
import com.ixtavio.mobad.ad.nativead.AdError;
import com.ixtavio.mobad.ad.nativead.AdEventListener;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.BidConfig;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderAdTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by onAdsLoaded, so a test can take the loaded item and render or tap it.
     */
    private final List<AdItem> items = new ArrayList<>();
    private final AdHost host = RuntimeEnvironment::getApplication;
    private final AdParams params = new AdParams("app", 1, 1);
    private final AdEventListener listener = new AdEventListener() {
        public void onError(int code, String msg) { events.add("error " + code); }
        public void onShowFail(AdError e, AdItem item) { events.add("show fail " + e.code); }
        public void onAdsLoaded(List<AdItem> ads) { events.add("loaded"); items.addAll(ads); }
        public void onAdClick(AdItem item) { events.add("click"); }
        public void onAdShow(AdItem item) { events.add("show"); }
        public void onAdClose(AdItem item) { events.add("close"); }
        public void onAdRender(AdItem item) { events.add("render"); }
    };

    @Before
    public void setUp() {
        AdReporter.REPORTS.clear();
    }

    private AdRequestLoader loader(AdParams p) {
        // The prepare runnable is logged first on every load, before loaded or error.
        return new AdRequestLoader(host, listener, "pos", new ServerFilter(), new Bundle(), () -> events.add("prepare"), p,
                new BidConfig());
    }

    @Test
    public void loaderLoadsItemsAndPassesTheirEvents() {
        // r1 is the request id; load returns true when the request is started.
        assertTrue(loader(params).load("r1", 640));
        idle();
        AdItem item = items.get(0);
        // The loader wraps the response as an ExpressAdView, with type 1 and format 4112 matching
        // the values the express test passes in its AdResponse.
        assertTrue(item instanceof ExpressAdView);
        assertEquals(1, item.getAdType());
        assertEquals(4112, item.getAdFormat());
        // Render posts its work: right after this call only prepare and loaded are logged, and
        // render and show appear once the looper idles.
        item.render();
        assertEquals(asList("prepare", "loaded"), events);
        idle();
        tap(item.getView(), "pos");
        tap(item.getView(), "close");
        assertEquals(asList("prepare", "loaded", "render", "show", "click", "close"), events);
        // After close, the item's text view is gone from its view.
        assertNull(find(item.getView(), "pos"));
    }

    @Test
    public void noAdDataFailsWithMinusOneAndDestroyCancels() {
        // A response without ad data reports error -1.
        loader(new AdParams("app", 0, 1)).load("r1", 640);
        idle();
        AdRequestLoader destroyed = loader(params);
        destroyed.load("r2", 640);
        // Destroying right after load, before the looper idles, cancels the pending result: only
        // prepare is logged for this loader. The second destroy is tolerated and the state ends at
        // 5.
        destroyed.destroy();
        destroyed.destroy();
        idle();
        assertEquals(asList("prepare", "error -1", "prepare"), events);
        assertEquals(5, destroyed.getState());
    }

    @Test
    public void expressAdFeedbackReportsAndOtherTagsClose() {
        ExpressAdView ad = new ExpressAdView(host.getContext(), "pos", new AdResponse("ad1", 1, 4112, 0, 0), params,
                new AdConfig(), null, listener);
        ad.render();
        idle();
        // Block reports 1 and close ad reports -1, and neither closes the ad; not interested
        // reports 3 and closes it. Report lines read position, ad id, code.
        tap(ad.getView(), "block this content");
        tap(ad.getView(), "close ad");
        assertNotNull(find(ad.getView(), "pos"));
        tap(ad.getView(), "not interested");
        assertEquals(asList("pos ad1 1", "pos ad1 -1", "pos ad1 3"), AdReporter.REPORTS);
        // Render and show come from the render call; tapping not interested adds the single close.
        assertEquals(asList("render", "show", "close"), events);
        assertNull(find(ad.getView(), "pos"));
    }

    private NativeTemplateAd template(String adId, String text) {
        NativeTemplateAd ad = new NativeTemplateAd(host, "pos", new AdData(adId, "t1", text, 90, 40), params,
                new AdConfig(), null, listener, new Bundle());
        ad.render();
        return ad;
    }

    @Test
    public void templateAdRendersAndHandlesFeedback() {
        NativeTemplateAd ad = template("ad2", "Deals");
        tap(ad.getView(), "Deals");
        // The feedback menu is opened after the click, on the same rendered template.
        tap(ad.getView(), "feedback");
        tap(ad.getView(), "complain about content");
        // Complain reports code 2 and swaps the content for a closed view rather than firing
        // close.
        assertNotNull(find(ad.getView(), "closed"));
        assertEquals("", ad.getSourceName());
        assertEquals(90, ad.getEcpm());

        NativeTemplateAd other = template("ad3", "Deals");
        tap(other.getView(), "feedback");
        tap(other.getView(), "not interested");
        // Not interested removes the title text and fires close.
        assertNull(find(other.getView(), "Deals"));
        // With null text, the event list ends in show fail -1 and no report is added, since
        // REPORTS only holds ad2 and ad3.
        template("ad4", null);
        assertEquals(asList("pos ad2 2", "pos ad3 3"), AdReporter.REPORTS);
        assertEquals(asList("render", "show", "click", "render", "render", "show", "render", "close", "show fail -1"), events);
    }
}
