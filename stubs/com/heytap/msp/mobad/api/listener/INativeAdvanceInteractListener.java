// Stand-in for the store's ad API native ad interaction listener.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();
    void onShow();
    void onError(int code, String msg);
}
