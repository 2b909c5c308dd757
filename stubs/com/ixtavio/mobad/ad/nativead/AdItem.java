// Stand-in for the ad SDK's loaded-ad item contract (com.ixtavio.mobad.ad.nativead).
package com.ixtavio.mobad.ad.nativead;

import android.view.View;

public interface AdItem {
    View getView();

    int getAdType();

    void render();

    void onFeedbackItem(int code);

    void destroy();

    void onShowFail(int code, String msg, int adType);

    void onStateChange(int state);

    int getAdFormat();

    Object getData();

    String getSourceName();

    void setData(Object data);
}
