package util.image;

/**
 * Two orders for a queue: first in first out, or last in first out.
 */
public enum QueueOrder {
    FIFO, LIFO
}
