package image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** One request: the image's URL and the view it goes to. */
final class ImageLoadingInfo {
    final String uri;
    final ImageView view;

    ImageLoadingInfo(String uri, ImageView view) {
        this.uri = uri;
        this.view = view;
    }

    void display(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
