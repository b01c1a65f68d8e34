/*
 * Holds the stored metadata of one cached response (url, etag, dates, two lifetimes, header pairs)
 * and moves it between three forms: this object, a CacheEntryBuilder, and a binary record.
 * writeHeader emits a fixed marker int, then url, etag, four longs and a counted list of
 * name/value strings. readHeader must consume exactly that order and rejects any record whose
 * marker differs. An empty and a null etag are treated as one value in both directions, so a null
 * etag survives a write/read round trip.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class CacheHeader {
   /**
    * The only mutable field; nothing in this class assigns it, so it stays 0 unless outside code
    * sets it.
    */
   public long size;
   public final String url;
   public final String etag;
   public final long serverDate;
   public final long lastModified;
   public final long ttl;
   public final long softTtl;
   public final List responseHeaders;

   public CacheHeader(String url, String etag, long serverDate, long lastModified, long ttl, long softTtl, List responseHeaders) {
      this.url = url;
      String storedEtag;
      // An empty etag becomes null. writeHeader turns null back into "", so a header written with
      // a null etag reads back with null rather than "".
      if ("".equals(etag)) {
         storedEtag = null;
      } else {
         storedEtag = etag;
      }

      this.etag = storedEtag;
      this.serverDate = serverDate;
      this.lastModified = lastModified;
      this.ttl = ttl;
      this.softTtl = softTtl;
      this.responseHeaders = responseHeaders;
   }

   public CacheHeader(String url, CacheEntryBuilder entry) {
    // toHeaderList is static, so it can be evaluated here before the delegated constructor runs.
    this(url, entry.etag, entry.serverDate, entry.lastModified, entry.ttl, entry.softTtl, toHeaderList(entry));
   }

   // Uses the entry's header list, or builds one from its header map.
   private static List toHeaderList(CacheEntryBuilder entry) {
      List allHeaders = entry.allResponseHeaders;
      if (allHeaders != null) {
          return allHeaders;
      }
      // Reached only when the entry has no full list, and then the map must be non-null. The pairs
      // come out in the map's iteration order, one pair per key.
      Map headers = entry.responseHeaders;
      ArrayList result = new ArrayList(headers.size());
      for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
          result.add(new HeaderPair((String) header.getKey(), (String) header.getValue()));
      }
      return result;
   }

   public static CacheHeader readHeader(CountingInputStream stream) throws IOException {
    int magic = CacheIoUtils.readInt(stream);
    // A record that does not start with the same marker writeHeader emits is rejected before any
    // other field is read.
    if (magic != 538247942) {
        throw new IOException();
    }
    String url = CacheIoUtils.readString(stream);
    String etag = CacheIoUtils.readString(stream);
    long serverDate = CacheIoUtils.readLong(stream);
    long lastModified = CacheIoUtils.readLong(stream);
    long ttl = CacheIoUtils.readLong(stream);
    long softTtl = CacheIoUtils.readLong(stream);
    int headerCount = CacheIoUtils.readInt(stream);
    // A negative count is logged and yields null instead of an exception, so callers must handle
    // both a null result and an IOException.
    if (headerCount < 0) {
        Logger.error(StringHelper.concat(headerCount, "readHeaderList size="));
        return null;
    }
    // With zero headers the loop never runs, so the shared immutable empty list is safe to return.
    List headers = headerCount == 0 ? Collections.emptyList() : new ArrayList();
    for (int i = 0; i < headerCount; i++) {
        // Interning makes repeated header names and values across many records share one String
        // instance.
        String name = CacheIoUtils.readString(stream).intern();
        String value = CacheIoUtils.readString(stream).intern();
        headers.add(new HeaderPair(name, value));
    }
    return new CacheHeader(url, etag, serverDate, lastModified, ttl, softTtl, headers);
   }

   public final CacheEntryBuilder toCacheEntry(byte[] data) {
       CacheEntryBuilder entry = new CacheEntryBuilder();
       entry.data = data;
       entry.etag = this.etag;
       entry.serverDate = this.serverDate;
       entry.lastModified = this.lastModified;
       entry.ttl = this.ttl;
       entry.softTtl = this.softTtl;
       // Keys ignore case, so "ETag" and "etag" land in one slot and the later pair wins. The full
       // list below still keeps both pairs.
       TreeMap headerMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
       List headers = this.responseHeaders;

       for (HeaderPair pair : (List<HeaderPair>) headers) {
           headerMap.put(pair.name, pair.value);
       }

       entry.responseHeaders = headerMap;
       // An unmodifiable view over this object's own list, not a copy, so later changes to that
       // list show through it.
       entry.allResponseHeaders = Collections.unmodifiableList(headers);
       return entry;
   }

   public final boolean writeHeader(BufferedOutputStream stream) {
    final String str;
    try {
        CacheIoUtils.writeInt(stream, 538247942);
        CacheIoUtils.writeString(stream, this.url);
        if (this.etag == null) {
            str = "";
        } else {
            str = this.etag;
        }
        
        CacheIoUtils.writeString(stream, str);
        CacheIoUtils.writeLong(stream, this.serverDate);
        CacheIoUtils.writeLong(stream, this.lastModified);
        CacheIoUtils.writeLong(stream, this.ttl);
        CacheIoUtils.writeLong(stream, this.softTtl);
        final List responseHeaders = this.responseHeaders;
        // A null list is written as count 0, which readHeader turns into an empty list, not null.
        if (responseHeaders != null) {
            CacheIoUtils.writeInt(stream, responseHeaders.size());
            for (HeaderPair pair : (List<HeaderPair>) responseHeaders) {
                CacheIoUtils.writeString(stream, pair.name);
                CacheIoUtils.writeString(stream, pair.value);
            }
        } else {
            CacheIoUtils.writeInt(stream, 0);
        }
        // The flush pushes buffered bytes to the underlying stream before success is reported. Any
        // IOException is logged and turned into false instead of propagating.
        stream.flush();
        return true;
    } catch (IOException e) {
        CacheLog.log("%s", e.toString());
        return false;
    }
   }
}
