package image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

/** How the loader works: the threads that open and decode images, and an optional post-processor. */
public final class ImageLoaderConfig {
    /**
     * A cached pool: loads running at the same time each get a thread, and idle threads are
     * reused.
     */
    final Executor executor = Executors.newCachedThreadPool();
    UnaryOperator<Bitmap> postProcessor;

    public static ImageLoaderConfig createDefault(Context context) {
        // context is not used; every default config starts with no post-processor.
        return new ImageLoaderConfig();
    }

    UnaryOperator<Bitmap> getPostProcessor() {
        return postProcessor;
    }
}
