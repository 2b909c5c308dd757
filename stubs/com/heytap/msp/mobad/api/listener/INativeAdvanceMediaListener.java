// Stand-in for the store's ad API native video listener.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceMediaListener {
    void onVideoPlayStart();
    void onVideoPlayError(int code, String msg);
    void onVideoPlayComplete();
}
