// Stand-in for the ad SDK's ad handler (com.ixtavio.mobad.cmn): binds an ad's data to its host and placement.
package com.ixtavio.mobad.cmn.func.adhandler;

import com.ixtavio.mobad.AdHost;
import com.ixtavio.mobad.ads.format.AdDataHandler;

public class AdHandler {
    public final String posId;
    public final AdDataHandler dataHandler;

    public AdHandler(AdHost host, String posId, AdDataHandler dataHandler) {
        this.posId = posId;
        this.dataHandler = dataHandler;
    }
}
