// Stand-in for Umeng remote config's status listener.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onActiveComplete();

    void onFetchComplete();
}
