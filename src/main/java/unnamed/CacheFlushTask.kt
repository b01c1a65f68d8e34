package unnamed

internal suspend fun releaseDevices(controller: StorageInfoCollector) {
        controller.device?.close()
        controller.deviceInfo?.let {
            it.releaseAll()
        }
        controller.device = null
        controller.deviceInfo = null
        controller.productName = null
}

internal suspend fun verifyCacheReadable(controller: StorageInfoCollector): Boolean {
        val device = controller.device ?: return false
        // The offset starts the last 64 KiB of the device. For example, a size of 1,048,576 gives
        // 983,040.
        val snap = device.getSize() - 65536L
        return StorageInfoCollector.verifyRead(controller, false, device, snap, 65536)
}

/** The collector's background steps: kind 0 releases its devices, any other kind checks that the end of the drive reads back. */
class CacheFlushTask(
    private val controller: StorageInfoCollector,
    continuation: Any?,
    private val kind: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any =
        if (kind == 0) releaseDevices(controller) else verifyCacheReadable(controller)
}

/**
 * The speed check: influence rounds of writing a random block of bufferSize bytes in the middle of
 * the drive and reading it back (the drive's bytes are put back); true when every round matches.
 */
class SpeedCheckTask(
    private val controller: StorageInfoCollector,
    private val influence: Int,
    private val bufferSize: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Boolean {
        val device = controller.device ?: return false
        val offset = (device.getSize() / 2) / device.getBlockSize() * device.getBlockSize()
        repeat(maxOf(influence, 1)) {
            if (!StorageInfoCollector.verifyRead(controller, false, device, offset, bufferSize)) return false
        }
        return true
    }
}
