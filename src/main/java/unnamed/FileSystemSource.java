/*
 * Gives buffered read access to one path in an okio FileSystem. The file is opened on the first
 * source call, and later calls return that same buffer. close marks the object closed and quietly
 * closes both the buffer and an optional extra Closeable, and any later source call throws
 * IllegalStateException. Both methods are synchronized, so opening and closing cannot interleave.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

import okio.BufferedSource;
import okio.FileSystem;
import okio.Okio;
import okio.Path;

public final class FileSystemSource extends CloseableSource {
    public final Path path;
    public final FileSystem fileSystem;
    public final String key;
    public final Closeable closeable;
    /**
     * Checked before the cached buffer in source, so a buffer opened before close is never
     * returned after it.
     */
    public boolean closed;
    public BufferedSource bufferedSource;

    public FileSystemSource(Path path, FileSystem fileSystem, String key, Closeable closeable) {
        this.path = path;
        this.fileSystem = fileSystem;
        this.key = key;
        this.closeable = closeable;
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        BufferedSource bufferedSource = this.bufferedSource;
        if (bufferedSource != null) {
            IoUtils.closeQuietly(bufferedSource);
        }
        Closeable closeable = this.closeable;
        if (closeable != null) {
            IoUtils.closeQuietly(closeable);
        }
    }

    @Override
    public final SourceMetadata metadata() {
        // Always null: this source offers no metadata.
        return null;
    }

    @Override
    public final synchronized BufferedSource source() throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        BufferedSource bufferedSource = this.bufferedSource;
        if (bufferedSource != null) {
            return bufferedSource;
        }
        // Opened lazily and reused on later calls.
        return this.bufferedSource = Okio.buffer(this.fileSystem.source(this.path));
    }
}
