package res;

import com.example.puzzle.nearme.gamecenter.R;

/** Art of the splash overlay. */
public class SplashResources {
    /**
     * A drawable resource id; static and not final.
     */
    public static int splashBackground = R.drawable.splash_background;
}
