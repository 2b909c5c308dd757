// Stand-in for the store's ad API interstitial ad (the app declares one and never creates it).
package com.heytap.msp.mobad.api.ad;

import android.util.Log;

public class InterstitialAd {
    public void showAd() {
        Log.i("MobAd", "interstitial show");
    }
}
