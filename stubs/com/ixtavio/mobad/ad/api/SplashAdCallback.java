// Stand-in for the ad SDK's splash-ad contract (com.ixtavio.mobad.ad.api).
package com.ixtavio.mobad.ad.api;

import android.app.Activity;
import android.view.View;

public interface SplashAdCallback {
    int getEcpm();

    View getExtraView();

    View getView();

    void onReady();

    void bindActivity(Activity activity);

    void setPrice(int price);

    void notifyBidWin(int price);

    void notifyBidFail(int loseReason, String winnerParty, int winnerPrice);

    void onResume();

    boolean isInteractive();
}
