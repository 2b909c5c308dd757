// Stand-in for the store's ad API native ad load listener.
package com.heytap.msp.mobad.api.listener;

import java.util.List;

public interface INativeAdvanceLoadListener {
    void onAdSuccess(List list);
    void onAdFailed(int code, String msg);
}
