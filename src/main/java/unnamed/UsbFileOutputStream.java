/*
 * OutputStream over a FileHandle that runs each write and the close as a blocking coroutine,
 * keeping a position counter and a closed flag. The constructor rejects directories and handles
 * that still can't be opened after one reopen. Writes reopen the handle if it closed while the
 * stream is open, do nothing once the stream is closed, and hand the work to tasks that receive
 * this stream. rethrow passes checked exceptions through unchanged.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class UsbFileOutputStream extends OutputStream {
    public final FileHandle file;
    public long position;
    public boolean closed;

    public UsbFileOutputStream(FileHandle fileHandle) {
        super();
        fileHandle.getClass();

        this.file = fileHandle;
        // closed starts true, so the object counts as closed until every constructor check passes;
        // it becomes false only on the last line.
        this.closed = true;

        if (fileHandle.isDir()) {
            Logger.error("UsbFileOutputStream cannot be created on directory!");
            // Throwing null raises NullPointerException, which is what a caller sees for a
            // directory.
            throw null;
        }

        // One reopen is tried; if the handle is still not open, construction fails the same way.
        if (!fileHandle.isOpened()) {
            fileHandle.reopen();
        }

        if (!fileHandle.isOpened()) {
            Logger.log("Can Not Open File");
            throw null;
        }

        this.position = 0L;
        this.closed = false;
    }

    public final void close() {
        try {
            try {
                if (false) {
                    throw (InterruptedException) null;
                }
                // closed is set and position reset to 0 only after the close task finishes, so an
                // exception from the task leaves the stream open.
                CoroutineLauncher.runBlocking(new SuspendTaskLambda(this, null, 21));
                this.closed = true;
                this.position = 0L;
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the InterruptedIOException is thrown, so
                // callers still see the thread as interrupted.
                Thread.currentThread().interrupt();
                throw (InterruptedIOException) new InterruptedIOException("Close interrupted").initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void flush() {
    }

    public final void write(byte[] data, int offset, int length) {
        try {
            data.getClass();

            FileHandle file = this.file;
            // Reopens only while the stream itself is open; a closed stream never touches the
            // handle.
            if (!file.isOpened() && !this.closed) {
                file.reopen();
            }

            if (this.closed) {
                Logger.log("Stream is closed");
                return;
            }

            // Standard OutputStream range check. Example: data of length 10 with offset 8 and
            // length 3 gives 11 > 10 and throws.
            if (offset < 0 || length < 0 || offset + length > data.length) {
                throw new IndexOutOfBoundsException();
            }

            // A zero length returns after the range check, so an empty write is accepted without
            // starting a task.
            if (length == 0) {
                return;
            }

            try {
                if (false) {
                    throw (InterruptedException) null;
                }
                // The chunk task receives the slice bounds, the array and this stream, and the
                // calling thread blocks until it finishes.
                CoroutineLauncher.runBlocking(
                        new ChunkWriteTask(offset, length, data, this, null, 1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw (InterruptedIOException) new InterruptedIOException("Write interrupted").initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void write(byte[] data) {
        data.getClass();
        write(data, 0, data.length);
    }

    public final void write(int value) {
        try {
            FileHandle file = this.file;
            if (!file.isOpened() && !this.closed) {
                file.reopen();
            }

            if (this.closed) {
                Logger.log("Stream is closed");
                return;
            }

            try {
                if (false) {
                    throw (InterruptedException) null;
                }
                CoroutineLauncher.runBlocking(new SingleByteWriteTask(value, this, null, 1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw (InterruptedIOException) new InterruptedIOException("Write interrupted").initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchecked, so checked exceptions pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
