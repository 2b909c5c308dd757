// Stand-in for the ad SDK's splash reporter (com.ixtavio.mobad.ad.report): records each report as a line
// ("name arg ..."; durations left out); the vip switch and the price threshold are settings it is given.
package com.ixtavio.mobad.ad.report;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdRenderer {
    public final List<String> records = new CopyOnWriteArrayList<>();
    private final boolean vipExercise;
    private final long priceThreshold;

    public AdRenderer(boolean vipExercise, long priceThreshold) {
        this.vipExercise = vipExercise;
        this.priceThreshold = priceThreshold;
    }

    private void record(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(sb.length() == 0 ? "" : " ").append(part);
        }
        records.add(sb.toString());
    }

    public boolean isVipExercise(int adType) {
        return vipExercise;
    }

    public long getPriceThreshold() {
        return priceThreshold;
    }

    public void markLoadStart() {
        record("loadStart");
    }

    public void reportRequest(Context context, String posId, int count) {
        record("request", posId, count);
    }

    public void reportLoadFail(String posId, String reqId, int code, long costMs) {
        record("loadFail", posId, reqId, code);
    }

    public void reportLoadFailWithExtras(String posId, String reqId, int code, long costMs, Map<String, String> extras) {
        record("loadFail", posId, reqId, code, extras);
    }

    public void reportLoadSuccess(String posId, String reqId, long costMs, int ecpm) {
        record("loadSuccess", posId, reqId, ecpm);
    }

    public void reportShow(String posId, String reqId, boolean first, int bidPrice, Map<String, String> viewParams) {
        record("show", posId, reqId, first, bidPrice);
    }

    public void reportClick(String posId, String reqId, int clickType, boolean first, String viewInfo,
                            Map<String, String> viewParams) {
        record("click", posId, reqId, clickType, first);
    }

    public void reportClose(String posId, String reqId) {
        record("close", posId, reqId);
    }

    public void reportEvent(String name, Map<String, String> extras) {
        record("event", name, extras);
    }
}
