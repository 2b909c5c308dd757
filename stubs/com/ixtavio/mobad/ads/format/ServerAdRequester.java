// Stand-in for the ad SDK's server ad requester (com.ixtavio.mobad.ads.format): the AdLoader views are given.
package com.ixtavio.mobad.ads.format;

import com.ixtavio.mobad.ads.BidConfig;
import com.ixtavio.mobad.core.AdServerRequest;
import com.ixtavio.mobad.core.render.AdLoader;

public class ServerAdRequester implements AdLoader {
    public ServerAdRequester(AdServerRequest request, BidConfig bidConfig) {
    }
}
