// Stand-in for the store's ad API splash listener.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdDismissed();
    void onAdFailed(int code, String msg);
}
