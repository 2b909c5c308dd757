// Stand-in for the store's game-center SDK: login answers from the device's network state, exit goes straight to the
// game's exit callback, the leisure page is an outside intent. Calls are logged (tag "GameCenter").
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;

public final class GameCenterSDK {
    private static final String TAG = "GameCenter";
    private static final GameCenterSDK instance = new GameCenterSDK();
    private Context context;

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public static void init(String appSecret, Context context) {
        instance.context = context.getApplicationContext();
        Log.i(TAG, "init");
    }

    public void doLogin(Context context, ApiCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        Log.i(TAG, "doLogin " + (connected ? "ok" : "failed: no network"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                callback.onSuccess("login success");
            } else {
                callback.onFailure("network unavailable", 1004);
            }
        });
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        Log.i(TAG, "onExit");
        callback.exitGame();
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject");
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("gamecenter://leisure"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
