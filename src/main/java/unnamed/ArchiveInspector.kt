/*
 * Classifies an opened image file and records what it finds in the shared BootImageInfo. invoke
 * returns an open ArchiveHandle only for an ISO or UDF archive with entries, and null in every
 * other case. It runs a fixed cascade and stops at the first stage that recognises the file: a
 * partition scan, a raw-image check, a 7-Zip open with branches on the detected format, a
 * file-system read, and finally a single-item compressed archive. The archiveState flags set along
 * the way tell the caller which kind of image was found. Any exception is reported, clears hasSdk
 * and gives null.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.commons.MyApplication
import com.torbera.sevenzipjbinding.ArchiveFormat
import com.torbera.sevenzipjbinding.IInArchive
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArchiveInspector(
    private val application: MyApplication,
    private val archiveState: BootImageInfo,
    private val input: UriRandomAccessFile,
) {
    suspend operator fun invoke(): ArchiveHandle? {
        try {
            val tempDir = File(application.cacheDir, "temp")
            // Deleting and then recreating the directory means every inspection starts with an
            // empty temp directory.
            FileUtils.deleteRecursively(tempDir)
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }

            var displayName = ""
            try {
                // Reading the name may block, so it runs on the IO dispatcher; the filter turns
                // "Café.iso" into "Caf.iso".
                val rawName = withContext(Dispatchers.IO) { input.fileName }
                // Keep only printable ASCII characters and line breaks
                displayName = Pattern.compile("[^\\x20-\\x7E\\x0A\\x0D]").matcher(rawName).replaceAll("")
            } catch (e: Exception) {
                // The name stays empty when it cannot be read
            }
            archiveState.name = displayName

            try {
                // The scanner writes into archiveState directly, and hasSdk after it decides
                // whether inspection ends here as a partitioned image.
                withContext(Dispatchers.IO) { PartitionScanner(input, archiveState).run() }
                if (archiveState.hasSdk) {
                    archiveState.isReady = true
                    archiveState.timestamp = input.length()
                    if (archiveState.name.isEmpty()) {
                        // This fallback takes the unfiltered fileName, so a name that the filter
                        // emptied or that failed to read is filled in here.
                        archiveState.name = input.fileName
                    }
                    return null
                }
            } catch (e: Exception) {
                // A failed scan falls through to the next checks
            }

            // Kind 11 looks for the trailer of a UDIF (.dmg) image
            @Suppress("UNCHECKED_CAST")
            val isRaw = withContext(Dispatchers.IO, CoroutineTask(input, null, 11) as suspend CoroutineScope.() -> Any?) as Boolean

            if (isRaw) {
                val partitionSize = CoroutineResultKt.readImageSize(input)
                if (partitionSize != null && partitionSize > 0L) {
                    archiveState.isReady = true
                    archiveState.hasUpdate = true
                    // The larger of the size read from the image and the file length wins, so a 4
                    // GiB image size on a 3 GiB file gives 4 GiB.
                    archiveState.timestamp = maxOf(partitionSize.toLong(), input.length())
                    if (archiveState.name.isEmpty()) {
                        archiveState.name = input.fileName
                    }
                }
                // A raw image returns null even when no size could be read, and isReady then stays
                // unset.
                return null
            }

            val opened = withContext(Dispatchers.IO) {
                ArchiveLister(input).list()
            } as ArchiveHandle?

            if (opened != null) {
                // HFS, APM and APFS are checked in turn, and any one of them closes the archive
                // and marks a Mac image through hasSdk.
                var isMacFormat = (opened.archive() as IInArchive?)?.archiveFormat == ArchiveFormat.HFS
                if (!isMacFormat) {
                    isMacFormat = (opened.archive() as IInArchive?)?.archiveFormat == ArchiveFormat.APM
                }
                if (!isMacFormat) {
                    isMacFormat = (opened.archive() as IInArchive?)?.archiveFormat == ArchiveFormat.APFS
                }
                if (isMacFormat) {
                    opened.close()
                    archiveState.isReady = true
                    archiveState.hasSdk = true
                    if (archiveState.name.isEmpty()) {
                        archiveState.name = input.fileName
                    }
                    return null
                }
            }

            // Only ISO and UDF archives are kept open
            val handle = if (opened == null) {
                null
            } else if ((opened.archive() as IInArchive?)?.archiveFormat == ArchiveFormat.ISO) {
                opened
            } else if ((opened.archive() as IInArchive?)?.archiveFormat == ArchiveFormat.UDF) {
                opened
            } else {
                // Any other detected format is closed here, so no 7-Zip handle for it leaves the
                // method.
                opened.close()
                null
            }

            // hasEntries and the volume label are set only for a non-empty ISO or UDF archive.
            if (handle != null && handle.entries().isNotEmpty()) {
                archiveState.hasEntries = true
                archiveState.label = withContext(Dispatchers.IO) { volumeLabel() }
                // When EntryReader sets hasPatch for a lone entry, timestamp becomes that entry's
                // size and the handle is released before returning.
                if (handle.entries().size == 1) {
                    withContext(Dispatchers.IO) { EntryReader(handle, archiveState).run() }
                    if (archiveState.hasPatch) {
                        archiveState.isReady = true
                        archiveState.timestamp = handle.entries().single().size
                        handle.close()
                        return null
                    }
                }
            } else {
                // This branch is reached with no archive or with an empty ISO/UDF, and handle can
                // be non-null only in the latter case, hence the safe-call closes.
                if (archiveState.hasSdk) {
                    handle?.close()
                    return null
                }
                // FileSystemReader reads the raw input, and a hasPatch result from it uses the
                // whole file length.
                withContext(Dispatchers.IO) { FileSystemReader(input, archiveState).run() }
                if (archiveState.hasPatch) {
                    archiveState.isReady = true
                    archiveState.timestamp = input.length()
                    handle?.close()
                } else {
                    // A compressed file (gz, xz, zip...) of one item that is a disk image is
                    // marked like an ISO holding one, and is written as that image.
                    val packed = compressedImage()
                    if (packed != null) {
                        withContext(Dispatchers.IO) { EntryReader(packed, archiveState).run() }
                        packed.close()
                        // All three flags copy hasPatch, so a packed item that is not a disk image
                        // leaves them false.
                        archiveState.hasEntries = archiveState.hasPatch
                        archiveState.isCompressed = archiveState.hasPatch
                        archiveState.isReady = archiveState.hasPatch
                        if (archiveState.hasPatch) archiveState.timestamp = packed.entries().single().size
                    }
                    handle?.close()
                }
                return null
            }

            val entries = handle.entries()
            // Sizes of non-directory entries are added to the timestamp left by earlier steps, so
            // entries of 1000 and 2500 bytes add 3500; a size that throws is reported and counts
            // as 0.
            val indices = (0 until entries.size).filterIndexed { _, index -> !entries[index].isDirectory }
            for (index in indices) {
                if (!entries[index].isDirectory) {
                    archiveState.timestamp += try {
                        entries[index].size
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        0L
                    }
                }
            }

            for (entry in entries) {
                if (!entry.isDirectory) {
                    // EntryInspector receives archiveState, and the check below reads hasWininst()
                    // and bootloaders from that same state.
                    withContext(Dispatchers.IO) { EntryInspector(entry, archiveState).run() }
                }
            }

            // Unless hasWininst() is true or some bootloader has type WINBOOT, the handle is
            // returned without running BootFileExtractor.
            if (!archiveState.hasWininst() && archiveState.bootloaders.none { it.type == BootEntryType.WINBOOT }) {
                return handle
            }

            val startTime = System.currentTimeMillis()
            // Up to three attempts until the extraction succeeds
            for (attempt in 0 until 3) {
                val extracted = withContext(Dispatchers.IO) {
                    BootFileExtractor(archiveState, handle).run()
                } as Boolean
                // A false result retries; after three false results the loop ends and the handle
                // is returned all the same.
                if (extracted) {
                    break
                }
            }
            System.currentTimeMillis() - startTime
            return handle
        } catch (e: Exception) {
            ExceptionReporter.report(e, e)
            // Clearing hasSdk keeps a scan result set before the failure from marking the file as
            // a partitioned image.
            archiveState.hasSdk = false
            return null
        }
    }

    /** The volume identifier of the input's ISO 9660 primary volume descriptor, "" without one. */
    private fun volumeLabel(): String {
        // ISO 9660 volume descriptors start at sector 16, which is byte 32768 with 2048-byte
        // sectors; type 1 with identifier CD001 is the primary descriptor, and bytes 40 to 71 hold
        // the space-padded volume identifier.
        val descriptor = ByteArray(2048)
        if (input.readAt(32768L, descriptor, descriptor.size) < descriptor.size) return ""
        if (descriptor[0].toInt() != 1 || String(descriptor, 1, 5, Charsets.US_ASCII) != "CD001") return ""
        return String(descriptor, 40, 32, Charsets.US_ASCII).trim()
    }

    /** The input as an archive of one item in a format that is no disc image (7-Zip detects it), or null. */
    private suspend fun compressedImage(): ArchiveHandle? {
        // A null open result ends the check at once.
        val archive = withContext(Dispatchers.IO, ArchiveOpenTask(ArchiveStream(input), null, 2)) ?: return null
        val items = archive.simpleInterface.archiveItems
        // A non-null archiveFormat, any item count other than one, or a folder item closes the
        // archive and rejects it.
        if (archive.archiveFormat != null || items.size != 1 || items[0].isFolder) {
            archive.close()
            return null
        }
        return ArchiveHandle().also { handle ->
            handle.source = input
            handle.archive = archive
            // The single item is keyed by its path with a leading slash, so "win.iso" becomes
            // "/win.iso"; a null path gives "/" and a null size gives 0.
            handle.items["/" + (items[0].path ?: "")] = ExtractTask().also { it.size = items[0].size ?: 0L; it.handle = handle }
        }
    }
}
