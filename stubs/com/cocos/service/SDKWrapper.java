// Stand-in for the Cocos service SDK wrapper: no SDK is registered with it, so the lifecycle calls are logged (tag "Cocos").
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public final class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    private static void log(String call) {
        Log.v("Cocos", "SDKWrapper " + call);
    }

    public void init(Context context) { log("init"); }
    public void onStart() { log("onStart"); }
    public void onRestart() { log("onRestart"); }
    public void onResume() { log("onResume"); }
    public void onPause() { log("onPause"); }
    public void onStop() { log("onStop"); }
    public void onDestroy() { log("onDestroy"); }
    public void onLowMemory() { log("onLowMemory"); }
    public void onNewIntent(Intent intent) { log("onNewIntent"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult"); }
    public void onConfigurationChanged(Configuration newConfig) { log("onConfigurationChanged"); }
    public void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState"); }
    public void onRestoreInstanceState(Bundle savedInstanceState) { log("onRestoreInstanceState"); }
}
