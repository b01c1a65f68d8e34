package unnamed;

/**
 * A block device as the engines (Fat, Ext, Ntfs) and the tasks see it: a size, a sector size and
 * synchronous reads and writes at byte offsets. The other names callers use are aliases.
 */
public interface BlockDevice2 {
    boolean isClosed();

    long getSize();

    int getBlockSize();

    /** Reads length bytes at the byte offset into buffer[0..]; returns the count or a negative value. */
    int read(int length, long offset, byte[] buffer);

    /** Writes buffer[0..length) at the byte offset; returns the count or a negative value. */
    int write(int length, long offset, byte[] buffer);

    default long getBlockCount() {
        return getSize() / getBlockSize();
    }

    default long getSectorCount() {
        return getBlockCount();
    }

    default long sectorCount() {
        return getSectorCount();
    }

    default long sectorTotal() {
        return getSectorCount();
    }

    default int blockSize() {
        return getBlockSize();
    }

    default int readBlock(int length, long offset, byte[] buffer) {
        return read(length, offset, buffer);
    }

    default int writeBlock(int length, long offset, byte[] buffer) {
        return write(length, offset, buffer);
    }

    default long blockCount() {
        return getBlockCount();
    }

    default int sectorSize() {
        return getBlockSize();
    }

    /** Reads len bytes at the byte offset into buffer[off..]; returns the count or a negative value. */
    default int readBytes(long offset, byte[] buffer, int off, int len) {
        if (off == 0) return read(len, offset, buffer);
        byte[] part = new byte[len];
        int count = read(len, offset, part);
        if (count > 0) System.arraycopy(part, 0, buffer, off, count);
        return count;
    }

    default int read(long offset, byte[] buffer, int length) {
        return read(length, offset, buffer);
    }

    /** Writes all of data at the byte offset; returns the count or a negative value. */
    default int writeBytes(long offset, byte[] data) {
        return write(data.length, offset, data);
    }

    default int write(long offset, byte[] data) {
        return writeBytes(offset, data);
    }
}
