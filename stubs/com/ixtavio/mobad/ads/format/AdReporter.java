// Stand-in for the ad SDK's feedback reporter (com.ixtavio.mobad.ads.format): records what it is told.
package com.ixtavio.mobad.ads.format;

import com.ixtavio.mobad.core.AdConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdReporter {
    /** One line per report: "posId adId tag". */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static void reportFeedback(AdConfig config, String posId, int channel, String adId, int tag, boolean container,
                                      Map<String, String> params) {
        REPORTS.add(posId + " " + adId + " " + tag);
    }

    public static boolean hasFeedback(String adId) {
        for (String r : REPORTS) {
            if (r.split(" ")[1].equals(adId)) {
                return true;
            }
        }
        return false;
    }
}
