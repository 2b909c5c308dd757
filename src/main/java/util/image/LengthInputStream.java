/*
 * Wraps another stream and forwards every read, skip, mark, reset and close call to it unchanged.
 * Only available() differs: it reports the fixed length given to the constructor instead of asking
 * the wrapped stream.
 */
package util.image;

import java.io.IOException;
import java.io.InputStream;

public class LengthInputStream extends InputStream {
    private final InputStream stream;
    private final int length;

    public LengthInputStream(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    @Override
    public int available() {
        // The value does not drop as bytes are read, so it gives the total size, not the bytes
        // left.
        return this.length;
    }

    @Override
    public int read() throws IOException {
        return this.stream.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.stream.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }

    @Override
    public void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return this.stream.skip(byteCount);
    }
}
