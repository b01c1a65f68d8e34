package unnamed

import android.app.Application
import com.torbera.commons.MyApplication

/** Formats a whole drive: Start with "Non bootable" comes here. */
object DeviceFormatter {
    /**
     * Clears the drive's ends and formats it with one partition (partitioned) in the scheme's
     * table, or with the volume over the whole drive, in the cluster size of the write in
     * progress (0 lets the formatter choose); a null result counts as a failure.
     */
    suspend fun format(
        app: Application, device: BlockDevice2, scheme: PartitionStyle, type: FileSystemType,
        label: String, partitioned: Boolean, quickFormat: Boolean
    ): OperationResult = BooleanUtils.storageProbe.benchmarkWrite(app as MyApplication, device, type,
        BurnSession.arguments?.clusterSize ?: 0, label,
        partitioned, scheme == PartitionStyle.PARTITION_STYLE_GPT) as OperationResult?
        ?: OperationResult(ResultStatus.FAILED)
}

/** Formats and checks the volume with this type, within formatWithTimeout's time limit. */
suspend fun FileSystemType.format(
    app: MyApplication, device: BlockDevice2, clusterSize: Int, label: String, partitioned: Boolean,
    gpt: Boolean?, bootImageInfo: BootImageInfo?, uefiNtfs: Boolean
): OperationResult? = formatWithTimeout(1, this, device, clusterSize, label, partitioned, gpt,
    bootImageInfo ?: BootImageInfo(), app, uefiNtfs)
