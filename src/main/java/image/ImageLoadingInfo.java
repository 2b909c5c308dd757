package image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** One request: the view the image goes to. */
final class ImageLoadingInfo {
    final ImageView view;

    ImageLoadingInfo(ImageView view) {
        this.view = view;
    }

    void display(Bitmap bitmap) {
        // This touches the view, so only the main thread may call it.
        view.setImageBitmap(bitmap);
    }
}
