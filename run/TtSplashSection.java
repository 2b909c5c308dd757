/*
 * Runs the splash ad through one load cycle against a scripted SDK and prints each event and
 * report. The SDK is told to serve the code id at an ecpm or to fail with a code, and its
 * initialised flag is set before the load, after it or never. When ready, the listener sets the
 * ad's own ecpm as the price and wins the bid with it. The main looper is pumped until ready or
 * failed arrives or about five seconds pass; then the container's children are printed, the first
 * is clicked, the ad is destroyed and the renderer's records are listed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.mobad.ad.api.AdListener;
import com.ixtavio.mobad.ad.api.AdRequest2;
import com.ixtavio.mobad.ad.report.AdRenderer;
import com.ixtavio.mobad.ttsplash.TtSplashAd;
import com.ixtavio.mobad.ttsplash.sdk.AdLoader;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The TT splash ad as an app uses it: a CSJ code id served with -Decpm (or failing with -DfailCode at -DfailAt=load|render),
 * the SDK initialised -Dinit=now|later|never, the reporter's -Dvip switch and -Dthreshold price; the ad is loaded into an
 * activity, bid on when ready, shown, clicked and destroyed, and each event and report is printed.
 */
final class TtSplashSection {
    static void run() throws InterruptedException {
        String codeId = System.getProperty("codeId", "887100");
        int ecpm = Integer.getInteger("ecpm", 300);
        int failCode = Integer.getInteger("failCode", 0);
        String init = System.getProperty("init", "now");
        if (failCode != 0) {
            // failAt=render passes true and any other value false, so failing at load is the
            // default.
            TTAdSdk.fail(codeId, failCode, "render".equals(System.getProperty("failAt")));
        } else {
            TTAdSdk.serve(codeId, ecpm, 4);
        }
        // Only init=now marks the SDK initialised before the load; later sets it 100 ms after the
        // load, and never or any other value leaves it unset.
        TTAdSdk.setInited("now".equals(init));
        // Boolean.getBoolean makes vip false unless the property is "true"; threshold defaults to
        // 0.
        AdRenderer reporter = new AdRenderer(Boolean.getBoolean("vip"), Long.getLong("threshold", 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdRequest2 request = new AdRequest2();
        request.timeout = 3000;
        // One-element arrays let the anonymous listener write the ad and the outcome, which it
        // cannot do to plain local variables; ad[0] is set before load, so the callbacks can read
        // it.
        TtSplashAd[] ad = new TtSplashAd[1];
        String[] outcome = new String[1];
        ad[0] = new TtSplashAd(activity, "splash-pos", codeId, true, request, new AdLoader(activity), new AdListener() {
            @Override
            public void onAdReady() {
                outcome[0] = "ready, ecpm " + ad[0].getEcpm();
                System.out.println(outcome[0] + ": bid it and win");
                // The ad's own ecpm is both the price set and the winning bid.
                ad[0].setPrice(ad[0].getEcpm());
                ad[0].notifyBidWin(ad[0].getEcpm());
            }

            @Override
            public void onAdFailed(int code, String msg) {
                outcome[0] = "failed " + code + " (" + msg + ")";
                System.out.println(outcome[0]);
            }

            @Override
            public void onAdShow(String from) {
                System.out.println("shown");
            }

            @Override
            public void onAdClick() {
                System.out.println("clicked");
            }

            @Override
            public void onAdClose() {
                System.out.println("closed");
            }
        }, reporter);
        activity.setContentView(ad[0].getView());
        ad[0].load("req-1");
        if ("later".equals(init)) {
            Thread.sleep(100);
            TTAdSdk.setInited(true);
            System.out.println("sdk initialised 100 ms after the load");
        }
        // Only ready and failed set the outcome, so the loop ends at the first of them or after
        // 250 rounds of 20 ms, about five seconds; show, click and close do not end it.
        for (int i = 0; i < 250 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ViewGroup container = (ViewGroup) ad[0].getView();
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            // Width and height print the raw layout params, so -1 is MATCH_PARENT and -2
            // WRAP_CONTENT.
            System.out.println("view " + i + ": " + (v instanceof TextView ? ((TextView) v).getText() : "")
                    + " " + v.getLayoutParams().width + "x" + v.getLayoutParams().height + ", background "
                    + (v.getBackground() == null ? "none" : v.getBackground().getClass().getSimpleName()));
        }
        if (container.getChildCount() > 0) {
            // Only child 0 is clicked; idleFor moves the looper clock 500 ms ahead, so tasks the
            // click posted with delays up to that run.
            container.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Records are printed after destroy, so they include anything destroy reported.
        ad[0].destroy();
        System.out.println("reports:");
        for (String record : reporter.records) {
            System.out.println("  " + record);
        }
    }
}
