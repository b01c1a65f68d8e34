/*
 * Serves two separate roles, chosen by constructor: an editor for one DiskCache entry, and a
 * collector of formatted error messages. The editor form tracks which of two files were written
 * and creates each file on demand in newFile. On commit it hands itself to DiskCache.completeEdit
 * if it is still the entry's current editor. Both of these methods lock the cache and throw once
 * the editor is done.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import okio.FileSystem;
import okio.Path;

public class CacheEditor {
    public Object entry;
    public boolean done;
    public Object written;
    public Object owner;

    /**
     * Kind 2 starts with no entry, the AUTO value and the string manual. Any other kind creates an
     * empty list and marks the instance done, which makes commit and newFile throw.
     */
    public CacheEditor(int kind) {
        switch(kind) {
            case 2: {
                this.entry = null;
                this.written = io.sentry.h4.AUTO;
                this.done = false;
                this.owner = "manual";
                return;
            }
            default: {
                this.entry = new ArrayList();
                this.done = true;
                return;
            }
        }
    }

    /**
     * Stores the error, then formats each template message with a Bundle holding the error code,
     * keeping only non-empty results. A null or empty message list adds nothing. entry must be the
     * list created by the non-2 kind.
     */
    public void addParamMessages(ParamsTemplate template, ApiError error) {
        this.owner = error;
        Bundle params = new Bundle();
        params.putInt("params_error_code", error.errorCode);
        ArrayList messages = template.messages;
        if(messages != null) {
            if(!messages.isEmpty()) {
                for(String message : (ArrayList<String>) messages) {
                    String formatted = TemplateFormatter.format(message, params);
                    if(!TextUtils.isEmpty(formatted)) {
                        ((ArrayList) this.entry).add(formatted);
                    }
                }
            }
        }
    }

    /**
     * Only the entry's current editor completes the edit; a stale editor simply closes. A second
     * call throws IllegalStateException.
     */
    public void commit(boolean success) throws IOException {
        DiskCache cache = (DiskCache) this.owner;
        synchronized(cache) {
            if(this.done) {
                throw new IllegalStateException("editor is closed");
            }

            if(Intrinsics.areEqual(((CacheEntry) this.entry).currentEditor, this)) {
                DiskCache.completeEdit(cache, this, success);
            }

            this.done = true;
        }
    }

    /**
     * Marks index as written before returning the path, so completeEdit can see which files were
     * touched. index must be 0 or 1 to fit the two-slot array.
     */
    public Path newFile(int index) throws IOException {
        DiskCache cache = (DiskCache) this.owner;
        Path path;
        synchronized(cache) {
            if(this.done) {
                throw new IllegalStateException("editor is closed");
            }

            ((boolean[]) this.written)[index] = true;
            Object file = ((CacheEntry) this.entry).files.get(index);
            FileSystem fileSystem = cache.fileSystem;
            // A missing file is created empty by opening and closing a sink, so the returned path
            // names an existing file.
            if(!fileSystem.exists((Path) file)) {
                IoUtils.closeQuietly(fileSystem.sink((Path) file));
            }

            path = (Path) file;
        }
        return path;
    }

    /**
     * The editor form starts open with neither of its two files marked written.
     */
    public CacheEditor(DiskCache cache, CacheEntry entry) {
        this.owner = cache;
        this.entry = entry;
        this.written = new boolean[2];
    }
}
