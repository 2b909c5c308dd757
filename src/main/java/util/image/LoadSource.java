package util.image;

/**
 * Names where a loaded image came from: the network, the disc cache or the memory cache.
 */
public enum LoadSource {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
