/*
 * Drives the ad SDK's public entry points under Robolectric and prints what each reports: a banner
 * ad, a multi-ad loader, a binder callback forwarder and the splash section in TtSplashSection.
 * run chooses sections through part, and the banner and loader share the request parameters built
 * by params. Loads and clicks leave work on the main looper, so each step that expects a result is
 * followed by idle. tap and dump walk an ad's view tree: tap clicks a visible TextView with an
 * exact text, and dump prints the whole tree with two spaces of indent per level.
 */
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.a.a.ad.AdRequestLoader;
import com.ixtavio.mobad.a.a.callback.AdCallbackStub;
import com.ixtavio.mobad.ad.nativead.AdError;
import com.ixtavio.mobad.ad.nativead.AdItem;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.ads.BidConfig;
import com.ixtavio.mobad.ads.format.AdReporter;
import com.ixtavio.mobad.banner.BannerAd;
import com.ixtavio.mobad.remote.IAdCallback;
import com.ixtavio.process.bridge.server.ServerFilter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad SDK as its caller uses it; -Dpart=banner,loader,callback,ttsplash (any of them; default all).
 * Inputs: -DposId (default "banner-1"), -Dtemplate (a template id; none: a container ad), -Dtitle, -Decpm, -DbidFloor,
 * -DadCount (0: the answer holds no ad).
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    /**
     * The method reference is called each time the host is asked for the application, so no
     * application object is captured when the example is constructed.
     */
    private final AdHost host = RuntimeEnvironment::getApplication;

    @Test
    public void run() throws Exception {
        // Sections always run in this fixed order, whatever order -Dpart lists them in; the splash
        // section takes no host or params from this class.
        if (part("banner")) bannerAd();
        if (part("loader")) adLoader();
        if (part("callback")) adCallback();
        if (part("ttsplash")) TtSplashSection.run();
    }

    /** -Dpart: a comma-separated list of sections, or all. */
    private static boolean part(String name) {
        String part = System.getProperty("part", "all");
        // Wrapping both the list and the name in commas matches whole entries only: for
        // part=banner,loader the string ",banner,loader," contains ",loader," but not ",load,".
        // The literal all must stand alone; "all,banner" runs just the banner.
        return part.equals("all") || ("," + part + ",").contains("," + name + ",");
    }

    private AdParams params() {
        // adCount is parsed without a check, so a non-numeric value throws NumberFormatException
        // while the ad's constructor arguments are being built. When -Dtemplate is unset, put
        // receives null.
        AdParams p = new AdParams("example-app", Integer.parseInt(System.getProperty("adCount", "1")), 1)
                .put(4, System.getProperty("template"))
                .putExtra("ecpm", System.getProperty("ecpm", "120"))
                .putExtra("bidFloor", System.getProperty("bidFloor", "50"));
        // title is added only when set, while ecpm and bidFloor always carry a string value, "120"
        // and "50" by default.
        if (System.getProperty("title") != null) p.putExtra("title", System.getProperty("title"));
        return p;
    }

    /** Banner: load, show the view, tap the ad, pick a feedback tag, close, destroy. */
    void bannerAd() {
        System.out.println("== banner");
        // Each listener method only prints, so the event lines show which callbacks the banner
        // fired and where they fall between the steps.
        BannerAd ad = new BannerAd(host, new com.ixtavio.mobad.ad.listener.AdEventListener() {
            public void onAdReady() { System.out.println("event ready"); }
            public void onAdClick(long d) { System.out.println("event click"); }
            public void onAdShow(String from) { System.out.println("event show"); }
            public void onAdClose() { System.out.println("event close"); }
            public void onAdFailed(int code, String msg) { System.out.println("event failed " + code + " " + msg); }
        }, System.getProperty("posId", "banner-1"), new ServerFilter(), new Bundle(),
                () -> System.out.println("renderer prepare"), params(), new BidConfig());
        // load's result is printed as started; the looper is drained before isLoaded is read, so
        // work that load posted to the main thread has run by then.
        System.out.println("load started=" + ad.load("req-1", 3000));
        idle();
        System.out.println("loaded=" + ad.isLoaded() + " ecpm=" + ad.getEcpm() + " bidFloor=" + ad.getBidFloor());
        dump(ad.getView(), "");
        // The ad is tapped by the title when set, otherwise by the posId, the same fallback the
        // constructor uses; tap prints not shown when no visible text matches.
        tap(ad.getView(), System.getProperty("title", System.getProperty("posId", "banner-1")));
        // The feedback tap is tried only when a template is set; the complaint tap after it runs
        // in both cases and prints not shown when nothing carries that text.
        if (System.getProperty("template") != null) tap(ad.getView(), "feedback");
        tap(ad.getView(), "complain about content");
        dump(ad.getView(), "");
        // REPORTS is a static value read after the complaint tap, so it includes whatever that tap
        // recorded.
        System.out.println("feedback reports " + AdReporter.REPORTS);
        tap(ad.getView(), "close");
        dump(ad.getView(), "");
        // destroy is followed by idle, so teardown posted to the main looper has run before the
        // status is printed.
        ad.destroy();
        idle();
        System.out.println("destroyed status=" + ad.getStatus());
    }

    /** Multi-ad loader: load, render each item, tap it, close it. */
    void adLoader() {
        System.out.println("== loader");
        // Each item is rendered, drained and tapped inside onAdsLoaded, so the whole per-item flow
        // runs while the idle after load is draining the looper.
        AdRequestLoader loader = new AdRequestLoader(host, new com.ixtavio.mobad.ad.nativead.AdEventListener() {
            public void onError(int code, String msg) { System.out.println("event error " + code + " " + msg); }
            public void onShowFail(AdError e, AdItem item) { System.out.println("event show fail " + e.code); }
            public void onAdsLoaded(List<AdItem> items) {
                System.out.println("event loaded " + items.size() + " item(s)");
                for (AdItem item : items) {
                    // render comes before getView, with idle between them, so the item's view is
                    // read after its rendering work has run.
                    item.render();
                    idle();
                    System.out.println("item type=" + item.getAdType() + " format=" + item.getAdFormat());
                    dump(item.getView(), "");
                    tap(item.getView(), System.getProperty("title", System.getProperty("posId", "banner-1")));
                    tap(item.getView(), "close");
                }
            }
            public void onAdClick(AdItem item) { System.out.println("event click"); }
            public void onAdShow(AdItem item) { System.out.println("event show"); }
            public void onAdClose(AdItem item) { System.out.println("event close"); }
            public void onAdRender(AdItem item) { System.out.println("event render"); }
        }, System.getProperty("posId", "banner-1"), new ServerFilter(), new Bundle(),
                () -> System.out.println("renderer prepare"), params(), new BidConfig());
        System.out.println("load started=" + loader.load("req-2", 640));
        idle();
        // destroy follows a single idle, so only callbacks due on the main looper by then are
        // printed before it.
        loader.destroy();
        System.out.println("destroyed state=" + loader.getState());
    }

    /** Binder callbacks forwarded to a target on the service thread. */
    void adCallback() throws Exception {
        System.out.println("== callback");
        // The target prints the name of the thread each call runs on, which shows where
        // AdCallbackStub delivers each notification.
        AdCallbackStub stub = new AdCallbackStub(new IAdCallback.Stub() {
            public void notifyReady() { print("ready"); }
            public void notifyClick() { print("click"); }
            public void notifyClose() { print("close"); }
            public void notifyError(int code, String msg) { print("error " + code + " " + msg); }
            public void notifyShowTime(long time) { print("show time " + time); }
            public void notifyProgress(long progress) { print("progress " + progress); }
            public void notifyDuration(long duration) { print("duration " + duration); }
            private void print(String s) { System.out.println("target " + s + " on " + Thread.currentThread().getName()); }
        });
        // The calls go straight to the stub from the test thread, not through a binder, and the
        // target may print later on another thread.
        stub.notifyReady();
        stub.notifyShowTime(1500);
        stub.notifyProgress(40);
        stub.notifyDuration(5000);
        stub.notifyClick();
        stub.notifyError(3, "no fill");
        stub.notifyClose();
        // Nothing here waits for the forwarded calls, so the 300 ms sleep gives them time to
        // print; lines arriving later would mix into the next section's output.
        Thread.sleep(300);
    }

    private static void idle() {
        // idle runs only tasks already due on the main looper and does not move its clock, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A missing view is printed as not shown rather than failing; after a click the looper is
     * drained so the click handlers run.
     */
    private static void tap(View root, String text) {
        View v = find(root, text);
        System.out.println("tap \"" + text + "\"" + (v == null ? ": not shown" : ""));
        if (v != null) {
            v.performClick();
            idle();
        }
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree, so INVISIBLE and GONE
        // views are never tapped. contentEquals makes the match exact and case-sensitive.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are searched depth-first in index order, so when two visible views
                // share a text, the first one reached is returned.
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        // A null view prints nothing, so an ad without a view leaves no lines.
        if (v == null) return;
        // Unlike find, dump also prints hidden views and their children, marking each with
        // (hidden).
        System.out.println(indent + v.getClass().getSimpleName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
