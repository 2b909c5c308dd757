package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import util.ImageLog;

/**
 * Loads images into views: opens the URL and decodes it on the config's threads, then hands the
 * bitmap to ImagePostProcessor, which posts the display to the main thread.
 */
public final class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private volatile ImageLoaderConfig config;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(ImageLoaderConfig config) {
        this.config = config;
    }

    public void displayImage(String url, ImageView view) {
        // Read once, so a later init cannot change the config halfway through a request. init must
        // run before the first call, or options is null here.
        final ImageLoaderConfig options = config;
        // Bound to the main looper, so the post-processor can post the display to the main thread
        // from the pool thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        options.executor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                ImageLog.debug("Load failed [%s]: %s", url, e);
            }
            // A failed open or decode shows nothing and leaves the view as it was.
            if (bitmap != null) {
                new ImagePostProcessor(new ImageLoadingInfo(view), bitmap, new DisplayConfig(url, options), handler).run();
            }
        });
    }
}
