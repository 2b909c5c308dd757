package main.org.cocos2dx.javascript;

/**
 * The app's ids for the SDKs, and the values the bridge methods keep for later.
 */
public class AppInfo {
    public static String appId = "30000001";
    public static String appKey = "5f0000000000000000000001";
    public static String channel = "gamecenter";
    public static String appSecret = "0123456789abcdef0123456789abcdef";
    /** Pos id of the 512 native ad. */
    public static String nativeAd512Id = "512001";
    /** Pos id of the 640 native ad. */
    public static String nativeAd640Id = "640001";
    /** Pos id of the reward video. */
    public static String rewardVideoAdId = "900001";
    /**
     * Pos id of the splash ad.
     */
    public static String splashAdId = "100001";
    /** Set while the store page is open for a review; the next onResume runs the callback. */
    public static boolean reviewPending = false;
    /**
     * These callback strings are held between a bridge call and the event that runs them; both
     * start empty.
     */
    public static String backPressedCallback = "";
    public static String rewardCallback = "";
}
