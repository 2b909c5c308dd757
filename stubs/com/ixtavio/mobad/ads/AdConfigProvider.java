// Stand-in for the ad SDK's configuration holder (com.ixtavio.mobad.ads): one AdConfig per process.
package com.ixtavio.mobad.ads;

import com.ixtavio.mobad.core.AdConfig;

public class AdConfigProvider {
    private static final AdConfigProvider INSTANCE = new AdConfigProvider();
    private final AdConfig config = new AdConfig();

    public static AdConfigProvider getInstance() {
        return INSTANCE;
    }

    public AdConfig getConfig() {
        return config;
    }
}
