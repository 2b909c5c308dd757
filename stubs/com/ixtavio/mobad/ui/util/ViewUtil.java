// Stand-in for the ad SDK's view helper (com.ixtavio.mobad.ui.util).
package com.ixtavio.mobad.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtil {
    private ViewUtil() {}

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** The view's place and size on screen as "x,y,width,height"; "" for no view. */
    public static String getViewInfo(View view) {
        if (view == null) {
            return "";
        }
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[0] + "," + xy[1] + "," + view.getWidth() + "," + view.getHeight();
    }
}
