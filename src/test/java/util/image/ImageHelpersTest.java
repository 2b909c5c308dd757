/*
 * Robolectric tests of the image helpers, each standalone with no shared state. ImageSize is
 * checked through its "WxH" toString after rotation, scaling and division. SkipAllInputStream
 * wraps a stream whose skip never moves, and ImageScaleType is read from a real ImageView.
 * LengthInputStream is checked to report a declared length.
 */
package util.image;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest {

    @Test
    public void imageSizeRotatesScalesAndDivides() {
        assertEquals("300x400", new ImageSize(400, 300, 90).toString());
        // -270 must swap the sides just as 90 does, and 180 must leave them in order.
        assertEquals("300x400", new ImageSize(400, 300, -270).toString());
        assertEquals("400x300", new ImageSize(400, 300, 180).toString());
        // 3x5 times 0.5 is 1.5x2.5, and the expected 1x2 shows both fractions are dropped rather
        // than rounded up.
        assertEquals("1x2", new ImageSize(3, 5).scale(0.5f).toString());
        // 400/3 is 133.33 and 300/3 is 100, so the result is 133x100.
        assertEquals("133x100", new ImageSize(400, 300).divide(3).toString());
    }

    @Test
    public void skipAllReadsThroughAStallingSkip() throws IOException {
        // The wrapped skip always returns 0, so any progress must come from the outer stream.
        InputStream stalling = new FilterInputStream(new ByteArrayInputStream(new byte[10])) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        SkipAllInputStream in = new SkipAllInputStream(stalling);
        // All 4 bytes count as skipped even though the inner skip moved none, and available() then
        // confirms that 4 of the 10 bytes are gone.
        assertEquals(4, in.skip(4));
        assertEquals(6, in.available());
        // A request past the end returns only the 6 bytes that remain, with no error.
        assertEquals(6, in.skip(100));
        assertEquals(-1, in.read());
    }

    @Test
    public void scaleTypeFollowsTheImageView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // CENTER_INSIDE and FIT_XY both map to FIT_INSIDE, while CENTER_CROP and MATRIX both map
        // to CROP.
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        assertEquals(ImageScaleType.FIT_INSIDE, ImageScaleType.fromImageView(view));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        assertEquals(ImageScaleType.FIT_INSIDE, ImageScaleType.fromImageView(view));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        assertEquals(ImageScaleType.CROP, ImageScaleType.fromImageView(view));
        view.setScaleType(ImageView.ScaleType.MATRIX);
        assertEquals(ImageScaleType.CROP, ImageScaleType.fromImageView(view));
    }

    @Test
    public void lengthStreamReportsItsLengthWhateverIsRead() throws IOException {
        // The stream holds 8 real bytes but declares 500, and available() gives the declared 500.
        LengthInputStream in = new LengthInputStream(new ByteArrayInputStream(new byte[8]), 500);
        assertEquals(500, in.available());
        assertEquals(3, in.read(new byte[3]));
        // Reading 3 bytes does not lower the reported length.
        assertEquals(500, in.available());
    }
}
