// Stand-in for the ad SDK's ad request (com.ixtavio.mobad.core): what the request manager answers.
package com.ixtavio.mobad.core;

import java.util.Map;

public class AdRequest {
    public final String reqId;
    public final String posId;
    public final int channel;
    public final int timeout;
    public final String appId;
    public final int adCount;
    public final int orientation;
    public final String templateId;
    public final Map<String, String> params;

    public AdRequest(String reqId, String posId, int channel, int timeout, String appId, int adCount, int orientation,
                     String templateId, Map<String, String> params) {
        this.reqId = reqId;
        this.posId = posId;
        this.channel = channel;
        this.timeout = timeout;
        this.appId = appId;
        this.adCount = adCount;
        this.orientation = orientation;
        this.templateId = templateId;
        this.params = params;
    }
}
