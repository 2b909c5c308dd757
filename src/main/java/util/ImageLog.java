package util;

import android.util.Log;

/** Debug log of the image loader. */
public final class ImageLog {
    private ImageLog() {
    }

    public static void debug(String format, Object... args) {
        // This formats even when debug output is off, and a bad format throws.
        Log.d("ImageLoader", String.format(format, args));
    }
}
