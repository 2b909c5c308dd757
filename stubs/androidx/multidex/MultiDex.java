// Stand-in for androidx.multidex: on Android 5+ (and here) the runtime loads every dex itself, so install has nothing to do.
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * Unlike androidx, this never loads secondary dex files, even where the VM lacks multidex
     * support.
     */
    public static void install(Context context) {
        Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
    }
}
