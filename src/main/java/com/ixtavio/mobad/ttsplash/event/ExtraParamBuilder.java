package com.ixtavio.mobad.ttsplash.event;

import java.util.HashMap;
import java.util.Map;

public final class ExtraParamBuilder {
    private ExtraParamBuilder() {}

    /** The extra params of an event about the splash at posId, sent by the CSJ channel. */
    public static Map<String, String> build(String posId) {
        Map<String, String> params = new HashMap<>();
        params.put("posId", posId);
        // The channel value is fixed, so every event built here carries the same channel whatever
        // posId is.
        params.put("channel", "tt");
        return params;
    }
}
