package image;

import android.graphics.Bitmap;
import android.os.Handler;

import util.ImageLog;

/**
 * Runs on a worker thread; the display of the bitmap is posted through the handler back to the
 * thread that owns the view.
 */
final class ImagePostProcessor implements Runnable
{
	private final ImageLoadingInfo loadingInfo;
	private final Bitmap bitmap;
	private final DisplayConfig displayConfig;
	private final Handler handler;

	public ImagePostProcessor(ImageLoadingInfo loadingInfo, Bitmap bitmap, DisplayConfig displayConfig, Handler handler)
	{
		this.loadingInfo = loadingInfo;
		this.bitmap = bitmap;
		this.displayConfig = displayConfig;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		// Logs the image key first, so the trace shows which image reached post-processing.
		ImageLog.debug("PostProcess image before displaying [%s]", this.displayConfig.imageKey);
		this.displayConfig.options.getPostProcessor();
		 
		handler.post(() -> loadingInfo.display(bitmap));
	}
}
