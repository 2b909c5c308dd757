package com.ixtavio.mobad.ttsplash;

import android.content.Context;
import android.util.DisplayMetrics;

final class ScreenUtil {
    private static int width;
    private static int height;

    private ScreenUtil() {}

    /**
     * The size is cached once; a later rotation or resize is not seen until init runs again.
     */
    static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    // An upright screen is as wide as its short side; a lying one as its long side. Both are 0 before init.
    static int getScreenWidth(Context context, boolean isVertical) {
        return isVertical ? Math.min(width, height) : Math.max(width, height);
    }

    static int getScreenHeight(Context context, boolean isVertical) {
        return isVertical ? Math.max(width, height) : Math.min(width, height);
    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 px.
     */
    static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
