/*
 * Gathers the view ids inside the native ad layouts as static fields, copied from the app's R
 * class when this class loads; the ad tests find views and check their visibility through them.
 */
package res;

import com.example.puzzle.nearme.gamecenter.R;

/** View ids of the native ad layouts. */
public class ViewIds {
    public static int nativeAdRoot = R.id.native_ad_root;
    public static int iconImage = R.id.icon_image;
    public static int logoImage = R.id.logo_image;
    public static int titleText = R.id.title_text;
    public static int descText = R.id.desc_text;
    public static int clickButton = R.id.click_button;
    public static int largeClickButton = R.id.large_click_button;
    public static int clickArea = R.id.click_area;
    public static int closeButton = R.id.close_button;
    public static int mainImage = R.id.main_image;
    public static int mediaView = R.id.media_view;
}
