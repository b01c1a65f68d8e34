/*
 * Reads or writes a byte range of a region on an underlying device asynchronously. Both functions
 * validate the range against the region and buffer, shift the region-relative position by the
 * region's offset, and turn any exception into false.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal suspend fun readRegionFromDevice(
    device: BlockRegion,
    position: Long,
    srcOffset: Int,
    count: Int,
    buffer: ByteArray
): Boolean {
    try {
        BlockRegion.checkWriteRange(device, position, srcOffset, count, buffer.size)
        return device.device.readAsync(device.offset + position, buffer, srcOffset, count)
    } catch (ex: Exception) {
        // Exceptions whose message is exactly "Device is closed" are not sent to Crashlytics; all
        // others are recorded before false is returned.
        if (ex.message != "Device is closed") {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return false
    }
}

internal suspend fun writeRegionToDevice(
    device: BlockRegion,
    position: Long,
    srcOffset: Int,
    count: Int,
    buffer: ByteArray
): Boolean {
    try {
        BlockRegion.checkWriteRange(device, position, srcOffset, count, buffer.size)
        return device.device.writeAsync(device.offset + position, buffer, srcOffset, count)
    } catch (ex: Exception) {
        if (ex.message != "Device is closed") {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return false
    }
}
