package com.ixtavio.mobad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds and taps views by their text, as a user would, and lets the main thread run. */
final class Views {
    /**
     * Runs every task already posted to the main looper. It does not wait for other threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        // Searches depth-first in child order, and the first match wins. contentEquals matches any
        // CharSequence text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void tap(View root, String text) {
        // A missing view fails the test with a NullPointerException. The idle then lets posted
        // click effects run before asserting.
        find(root, text).performClick();
        idle();
    }
}
