// Stand-in for the game-center SDK's window helper: sets the display-cutout mode.
package com.nearme.game.sdk.component.proxy;

import android.view.WindowManager;

public final class a_2 {
    private a_2() {
    }

    public static void a(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
