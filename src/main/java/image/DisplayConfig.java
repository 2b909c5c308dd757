package image;

/** The key of an image to display and the options it is displayed with. */
final class DisplayConfig {
    final String imageKey;
    final ImageLoaderConfig options;

    /**
     * Built per request in ImageLoader; both fields are final once set.
     */
    DisplayConfig(String imageKey, ImageLoaderConfig options) {
        this.imageKey = imageKey;
        this.options = options;
    }
}
