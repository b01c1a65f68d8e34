/*
 * Treats a slice of a parent UriRandomAccessFile as a file of its own, turning each region
 * position into a parent position by adding the offset. Sequential reads and writes seek the
 * parent to offset plus position before every transfer, cut the length at the region end, then
 * advance a local position, so other use of the parent between calls does not move this object's
 * place. The readAt and writeAt variants leave the local position alone and restore the parent's
 * pointer afterwards. Closing does nothing, so the parent stays open and must be closed by whoever
 * owns it.
 */
package unnamed;

import android.content.Context;

import java.io.FileNotFoundException;

/**
 * A view of the region {@code [offset, offset + size)} of another file, with its own position.
 */
public final class ContextRegionFile extends UriRandomAccessFile {
    public final long offset;
    /**
     * Relative to the region start and kept within 0..size by seek and the clamped reads and
     * writes; size itself never changes because setLength is ignored.
     */
    public long position;
    public final UriRandomAccessFile source;
    public final long size;

    public ContextRegionFile(UriRandomAccessFile uriRandomAccessFile, long j, long j2) throws FileNotFoundException {
        // The superclass is built from the parent's context, URI and mode; requireContext throws
        // first if the parent's context was never set.
        super(requireContext(uriRandomAccessFile), uriRandomAccessFile.getUri(), uriRandomAccessFile.getMode());
        this.source = uriRandomAccessFile;
        this.offset = j;
        this.position = 0L;
        this.size = j2;
    }

    private static Context requireContext(UriRandomAccessFile uriRandomAccessFile) {
        Context context = uriRandomAccessFile.context;
        if (context == null) {
            // Throws Kotlin's UninitializedPropertyAccessException, so the following throw null is
            // never reached.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        return context;
    }

    /**
     * Left empty so the shared parent is not closed through a child view.
     */
    @Override
    public final void close() {
    }

    @Override
    public final long getFilePointer() {
        return this.position;
    }

    @Override
    public final long length() {
        return this.size;
    }

    @Override
    public final int read() {
        long j = this.position;
        // At or past the end this returns -1 like end of file; the position advances only when the
        // parent actually delivers a byte.
        if (j >= this.size) {
            return -1;
        }
        UriRandomAccessFile uriRandomAccessFile = this.source;
        uriRandomAccessFile.seek(j + this.offset);
        int read = uriRandomAccessFile.read();
        if (read != -1) {
            this.position++;
        }
        return read;
    }

    @Override
    public final void seek(long j) {
        // Seeking to exactly size is allowed as the end-of-region point; any target outside
        // 0..size is logged and the position stays where it was, with no exception.
        if (j >= 0 && j <= this.size) {
            this.position = j;
        } else {
            Logger.i("Seek position out of bounds");
        }
    }

    @Override
    public final void setLength(long j) {
    }

    @Override
    public final int skipBytes(int i) {
        long j = this.position;
        // Clamps to the bytes left: with size 10, position 8 and a request of 5, it skips 2 and
        // lands on 10.
        if (i + j > this.size) {
            i = (int) (this.size - j);
        }
        this.position = j + i;
        return i;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) {
        long j = this.position;
        long j2 = this.size;
        if (j >= j2) {
            return -1;
        }
        UriRandomAccessFile uriRandomAccessFile = this.source;
        uriRandomAccessFile.seek(j + this.offset);
        long j3 = this.position;
        // Clamp example: size 100, position 90 and a request of 50 becomes 10, so the parent is
        // never read past offset + 100.
        if (i2 + j3 > j2) {
            i2 = (int) (j2 - j3);
        }
        int read = uriRandomAccessFile.read(bArr, i, i2);
        if (read > 0) {
            this.position += read;
        }
        return read;
    }

    // Reads at an absolute region offset; the source position is restored afterwards.
    @Override
    public final int readAt(long j, byte[] bArr, int i) {
        // A negative start or one at size or beyond is logged and returns 0 rather than -1; data
        // always lands in bArr from index 0.
        if (j >= 0 && j < this.size) {
            // Saving the parent pointer first means a readAt between sequential reads of the
            // parent does not disturb them.
            long j2 = this.source.getFilePointer();
            UriRandomAccessFile uriRandomAccessFile = this.source;
            uriRandomAccessFile.seek(this.offset + j);
            long j3 = j + i;
            long j4 = this.size;
            if (j3 > j4) {
                i = (int) (j4 - j);
            }
            int read = uriRandomAccessFile.read(bArr, 0, i);
            uriRandomAccessFile.seek(j2);
            return read;
        }
        Logger.i("Read position out of bounds");
        return 0;
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) {
        // Writing at or past the end is logged and dropped; a write that crosses the end is cut to
        // fit, and the position advances by the cut length rather than by anything the parent
        // reports.
        if (this.position >= this.size) {
            Logger.i("Write exceeds the bounds of the child region");
            return;
        }
        UriRandomAccessFile uriRandomAccessFile = this.source;
        uriRandomAccessFile.seek(this.position + this.offset);
        long j = this.position;
        if (i2 + j > this.size) {
            i2 = (int) (this.size - j);
        }
        uriRandomAccessFile.write(bArr, i, i2);
        this.position += i2;
    }

    // Writes at an absolute region offset; the source position is restored afterwards.
    @Override
    public final void writeAt(int i, long j, byte[] bArr) {
        // Arguments are length, region offset and buffer in that order; bytes always come from
        // bArr index 0 and the local position is untouched.
        if (j >= 0) {
            long j2 = this.size;
            if (j < j2) {
                long j3 = this.source.getFilePointer();
                UriRandomAccessFile uriRandomAccessFile = this.source;
                uriRandomAccessFile.seek(this.offset + j);
                if (i + j > j2) {
                    i = (int) (j2 - j);
                }
                uriRandomAccessFile.write(bArr, 0, i);
                uriRandomAccessFile.seek(j3);
                return;
            }
        }
        Logger.i("Write position out of bounds");
    }

    @Override
    public final void write(byte[] bArr) {
        if (this.position >= this.size) {
            Logger.i("Write exceeds the bounds of the child region");
            return;
        }
        UriRandomAccessFile uriRandomAccessFile = this.source;
        uriRandomAccessFile.seek(this.position + this.offset);
        long j = this.position;
        int length = bArr.length;
        if (length + j > this.size) {
            length = (int) (this.size - j);
        }
        uriRandomAccessFile.write(bArr, 0, length);
        this.position += length;
    }

    @Override
    public final void write(int i) {
        // A single byte only needs the end check, since one byte at a position below size always
        // fits.
        if (this.position >= this.size) {
            Logger.i("Write exceeds the bounds of the child region");
            return;
        }
        UriRandomAccessFile uriRandomAccessFile = this.source;
        uriRandomAccessFile.seek(this.position + this.offset);
        uriRandomAccessFile.write(i);
        this.position++;
    }

    /**
     * Same clamping as the ranged read, but fills bArr from index 0 up to its full length.
     */
    @Override
    public final int read(byte[] bArr) {
        long j = this.position;
        long j2 = this.size;
        if (j >= j2) {
            return -1;
        }
        UriRandomAccessFile uriRandomAccessFile = this.source;
        uriRandomAccessFile.seek(j + this.offset);
        long j3 = this.position;
        int length = bArr.length;
        if (length + j3 > j2) {
            length = (int) (j2 - j3);
        }
        int read = uriRandomAccessFile.read(bArr, 0, length);
        if (read > 0) {
            this.position += read;
        }
        return read;
    }
}
