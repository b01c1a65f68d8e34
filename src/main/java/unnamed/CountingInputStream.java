/*
 * Passes reads through to a buffered stream and adds the number of bytes each call returns to
 * bytesRead, so callers can see how much has been consumed.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class CountingInputStream extends FilterInputStream {
    public final long limit;
    public long bytesRead;

    public CountingInputStream(BufferedInputStream bufferedInputStream, long j) {
        super(bufferedInputStream);
        this.limit = j;
    }

    @Override
    public final int read() throws IOException {
        int read = super.read();
        // -1 means end of stream and is not counted.
        if (read != -1) {
            this.bytesRead++;
        }
        return read;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int read = super.read(bArr, i, i2);
        if (read != -1) {
            // Adds the count actually read, which can be less than requested; asking for 100 bytes
            // and getting 40 adds 40.
            this.bytesRead += read;
        }
        return read;
    }
}
