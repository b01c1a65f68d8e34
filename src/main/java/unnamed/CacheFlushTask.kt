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
