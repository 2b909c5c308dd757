/*
 * Reduces an ImageView's scale type to two cases: the fit and CENTER_INSIDE types, which keep the
 * whole image inside the view, map to FIT_INSIDE, and every other type maps to CROP.
 */
package util.image;

import android.widget.ImageView;

public enum ImageScaleType {
    FIT_INSIDE, CROP;

    public static ImageScaleType fromImageView(ImageView imageView) {
        switch ( imageView.getScaleType() ) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
