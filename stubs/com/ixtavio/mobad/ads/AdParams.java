// Stand-in for the ad SDK's request parameters (com.ixtavio.mobad.ads): what the caller asks for.
// Value 4 is the template id of the ad wanted (none: a container ad); extras go into the request as report params.
package com.ixtavio.mobad.ads;

import java.util.HashMap;
import java.util.Map;

public class AdParams {
    private final String appId;
    private final int adCount;
    private final int orientation;
    final Map<Integer, String> values = new HashMap<>();
    final Map<String, String> extras = new HashMap<>();

    public AdParams(String appId, int adCount, int orientation) {
        this.appId = appId;
        this.adCount = adCount;
        this.orientation = orientation;
    }

    public AdParams put(int key, String value) {
        values.put(key, value);
        return this;
    }

    public AdParams putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getValue(int key) {
        return values.get(key);
    }
}
