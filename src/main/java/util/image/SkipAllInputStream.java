/*
 * A filter stream whose skip keeps calling the wrapped stream until n bytes are skipped or the
 * stream ends.
 */
package util.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkipAllInputStream extends FilterInputStream
{

    public SkipAllInputStream(InputStream in) {
        super(in);
    }
    @Override
    public long skip(long n) throws IOException {
        long totalSkip = 0;
        long skip;
        while(totalSkip < n) {
            skip = in.skip(n - totalSkip);
            // When the wrapped skip makes no progress, one byte is read to tell the end of the
            // stream apart from a stall: -1 ends the loop, and any other byte counts as one
            // skipped.
            if(skip == 0) {
                int bt = read();
                if(bt < 0) break;
                skip = 1;
            }
            totalSkip += skip;
        }
        return totalSkip;
    }
}
