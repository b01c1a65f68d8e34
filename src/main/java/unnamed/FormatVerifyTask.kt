/*
 * Formats one partition of a BlockDevice2 through a routine chosen by the FileSystemType ordinal,
 * then re-opens the result and checks it before reporting success. run first calls the formatter,
 * and for verifyContent narrows the device to its first entry from StorageStats. It then probes a
 * filesystem, refreshes it, requires an empty root and a working test file, and checks that the
 * detected type fits the request and that the probed length exceeds 80% of the device size. Every
 * failure after formatting returns a FAILED FormatResult with a message and code 2. Each path that
 * got a filesystem closes it before returning.
 */
package unnamed

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FormatVerifyTask(
    private val formatType: FileSystemType,
    private val device: BlockDevice2,
    private val partitionIndex: Int,
    private val label: String,
    private val verifyContent: Boolean,
    private val optionalFlag: Boolean?,
    private val options: BootImageInfo,
    private val context: Application,
    private val enabled: Boolean
) {
    /**
     * Returns the formatter's own FormatResult only when every check passes; otherwise it returns
     * a new result whose message comes from the failing step or a default text.
     */
    suspend fun run(): FormatResult? {
        // branches follow the declaration order of FileSystemType
        val result: FormatResult = when (formatType.ordinal) {
            // Ordinals 0 to 4 share one formatter that receives formatType itself, so one call
            // serves all five.
            0, 1, 2, 3, 4 -> {
                BooleanUtils.benchmarkWrite(
                    device,
                    partitionIndex,
                    label,
                    verifyContent,
                    optionalFlag,
                    formatType,
                    options
                )
            }
            // Ordinal 5 runs UefiNtfsInstallTask on the IO dispatcher, the only branch that needs
            // the Application context and the enabled flag.
            5 -> withContext(Dispatchers.IO) {
                UefiNtfsInstallTask(
                    enabled,
                    verifyContent,
                    optionalFlag,
                    context,
                    device,
                    label,
                    options,
                    partitionIndex,
                ).invoke()
            }
            // Ordinals 6 to 9 build ExtFormatJob with the same arguments except the last integer:
            // 0 for 6 and 7, 1 for 8 and 2 for 9.
            6, 7 -> withContext(Dispatchers.IO) {
                ExtFormatJob(
                    verifyContent,
                    optionalFlag,
                    device,
                    label,
                    partitionIndex,
                    null,
                    0
                ).run()
            }
            8 -> withContext(Dispatchers.IO) {
                ExtFormatJob(
                    verifyContent,
                    optionalFlag,
                    device,
                    label,
                    partitionIndex,
                    null,
                    1
                ).run()
            }
            9 -> withContext(Dispatchers.IO) {
                ExtFormatJob(
                    verifyContent,
                    optionalFlag,
                    device,
                    label,
                    partitionIndex,
                    null,
                    2
                ).run()
            }
            // Ordinal 10 does no formatting and yields FAILED with code 6, which the status check
            // below turns into a code 2 result.
            10 -> FormatResult(ResultCode.FAILED, null, null, 6)
            else -> throw NoWhenBranchMatchedException()
        }


        // A non-success status is returned with the formatter's message, or "failed to format"
        // when it has none.
        if (result.status != ResultCode.SUCCESS) {
            val errMsg = result.message() ?: "failed to format"
            return FormatResult(result.status, null, errMsg, 2)
        }

        // Without verifyContent the whole device is probed. With it, only the first entry
        // StorageStats reports is used, as a BlockRegion at that entry's offset and length; no
        // entries means no device to probe.
        val blockDevice = if (!verifyContent) {
            device
        } else {
            val result2 = StorageStats.provider.fetch(device)
            if (result2 != null && result2.entries.isNotEmpty()) {
                val partInfo = result2.entries[0]
                BlockRegion(device, partInfo.offset(), partInfo.length())
            } else {
                null
            }
        }

        if (blockDevice == null) {
            return FormatResult(ResultCode.FAILED, null, "null block device", 2)
        }

        // The probe may return null, which stops verification before anything needs closing.
        val fs = BooleanUtils.storageProbe.awaitResult(blockDevice)
            ?: return FormatResult(ResultCode.FAILED, null, "null file system", 2)

        val refreshResult = fs.refresh()
        if (refreshResult.status != ResultCode.SUCCESS) {
            val errMsg = refreshResult.message() ?: "failed to open fs"
            fs.close()
            return FormatResult(refreshResult.status, null, errMsg, 2)
        }

        // These values are read before the filesystem is closed below, for the final check; e.g. a
        // 1000-byte device gives a threshold of 800, so a probe length of 800 fails.
        val probeLength = fs.probeLength()
        val deviceSize = device.getSize()
        val threshold = deviceSize * 0.8f
        val fsType = fs.type()

        // check if dir is empty after formatting
        val list = fs.listDirectory("/").entries
            ?.filter { fn ->
                !fn.fileName.startsWith("System Volume Information", true)
                    && !fn.fileName.startsWith("[SYSTEM]", true)
                    && !fn.fileName.startsWith("lost+found", true)
            }

        // A missing listing counts as failure just like leftover entries; names starting with the
        // three system folder prefixes, compared case-insensitively, are ignored.
        if (list == null || list.isNotEmpty()) {
            list?.size
            fs.close()
            return FormatResult(
                ResultCode.FAILED,
                null,
                "root directory is not empty after formatting, likely formatting failed",
                2
            )
        }

        // Writing a test file shows the new filesystem accepts data, not just that it can be
        // opened.
        val testResult = StorageProbe.runFormatTest(fs)
        if (!testResult) {
            fs.close()
            return FormatResult(
                ResultCode.FAILED,
                null,
                "failed to create test file on formatted filesystem, likely formatting failed",
                2
            )
        } else {
            fs.close()
            // Each requested ordinal accepts a set of detected types; ordinals 1 and 2 also accept
            // plain FAT, and 6 to 9 accept any EXT variant; anything else never matches.
            val fsTypeMatch = when (formatType.ordinal) {
                0 -> fsType == FileSystemType.FAT
                1 -> {
                    fsType == FileSystemType.FAT
                            || fsType == FileSystemType.FAT12
                }

                2 -> {
                    fsType == FileSystemType.FAT
                            || fsType == FileSystemType.FAT16
                }

                3 -> fsType == FileSystemType.FAT32
                4 -> fsType == FileSystemType.EXFAT
                5 -> fsType == FileSystemType.NTFS
                6, 7, 8, 9 -> {
                    fsType == FileSystemType.EXT
                            || fsType == FileSystemType.EXT2
                            || fsType == FileSystemType.EXT3
                            || fsType == FileSystemType.EXT4
                }

                else -> false
            }
            // A type mismatch or a filesystem no larger than the threshold fails with the
            // formatter's message, even though the format itself reported success.
            if (fsTypeMatch && refreshResult.status == ResultCode.SUCCESS
                && probeLength > threshold && result.status == ResultCode.SUCCESS
            ) {
                return result
            } else {
                val msg = result.message() ?: "failed to format"
                return FormatResult(ResultCode.FAILED, null, msg, 2)
            }
        }
    }
}
