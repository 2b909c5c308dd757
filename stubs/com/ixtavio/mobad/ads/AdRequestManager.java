// Stand-in for the ad SDK's request manager (com.ixtavio.mobad.ads): answers a request on the main thread with
// an ad built from it: a template ad when it names a template id, else a container ad; adCount 0 answers no ad data.
// Price from the report params "ecpm"/"bidFloor", text from "title" (else the posId). No posId: failure -2.
package com.ixtavio.mobad.ads;

import android.content.Context;

import com.ixtavio.mobad.ad.render.AdRenderer;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;

public class AdRequestManager {
    private final String posId;
    private volatile boolean released;

    public AdRequestManager(Context context, AdRenderer renderer, String posId) {
        this.posId = posId;
    }

    public void loadAd(final AdRequest request, final RequestCallback callback) {
        AdHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (posId == null || posId.isEmpty()) {
                    callback.onFail(-2, "no posId");
                    return;
                }
                String adId = posId + "-" + request.reqId;
                int ecpm = number(request, "ecpm");
                int bidFloor = number(request, "bidFloor");
                String title = request.params.get("title");
                AdResponse response = new AdResponse(adId, request.templateId == null ? 1 : 2, request.channel, ecpm, bidFloor);
                AdData data = request.adCount < 1 ? null
                        : new AdData(adId, request.templateId, title == null ? posId : title, ecpm, bidFloor);
                callback.onSuccess(response, data);
            }
        });
    }

    private static int number(AdRequest request, String key) {
        String v = request.params.get(key);
        return v == null ? 0 : Integer.parseInt(v);
    }

    public void release() {
        released = true;
    }

    public interface RequestCallback {
        void onFail(int code, String msg);

        void onSuccess(AdResponse response, AdData data);
    }
}
