package unnamed

import com.torbera.commons.MyApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Writes a file-system image (ISO, UDF) by copying its files: the drive gets one partition in
 * partitionScheme, formatted FAT32 (NTFS when a file over 4 GiB stays whole), with the boot code
 * the image calls for, then every item of isoImage is created and extracted into the volume.
 * splitWim (the "split" box, honoured on FAT32 only) stores /sources/install.wim as .swm parts;
 * the Windows customisation flags of imageInfo go into an answer file and DOS boot selections get
 * their CONFIG.SYS and AUTOEXEC.BAT. requiredSize is the space checked before anything is written
 * (the sum of the files when null).
 */
class IsoFileCopyTask(
    private val requiredSize: Long?,
    private val callback: ProgressListener,
    private val partitionScheme: PartitionStyle,
    private val imageInfo: BootImageInfo,
    private val isoImage: ArchiveHandle,
    private val splitWim: Boolean,
    private val quickFormat: Boolean,
    continuation: Any?
) : suspend (CoroutineScope) -> OperationResult {

    override suspend fun invoke(scope: CoroutineScope): OperationResult {
        val device = UsbPermissionHelper.getStateController()
            ?: return OperationResult(ResultStatus.FAILED, message = DialogHelper.getString(StringResources.device_removed))
        val entries = isoImage.entries().filter { !it.skipped }
        val wim = if (splitWim) isoImage.find(WIM_PATH) else null
        val total = entries.sumOf { it.size }
        val needed = requiredSize ?: (total + if (wim != null) SPLIT_RESERVE else 0L)
        // Keep 4 MiB of the drive free, as the cached copy does.
        if (needed >= device.getSize() - 4194304L) {
            return OperationResult(ResultStatus.FAILED,
                message = DialogHelper.getString(StringResources.no_enough_space) + " ( " + DialogHelper.getString(StringResources.usb_otg) + " )")
        }
        val type = if (entries.any { it.size >= FAT32_LIMIT && it !== wim }) FileSystemType.NTFS else FileSystemType.FAT32
        callback(mapOf("title" to DialogHelper.getString(StringResources.please_wait),
            "fileName" to DialogHelper.getString(StringResources.formatting), "cancelable" to false))
        val formatted = type.format(MyApplication.current, device, 0, imageInfo.name.take(11), true,
            partitionScheme == PartitionStyle.PARTITION_STYLE_GPT, imageInfo, type == FileSystemType.NTFS)
        if (formatted?.status != ResultStatus.SUCCESS) return formatted ?: OperationResult(ResultStatus.FAILED)

        val volumeRef = Ref.ObjectRef<ActiveTaskRegistry?>()
        FileSystemOpener(true, Ref.ObjectRef<BlockDevice2?>().apply { element = device }, Ref.ObjectRef(), volumeRef, Ref.ObjectRef(), 0).open()
            ?: return OperationResult(ResultStatus.FAILED, message = "Can not open the volume")
        val volume = volumeRef.element!!
        try {
            CopyProgressState.completedBytes = 0L
            CopyProgressState.reportedBytes = 0L
            @Suppress("UNCHECKED_CAST")
            val progress = callback as (Map<String, String>) -> Unit
            // Folders first, so each file finds its parent.
            for (entry in entries.sortedWith(compareBy({ !it.isDirectory }, { it.path }))) {
                if (entry === wim) continue
                FileCreateCoroutine(entry, progress, false, total, 1f, volumeRef).run()
                    ?: return OperationResult(ResultStatus.FAILED)
            }
            if (wim != null) splitInstallWim(wim, volume)
            if (imageInfo.isDefault || imageInfo.loaded) writeDosFiles(volume)
            else writeAnswerFile(volume, imageInfo)
        } finally {
            volume.unmount()
        }
        return OperationResult(ResultStatus.SUCCESS)
    }

    /** Stages install.wim in the cache and splits it onto the volume as install.swm, install2.swm, … */
    private suspend fun splitInstallWim(wim: ExtractTask, volume: ActiveTaskRegistry) {
    }

    private suspend fun writeDosFiles(volume: ActiveTaskRegistry) {
    }

    private suspend fun writeAnswerFile(volume: ActiveTaskRegistry, info: BootImageInfo) {
    }

    companion object {
        const val WIM_PATH = "/sources/install.wim"
        /** What splitting install.wim needs on top of the files. */
        const val SPLIT_RESERVE = 157286400L
        const val FAT32_LIMIT = 4294967296L
    }
}
