/*
 * Holds what kind of load failed, one of five error types, together with the throwable behind it;
 * both are fixed at construction.
 */
package util.image;

public class LoadFailure {
    private final ErrorType type;
    private final Throwable cause;

    public enum ErrorType {
        IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
    }

    public LoadFailure(ErrorType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }
}
