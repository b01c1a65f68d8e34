package unnamed

/** A root-shell lookup that worked, with what it found. */
class ShellSuccess(val value: Any?)

/** A root-shell lookup that failed: why, and the error behind it if any. */
class SdCardInfo(val message: String, val cause: Throwable? = null)

/** A block device as the SD card scan reads it from sysfs: size in bytes, block size, node, name. */
class DeviceConfig(
    val partitionSize: Long,
    val blockSize: Int,
    val devicePath: String,
    val deviceName: String,
    val partitionType: String,
) {
    val path get() = devicePath
    val size get() = partitionSize
    val productName get() = deviceName
}
