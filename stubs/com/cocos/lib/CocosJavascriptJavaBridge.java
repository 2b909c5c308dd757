// Stand-in for the Cocos engine's JS bridge: there is no JS engine, so the script is logged (tag "Cocos").
package com.cocos.lib;

import android.util.Log;

public final class CocosJavascriptJavaBridge {
    private CocosJavascriptJavaBridge() {
    }

    public static void evalString(String script) {
        Log.i("Cocos", "evalString " + script);
    }
}
