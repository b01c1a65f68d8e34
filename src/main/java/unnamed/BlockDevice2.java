package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * A block device as the engines (Fat, Ext, Ntfs) and the tasks see it: a size, a sector size and
 * synchronous reads and writes at byte offsets. The other names callers use are aliases.
 */
public interface BlockDevice2 {
    boolean isClosed();

    /** Whether the device is there, as the screens observe it. */
    default MutableLiveData getState() {
        return new MutableLiveData<>(!isClosed());
    }

    long getSize();

    int getBlockSize();

    /** Reads length bytes at the byte offset into buffer[0..]; returns the count or a negative value. */
    int read(int length, long offset, byte[] buffer);

    /** Writes buffer[0..length) at the byte offset; returns the count or a negative value. */
    int write(int length, long offset, byte[] buffer);

    /** Whole blocks, a partial last block counted. */
    default long blockCount() {
        return (getSize() + getBlockSize() - 1) / getBlockSize();
    }

    default long getBlockCount() {
        return blockCount();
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

    default int getSectorSize() {
        return getBlockSize();
    }

    default int sectorSize() {
        return getBlockSize();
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

    /** Releases the device (a drive's connection, a file's channel); nothing to do by default. */
    default void close() {
    }

    /** Whether the device is there, as the app watches it; always true for one that cannot go away. */
    default androidx.lifecycle.LiveData<Boolean> getStateData() {
        return connectionLiveData();
    }

    default androidx.lifecycle.LiveData<Boolean> connectionLiveData() {
        return PRESENT;
    }

    androidx.lifecycle.LiveData<Boolean> PRESENT = new androidx.lifecycle.MutableLiveData<>(true);
}
