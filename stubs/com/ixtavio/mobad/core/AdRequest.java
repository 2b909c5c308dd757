// Stand-in for the ad SDK's ad request (com.ixtavio.mobad.core): what the request manager answers.
package com.ixtavio.mobad.core;

import java.util.Map;

public class AdRequest {
    public final String reqId;
    public final int channel;
    public final int adCount;
    public final String templateId;
    public final Map<String, String> params;

    public AdRequest(String reqId, String posId, int channel, int timeout, String appId, int adCount, int orientation,
                     String templateId, Map<String, String> params) {
        this.reqId = reqId;
        this.channel = channel;
        this.adCount = adCount;
        this.templateId = templateId;
        this.params = params;
    }
}
