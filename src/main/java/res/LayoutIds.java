package res;

import com.example.puzzle.nearme.gamecenter.R;

/** Layouts of the native ads. */
public class LayoutIds {
    /**
     * Static and not final, so other code can point these at other layouts.
     */
    public static int nativeAd512 = R.layout.native_ad_512;
    public static int nativeAd640 = R.layout.native_ad_640;
}
