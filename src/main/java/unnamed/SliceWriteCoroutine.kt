/*
 * writeSlice runs DeviceReadCoroutine on the IO dispatcher and returns its count, or -1 on
 * failure. verifySlices checks 64 KiB reads at a device's start, middle and end, returning 0, or a
 * distinct negative code for the first failing step.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

suspend fun writeSlice(region: BlockRegion, offset: Long, length: Int, buffer: ByteArray): Int {
    var operationResult = -1
    try {
        BlockRegion.checkReadRange(region, offset, 0, length, buffer.size)
        val result = withContext(IoDispatcher.instance, DeviceReadCoroutine(length, offset, region, null, buffer))
        // The coroutine's result arrives untyped and is converted through Number.
        operationResult = (result as Number).toInt()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        val message = e.message
        // A closed device is expected here and is not reported
        if (message == "Device is closed") {
            return operationResult
        }
        val instance = FirebaseCrashlytics.getInstance()
        instance.recordException(e)
    }
    return operationResult
}

suspend fun verifySlices(q: StorageInfoCollector): Int {
    val device = q.device ?: return -1
    val hasEnoughSpace = device.size >= 65536L
    if (!hasEnoughSpace) return -2

    val readOk = StorageInfoCollector.verifyRead(q, true, device, 0L, 65536)
    if (!readOk) return -3

    // Example: for a 1,048,576-byte device, the middle block starts at 524288 - 32768 = 491520.
    val midOffset = (device.size / 2L) - (65536 / 2)
    val readOkMid = StorageInfoCollector.verifyRead(q, true, device, midOffset, 65536)
    if (!readOkMid) return -4

    val tailOffset = device.size - 65536
    val readOkTail = StorageInfoCollector.verifyRead(q, true, device, tailOffset, 65536)
    if (!readOkTail) return -5

    return 0
}
