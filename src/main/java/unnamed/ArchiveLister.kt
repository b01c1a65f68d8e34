/*
 * Opens a disc image through the 7-Zip binding and records its entries in an ArchiveHandle. A
 * preliminary IO call runs first, then an optional ISO index parse, then a four-byte signature
 * check that picks the stream wrapper. Up to three timed open attempts follow, then a format gate,
 * then a loop that resolves each item's size and stores it in handle.items under its path. The
 * result is null when the preliminary call fails or no accepted archive opens, and the handle
 * otherwise.
 */
package unnamed

import com.torbera.sevenzipjbinding.ArchiveFormat
import com.torbera.sevenzipjbinding.IInArchive
import com.torbera.sevenzipjbinding.IInStream
import java.util.regex.Pattern
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class ArchiveLister(private val source: UriRandomAccessFile) {
    suspend fun list(): ArchiveHandle? {
        try {
            // If this call throws, listing stops with null before any handle or stream is built.
            withContext(Dispatchers.IO, BackgroundTask(2, null, 18))
        } catch (e: Exception) {
            return null
        }
        val handle = ArchiveHandle()
        // A failed parse leaves the reader null, which turns off the index-based size lookup for
        // every item below.
        val isoFileReader = try {
            source.let {
                IsoFileReader(it)
            }
        } catch (e: Exception) {
            null
        }
        // Only whether this list is non-null is read later, as one of the gates for the index
        // lookup.
        val entryNames = if (isoFileReader != null) {
            val eNames = ArrayList<IndexEntry>()
            for (fs in isoFileReader.getFiles()) {
                IsoFileReader.collectEntries(fs as IndexEntry, eNames)
            }
            eNames
        } else null
        // This second getFiles result is the collection that findEntryByPath searches.
        val indexedFiles = isoFileReader?.getFiles()
        try {
            handle.source = source
            // The four bytes are combined little-endian (b0 | b1<<8 | b2<<16 | b3<<24) and
            // compared with the constant; if the read throws, the extension alone decides.
            val isISZ = if (try {
                    val signBuf = ByteArray(4)
                    /* Check the ZISO signature or the .zso extension */
                    source.readAt(0L, signBuf, 4)
                    (signBuf[0].toInt() and 0xff or (signBuf[1].toInt() and 0xff shl
                            8) or (signBuf[2].toInt() and 0xff shl 16) or (signBuf[3].toInt() and 0xff shl
                            24)) == 1330858330 || source.fileName.endsWith(".zso", true)
                } catch (e: Exception) {
                    source.fileName.endsWith(".zso", true)
                }
            ) {
                true
            } else false
            val stream: IInStream = if (isISZ) ZsoInStream(source) else ArchiveStream(source)
            handle.archive = try {
                // Each later attempt runs only while the earlier ones returned null, so a file
                // that never opens can take 60 + 30 + 30 = 120 seconds here.
                var archive = withTimeoutOrNull(
                    60000.toDuration(DurationUnit.MILLISECONDS),
                    ArchiveOpenTask(stream, null, 2)
                ) as IInArchive?
                /* Fall back to the other open tasks while nothing was opened */
                if (archive == null) {
                    archive = withTimeoutOrNull(
                        30000.toDuration(DurationUnit.MILLISECONDS),
                        ArchiveOpenTask(stream, null, 0)
                    ) as IInArchive?
                }
                if (archive == null) {
                    archive = withTimeoutOrNull(
                        30000.toDuration(DurationUnit.MILLISECONDS),
                        ArchiveOpenTask(stream, null, 1)
                    ) as IInArchive?
                }
                // Every throw in this block, including a rejected format, sets handle.archive to
                // null, so the method returns null below.
                if (archive == null) throw Exception()
                /* Only disc image formats are accepted */
                when (archive.archiveFormat) {
                    null -> {
                        // The archive is closed before throwing, so a rejected format is not left
                        // open.
                        archive.close()
                        throw Exception()
                    }
                    ArchiveFormat.UDF, ArchiveFormat.ISO, ArchiveFormat.HFS, ArchiveFormat.APM, ArchiveFormat.APFS -> {}
                    else -> {
                        archive.close()
                        throw Exception()
                    }
                }
                archive
            } catch (e: Exception) {
                null
            }
            if (handle.archive != null) {
                val inv = handle.items
                // Entries already in the handle are dropped, so the map holds only this listing.
                inv.clear()
                val simpleInterface = handle.archive?.simpleInterface
                val items =
                    simpleInterface?.archiveItems!!
                for (o in items.indices) {
                    val item = items[o]
                    val path = item.path
                    val isFolder = item.isFolder

                    /* Skip empty and root paths */
                    if (path == null || path.isEmpty() || path == "/") continue
                    /* 7-Zip lists an ISO's El Torito boot images as [BOOT]/...: no files of the image */
                    if (handle.archive?.archiveFormat == ArchiveFormat.ISO && path.startsWith("[BOOT]/")) continue
                    // Folders get 0. Otherwise the declared size is used, then the byte count from
                    // a full extraction, then the packed size, then 0; for example, a null size
                    // with a failed extraction and a packed size of 500 gives 500.
                    val itemSize =
                        if (isFolder) 0L
                        else {
                            val unpackedSize = try {
                                val tmp = item.size
                                if (tmp == null) throw Exception()
                                tmp.toLong()
                            } catch (e: Exception) {
                                try {
                                    val ome = ChunkState(0)
                                    item.extractSlow(ExtractCallback2(ome, 0))
                                    ome
                                        .written
                                } catch (e: Exception) {
                                    -1L
                                }
                            }
                            if (unpackedSize < 0L) {
                                try {
                                    val psize = item.packedSize
                                    if (psize == null || psize < 0L) throw Exception()
                                    psize.toLong()
                                } catch (e: Exception) {
                                    0L
                                }
                            } else unpackedSize
                        }
                    // A "/" is put in front, then each run of slashes or backslashes becomes one
                    // slash, e.g. "a\\b//c" becomes "/a/b/c".
                    val normPath = Pattern.compile("\\\\+|/+").matcher("/$path")
                        .replaceAll("/")
                    var isoSize = -1L
                    // isoSize stays -1 unless the item is a file, the index was parsed, the path
                    // starts with a handle prefix (case ignored) and a matching entry has blocks;
                    // then it is blockCount * 2048, so 3 blocks give 6144.
                    if (!isFolder && entryNames != null && indexedFiles != null) {
                        if (handle.prefixes.any {
                                normPath.startsWith(it, true)
                            }
                        ) {
                            val entry = IsoFileReader.findEntryByPath(normPath, indexedFiles)
                            val size =
                                if (entry != null) {
                                    entry.blockCount() * 2048L
                                } else 0L
                            if (size != 0L) isoSize = size
                        }
                    }
                    // Unlike normPath, only runs of two to ten slashes collapse and backslashes
                    // stay, so "//a" becomes "/a" but "a\\b" stays "/a\\b".
                    val nName = Pattern.compile("/{1,9}/")
                        .matcher("/$path")
                        .replaceAll("/")
                    run {
                        val mv = ExtractTask()
                        mv.size = itemSize
                        mv.offset = isoSize
                        mv.isFolder = isFolder
                        mv.path = nName
                        mv.handle = handle
                        mv.index = o
                        // A later item with the same key replaces the earlier one; index keeps the
                        // item's position in the archive.
                        inv[nName] = mv
                    }
                }
                // done is set only after every item has been processed.
                handle.done = true
                return handle
            } else return null
        } catch (e: Exception) {
            // A throw after the archive opened is printed, and the partly filled handle is
            // returned instead of null.
            e.printStackTrace()
        }
        return handle
    }
}
