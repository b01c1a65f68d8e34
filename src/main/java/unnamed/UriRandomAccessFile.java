/*
 * Gives RandomAccessFile-style access to a content Uri: every read and write goes through a
 * ParcelFileDescriptor from the ContentResolver, while the base class is opened on /dev/null only
 * to satisfy its constructor. open takes permissions, opens the descriptor, wraps it in input and
 * output streams according to the letters in mode, and reads the display name and size. All I/O
 * positions a channel at the shared filePointer, uses readBuffer or writeBuffer under a lock, and
 * makes up to three attempts. Before each attempt ensureOpen checks the streams, and on failure
 * closeStreams closes everything and calls open again. The class keeps fileLength itself: open
 * sets it, writes grow it, and setLength resets it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

public class UriRandomAccessFile extends RandomAccessFile {
    public volatile Context context;
    public volatile Uri uri;
    public volatile String mode;
    public volatile ParcelFileDescriptor parcelFileDescriptor;
    public volatile FileChannel inputChannel;
    public volatile FileChannel outputChannel;
    public volatile FileInputStream inputStream;
    public volatile FileOutputStream outputStream;
    /**
     * filePointer is the position every read and write starts from; each I/O call sets the channel
     * position from it and copies the channel position back.
     */
    public volatile long filePointer;
    /**
     * Cached length: length() returns it, so reads at or past it return -1 even if the file grew
     * by other means.
     */
    public volatile long fileLength;
    public volatile String fileName;
    /**
     * readBuffer and writeBuffer double as the objects locked during I/O, and each is swapped for
     * a larger buffer when a call needs more than its capacity.
     */
    public volatile ByteBuffer readBuffer;
    public volatile ByteBuffer writeBuffer;

    public UriRandomAccessFile(Context context, Uri uri, String mode) throws FileNotFoundException {
        // RandomAccessFile accepts only the modes "r", "rw", "rws" and "rwd", so mode must be one
        // of these or the constructor throws before open runs; no data ever goes through this
        // /dev/null descriptor.
        super("/dev/null", mode);
        this.readBuffer = ByteBuffer.allocate(512);
        this.writeBuffer = ByteBuffer.allocate(512);
        // Errors from open reach the caller through sneakyThrow, so they may be checked exceptions
        // other than FileNotFoundException.
        this.open(context, uri, mode);
    }

    public void write(byte[] b) {
        if (b == null) {
            throw new NullPointerException("byte array cannot be null");
        }
        this.write(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) {
        if (b == null) {
            throw new NullPointerException("byte array cannot be null");
        }
        // Up to three attempts. Any failure closes and reopens the streams before the next
        // attempt. The third failure is thrown, so a failed read is not taken for end of data.
        for (int retryCount = 0; retryCount < 3; retryCount++) {
            try {
                try {
                    this.ensureOpen();
                } catch (Exception e) {
                    // Reopen the streams and try again on the next attempt
                    this.closeStreams();
                    continue;
                }

                try {
                    if (this.inputChannel == null || !this.inputChannel.isOpen() || this.inputStream == null) {
                        throw new IOException("Read channel is not available, retryCount " + retryCount);
                    }

                    // A negative pointer or one at or past the cached length returns -1 without
                    // touching the channel.
                    if (this.filePointer < 0L || this.filePointer >= this.length()) {
                        return -1;
                    }

                    ByteBuffer byteBuffer = this.readBuffer;
                    synchronized (byteBuffer) {
                        ByteBuffer currentBuffer = this.readBuffer;
                        synchronized (currentBuffer) {
                            // Growing the buffer to len lets one channel read move up to len bytes
                            // into b.
                            if (this.readBuffer.capacity() < len) {
                                this.readBuffer = ByteBuffer.allocate(len);
                            }
                        }

                        this.readBuffer.clear();
                        this.readBuffer.limit(len);
                        // Both streams wrap the same descriptor and share one OS file offset, so
                        // the position is set from filePointer on every call instead of trusting
                        // the channel's last position.
                        this.inputChannel.position(this.filePointer);
                        int bytesRead = this.inputChannel.read(this.readBuffer);
                        // A zero or -1 result is returned as-is and leaves filePointer unchanged.
                        // Example: pointer 100, len 50, 50 bytes read moves the pointer to 150. If
                        // off plus the count overruns b, get throws and the attempt is retried
                        // like any other failure.
                        if (bytesRead > 0) {
                            this.filePointer = this.inputChannel.position();
                            this.readBuffer.flip();
                            this.readBuffer.get(b, off, bytesRead);
                        }
                        return bytesRead;
                    }
                } catch (Exception ee) {
                    throw ee;
                }
            } catch (Throwable e) {
                try {
                    this.closeStreams();
                } catch (Exception ex) {
                }

                if (retryCount == 2) {
                    // sneakyThrow lets checked exceptions escape this method, which declares none.
                    throw sneakyThrow(e);
                }
            }
        }

        // Reached only when the streams could not be opened on any attempt.
        throw sneakyThrow(new IOException("Read failed: " + this.uri));
    }

    public void write(int b) {
        for (int retryCount = 0; retryCount < 3; retryCount++) {
            try {
                try {
                    this.ensureOpen();
                } catch (Exception e) {
                    // Reopen the streams and try again on the next attempt
                    this.closeStreams();
                    continue;
                }

                try {
                    // In a mode without w the output channel is never created, so this throws on
                    // every attempt and the third exception reaches the caller.
                    if (this.outputChannel == null || !this.outputChannel.isOpen() || this.outputStream == null) {
                        throw new IOException("Write channel is not available, retryCount " + retryCount);
                    }

                    ByteBuffer lockBuffer = this.writeBuffer;
                    synchronized (lockBuffer) {
                        this.writeBuffer.clear();
                        // Only the low 8 bits are written; for example 0x1FF writes 0xFF.
                        this.writeBuffer.put((byte) (b & 255));
                        this.writeBuffer.flip();
                        this.outputChannel.position(this.filePointer);
                        int bytesWritten = this.outputChannel.write(this.writeBuffer);
                        if (bytesWritten < 0) {
                            throw new IOException("UriBlockDevice: write failed");
                        }

                        // Every write forces and syncs through flush before returning, so each
                        // call reaches storage, single bytes included.
                        this.flush();
                        // The length only grows: pointer 10 and length 5 give pointer 11 and
                        // length 11 after one byte, while a write inside the file leaves the
                        // length unchanged.
                        this.filePointer = this.outputChannel.position();
                        if (this.filePointer > this.fileLength) {
                            this.fileLength = this.filePointer;
                        }

                        return;
                    }
                } catch (Exception e) {

                    throw e;
                }
            } catch (Throwable ee) {
                try {
                    this.closeStreams();
                } catch (Exception e) {
                }

                if (retryCount == 2) {
                    throw sneakyThrow(ee);
                }
            }
        }
        throw sneakyThrow(new IOException("Write failed: " + this.uri));
    }

    public void write(byte[] b, int off, int len) {
        if (b == null) {
            throw new NullPointerException("byte array cannot be null");
        }
        for (int retryCount = 0; retryCount < 3; retryCount++) {
            try {
                try {
                    this.ensureOpen();
                } catch (Exception e) {
                    // Reopen the streams and try again on the next attempt
                    this.closeStreams();
                    continue;
                }

                try {
                    if (this.outputChannel == null || !this.outputChannel.isOpen() || this.outputStream == null) {
                        throw new IOException("Write channel is not available, retryCount " + retryCount);
                    }

                    ByteBuffer lockBuffer = this.writeBuffer;
                    synchronized (lockBuffer) {
                        ByteBuffer currentBuffer = this.writeBuffer;
                        synchronized (currentBuffer) {
                            // Grows the buffer so the whole slice fits and goes out in one channel
                            // write.
                            if (this.writeBuffer.capacity() < len) {
                                this.writeBuffer = ByteBuffer.allocate(len);
                            }
                        }

                        this.writeBuffer.clear();
                        // An out-of-range off or len throws here and goes through the same three
                        // attempts. After them the error is thrown.
                        this.writeBuffer.put(b, off, len);
                        this.writeBuffer.flip();
                        this.outputChannel.position(this.filePointer);
                        int bytesWritten = this.outputChannel.write(this.writeBuffer);
                        if (bytesWritten < 0) {
                            throw new IOException("UriBlockDevice: write failed");
                        }

                        this.flush();
                        this.filePointer = this.outputChannel.position();
                        if (this.filePointer > this.fileLength) {
                            this.fileLength = this.filePointer;
                        }

                        return;
                    }
                } catch (Exception e) {
                    throw e;
                }
            } catch (Throwable ee) {
                try {
                    this.closeStreams();
                }catch (Exception e){

                }
                if (retryCount == 2) {
                    throw sneakyThrow(ee);
                }
            }
        }
        throw sneakyThrow(new IOException("Write failed: " + this.uri));
    }
    public final void open(Context context, Uri uri, String mode) {
        // Stored first so that closeStreams and setLength can later reopen with the same context,
        // uri and mode.
        this.context = context;
        this.uri = uri;
        this.mode = mode;

        try {
            // Ensure proper permissions for the URI
            if (Intrinsics.areEqual(uri.getScheme(), "content")) {
                // flags is 1, or 3 when mode contains w.
                int flags = (StringUtils.contains(mode, "w", true) ? 2 : 0) | 1;

                // Take persistable URI permission
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    try {
                        context.getContentResolver().takePersistableUriPermission(uri, flags);
                    } catch (SecurityException e) {
                        // Continue without a persisted grant
                    }
                }
            }

            try {
                this.parcelFileDescriptor = context.getContentResolver().openFileDescriptor(
                        uri,
                        mode
                );
            } catch (Throwable openError) {
                // A null message is replaced so the provider search below can run; it then matches
                // none of them.
                String message = openError.getMessage();
                if (message == null) {
                    message = "";
                }

                // Providers that may be named in the error and need an explicit grant
                List<String> providersToGrant = Arrays.asList(
                        "com.android.mtp",
                        "com.android.externalstorage",
                        "com.android.providers.downloads",
                        "com.android.providers.media"
                );

                String authority = null;
                // The first listed provider named in the error message wins; otherwise the Uri's
                // own authority is used.
                for (String provider : providersToGrant) {
                    if (StringUtils.contains(message, provider, false)) {
                        authority = provider;
                        break;
                    }
                }
                if (authority == null) {
                    authority = uri.getAuthority();
                }
                if (authority == null) {
                    // With no authority to grant to, the original open error is thrown.
                    throw openError;
                }

                try {
                    context.grantUriPermission(
                            authority,
                            uri,
                            (StringUtils.contains(mode, "w", true) ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0) |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );

                    // Try opening again after granting
                    this.parcelFileDescriptor = context.getContentResolver().openFileDescriptor(
                            uri,
                            mode
                    );
                } catch (Exception e) {
                    // Any failure of the grant or of the second open throws the first open error,
                    // not the new one.
                    throw openError;
                }
            }

            // openFileDescriptor can return null instead of throwing; that is turned into an
            // IOException here.
            if (this.parcelFileDescriptor == null) {
                throw new IOException("Unable to open file descriptor for " + uri);
            }

            var fd = this.parcelFileDescriptor != null ? this.parcelFileDescriptor.getFileDescriptor() : null;

            // With mode "rw" both streams are built over one descriptor, which is why every I/O
            // method sets the channel position itself.
            if (StringUtils.contains(mode, "r", true)) {
                this.inputStream = new FileInputStream(fd);
                this.inputChannel = this.inputStream != null ? this.inputStream.getChannel() : null;
            }

            if (StringUtils.contains(mode, "w", true)) {
                this.outputStream = new FileOutputStream(fd);
                this.outputChannel = this.outputStream != null ? this.outputStream.getChannel() : null;
            }

            // Verify streams were properly initialized
            if (StringUtils.contains(mode, "r", true) && (this.inputStream == null || this.inputChannel == null)) {
                throw new IOException("Failed to initialize input streams for " + uri);
            }

            if (StringUtils.contains(mode, "w", true) && (this.outputStream == null || this.outputChannel == null)) {
                throw new IOException("Failed to initialize output streams for " + uri);
            }

            // Get file information
            long size = 0L;
            String name = null;

            try {
                // Only the first row is read; size stays 0 and name stays null when a column is
                // missing or the query fails.
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                        if (nameIndex != -1) {
                            name = cursor.getString(nameIndex);
                        }

                        int sizeIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
                        if (sizeIndex != -1) {
                            size = cursor.getLong(sizeIndex);
                        }
                    }
                }
            } catch (Exception e) {
                // Continue with fallback name
            }

            // The name falls back in order: DocumentFile name, last path segment, text after the
            // last '/' of the path, then "unknown".
            if (name == null) {
                try {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
                    if (documentFile != null) {
                        name = documentFile.getName();
                    }
                } catch (Exception e) {

                }
            }

            if (name == null) {
                name = uri.getLastPathSegment();
                if (name == null) {
                    String path = uri.getPath();
                    if (path != null) {
                        name = StringUtils.substringAfterLast('/', path, path);
                    }

                    if (name == null) {
                        name = "unknown";
                    }
                }
            }

            this.fileName = name;

            long channelSize = 0L;
            try {
                if (this.inputChannel != null) {
                    channelSize = this.inputChannel.size();
                } else if (this.outputChannel != null) {
                    channelSize = this.outputChannel.size();
                }
            } catch (Exception e) {
            }
            // The larger of the provider size and the channel size wins; for example a provider
            // size of 0 and a channel size of 4096 give 4096. A failed size lookup counts as 0.
            this.fileLength = Math.max(size, channelSize);

        } catch (Exception e) {
            // Any failure is reported and then rethrown unchecked; fields already assigned before
            // it keep their new values.
            ErrorReporter.report(e, e);
            throw sneakyThrow(e);
        }
    }

    public void seek(long pos) {
        // There are no bounds checks: a negative pointer makes reads return -1, and a pointer past
        // the end makes the next write extend the file.
        this.filePointer = pos;
    }

    public long getFilePointer() {
        return this.filePointer;
    }

    public long length() {
        return this.fileLength;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getMode() {
        return this.mode;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public void setLength(long len) {
        try {
            if (this.outputChannel == null || !this.outputChannel.isOpen()) {
                // Reopens when there is no usable output channel; in a mode without w there still
                // is none afterwards, so the next check throws.
                this.open(this.context, this.getUri(), this.getMode());
            }

            if (this.outputChannel == null) {
                throw new IOException();
            }

            if (this.outputChannel == null || !this.outputChannel.isOpen()) {
                throw new IOException();
            }

            // Every exception in this method, including these IOExceptions, ends at the catch at
            // the bottom and is only printed, so setLength always returns normally.
            if (len < 0L) {
                throw new IOException("Negative length not allowed");
            }

            try {
                if (this.outputChannel != null) {
                    // truncate only shrinks; a len above the current size leaves the file as it is
                    // for the extension step below.
                    this.outputChannel.truncate(len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ByteBuffer lockBuffer = this.writeBuffer;
            synchronized (lockBuffer) {
                this.writeBuffer.clear();
                this.writeBuffer.put((byte) 0);
                this.writeBuffer.flip();

                // Writing the last byte extends the file; a truncated file already has its length
                if (this.outputChannel != null && this.outputChannel.size() < len) {
                    // Extends by writing a single zero byte at len - 1. Example: size 100 and len
                    // 4096 write one byte at 4095, giving size 4096.
                    this.outputChannel.position(len - 1L);
                    this.outputChannel.write(this.writeBuffer);
                }

                // The cached length is taken from the channel afterwards; filePointer is left
                // unchanged, even if it is now past the end.
                this.fileLength = this.outputChannel != null ? this.outputChannel.size() : 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each close has its own try, so one failure does not skip the rest. filePointer resets to 0
     * while uri, mode and fileLength are kept, so the next read or write reopens through
     * ensureOpen. The base class's descriptor on /dev/null is closed too.
     */
    public void close() {
        try {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (this.inputChannel != null) {
                    this.inputChannel.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (this.outputChannel != null) {
                    this.outputChannel.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (this.parcelFileDescriptor != null) {
                    this.parcelFileDescriptor.close();
                }
            } catch (Exception ignored) {
            }

            try {
                super.close();
            } catch (Exception ignored) {
            }

        } finally {
            this.filePointer = 0L;
            this.parcelFileDescriptor = null;
            this.inputChannel = null;
            this.outputChannel = null;
            this.inputStream = null;
            this.outputStream = null;
        }
    }

    public final String toString() {
        String value = this.getUri().toString();
        return value;
    }

    public final int hashCode() {
        return this.getUri().hashCode();
    }

    /**
     * Two instances on the same Uri are unequal, while hashCode depends only on the Uri, which
     * still keeps equal objects with equal hashes.
     */
    public final boolean equals(Object other) {
        return this == other;
    }

    /**
     * Forces content and metadata through both channels and syncs the descriptor before closing.
     * Each step's failure is ignored so close always runs.
     */
    public final void finalize() {
        try {
            try {
                if (this.outputChannel != null) {
                    this.outputChannel.force(true);
                }
            } catch (Exception ignored) {
            }

            try {
                if (this.inputChannel != null) {
                    this.inputChannel.force(true);
                }
            } catch (Exception ignored) {
            }

            try {
                if (this.parcelFileDescriptor != null) {
                    var code = this.parcelFileDescriptor.getFileDescriptor();
                    if (code != null) {
                        code.sync();
                    }
                }
            } catch (Exception ignored) {
            }
        } finally {
            try {
                this.close();
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Closes every stream and the descriptor, then reopens through open, so the object is usable
     * again at the same filePointer. open also recomputes fileLength. Errors thrown by open
     * propagate to the caller.
     */
    public final void closeStreams() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.inputChannel != null) {
                this.inputChannel.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.outputChannel != null) {
                this.outputChannel.close();
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.parcelFileDescriptor != null) {
                this.parcelFileDescriptor.close();
            }
        } catch (Exception ignored) {
        }

        this.parcelFileDescriptor = null;
        this.inputChannel = null;
        this.outputChannel = null;
        this.inputStream = null;
        this.outputStream = null;
        this.open(this.context, this.getUri(), this.getMode());

        boolean hasRead = StringUtils.contains(this.getMode(), "r", true);
        // The checks only log; breaking out of the block means at most one "Reopen failed" line
        // per call, and a read-side failure skips the write-side check.
        checkReopen:
        {
            boolean hasWrite = StringUtils.contains(this.getMode(), "w", true);
            if (hasRead) {
                if (this.inputChannel == null) {
                    Logger.error("Reopen failed");
                    break checkReopen;
                }

                if (this.inputChannel == null || !this.inputChannel.isOpen() || this.inputStream == null || this.parcelFileDescriptor == null) {
                    Logger.error("Reopen failed");
                    break checkReopen;
                }
            }

            if (hasWrite) {
                if (!(this.outputChannel != null && this.outputChannel.isOpen() && this.outputStream != null && this.parcelFileDescriptor != null)) {
                    Logger.error("Reopen failed");
                }
            }
        }
    }
    /**
     * Reopens through closeStreams when any stream, channel or the descriptor that mode needs is
     * missing or closed. The read side is checked first, and a reopen there returns without
     * checking the write side, since the reopen rebuilds both.
     */
    public final void ensureOpen() {
        boolean hasReadMode = StringUtils.contains(getMode(), "r", true);
        boolean hasWriteMode = StringUtils.contains(getMode(), "w", true);

        if (hasReadMode) {
            if (this.inputChannel == null) {
                closeStreams();
                return;
            }
            if (!this.inputChannel.isOpen() || this.inputStream == null || this.parcelFileDescriptor == null) {
                closeStreams();
                return;
            }
        }

        if (!hasWriteMode) {
            return;
        }

        if (this.outputChannel != null && this.outputChannel.isOpen() && this.outputStream != null && this.parcelFileDescriptor != null) {
            return;
        }

        closeStreams();
    }

    /**
     * force(false) flushes file content without requiring metadata updates. Each step's error is
     * printed and the rest still run, so flush never throws.
     */
    public final void flush() {
        try {
            if (this.outputChannel != null) {
                this.outputChannel.force(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.inputChannel != null) {
                this.inputChannel.force(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.parcelFileDescriptor != null) {
                var code = this.parcelFileDescriptor.getFileDescriptor();
                if (code != null) {
                    code.sync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The move stops at the cached length. Example: pointer 90, length 100 and cnt 20 give newPos
     * 110, which is cut back to 100, so the method returns 10. The sum is computed as a long, so a
     * large cnt cannot overflow.
     */
    public int skipBytes(int cnt) {
        if (cnt <= 0) {
            return 0;
        } else {
            long actualSkip = this.getFilePointer();
            long pos = this.fileLength;
            long newPos = cnt + actualSkip;
            if (newPos <= pos) {
                pos = newPos;
            }

            this.filePointer = pos;
            return (int) (pos - actualSkip);
        }
    }

    public int read() {
        for (int retryCount = 0; retryCount < 3; retryCount++) {
            try {
                try {
                    this.ensureOpen();
                } catch (Exception e) {
                    // Reopen the streams and try again on the next attempt
                    this.closeStreams();
                    continue;
                }

                try {
                    if (this.inputChannel == null || !this.inputChannel.isOpen() || this.inputStream == null) {
                        throw new IOException("Read channel is not available, retryCount " + retryCount);
                    }

                    if (this.filePointer < 0L || this.filePointer >= this.length()) {
                        return -1;
                    }

                    ByteBuffer byteBuffer = this.readBuffer;
                    synchronized (byteBuffer) {
                        this.readBuffer.clear();
                        this.readBuffer.limit(1);
                        this.inputChannel.position(this.filePointer);
                        int bytesRead = this.inputChannel.read(this.readBuffer);
                        if (bytesRead <= 0) {
                            return -1;
                        }

                        this.filePointer = this.inputChannel.position();
                        this.readBuffer.flip();
                        // Masking returns 0 to 255, so a stored byte of -1 comes back as 255 and
                        // is not mistaken for end of data.
                        int value = this.readBuffer.get(0) & 255;
                        return value;
                    }
                } catch (Exception e) {
                    throw e;
                }
            } catch (Throwable e) {
                try {
                    this.closeStreams();
                } catch (Exception ex) {
                }

                if (retryCount == 2) {
                    throw sneakyThrow(e);
                }
            }
        }

        throw sneakyThrow(new IOException("Read failed: " + this.uri));
    }

    public int read(byte[] b) {
        if (b == null) {
            throw new NullPointerException("byte array cannot be null");
        }
        return this.read(b, 0, b.length);
    }

    /**
     * Reads count bytes from position into buffer starting at index 0, then restores the previous
     * pointer. The restore only runs when the read returns normally.
     */
    public int readAt(long position, byte[] buffer, int count) {
        var currentPosition = this.getFilePointer();
        this.seek(position);
        var bytesRead = this.read(buffer, 0, count);
        this.seek(currentPosition);
        return bytesRead;
    }

    /**
     * Writes buf[0..size) at offset and then restores the previous pointer. The write still
     * updates fileLength when it extends the file.
     */
    public void writeAt(int size, long offset, byte[] buf) {
        long currentPointer = this.getFilePointer();
        this.seek(offset);

        this.write(buf, 0, size);
        this.seek(currentPointer);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast performs no check at runtime and the original
        // throwable propagates unchanged. The method never returns; the return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
