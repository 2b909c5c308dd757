/*
 * Immutable width and height pair, where scale and divide return new sizes and leave this one
 * unchanged.
 */
package util.image;

public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ImageSize(int width, int height, int rotation) {
        // For example, 400x300 with rotation 90 gives 300x400, while 0 or 180 keeps 400x300; -90
        // also swaps, since -90 % 180 is -90.
        if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            this.width = height;
            this.height = width;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public ImageSize scale(float scale) {
        // The int casts truncate toward zero: 101x51 scaled by 0.5 gives 50x25.
        return new ImageSize((int) (this.width * scale), (int) (this.height * scale));
    }

    public ImageSize divide(int divider) {
        // Integer division truncates: 101x51 divided by 2 gives 50x25, and a divider of 0 throws
        // ArithmeticException.
        return new ImageSize(this.width / divider, this.height / divider);
    }

    @Override
    public String toString() {
        return new StringBuilder(9).append(this.width).append("x").append(this.height).toString();
    }
}
