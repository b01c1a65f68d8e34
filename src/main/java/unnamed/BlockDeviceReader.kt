package unnamed

/**
 * The opened drive as the app holds it: making one publishes it, with its description, as the
 * current session of UsbPermissionHelper.
 */
class BlockDeviceReader(val initializer: UsbBlockDeviceInitializer?, val device: BlockDevice2) {
    init {
        val session = StorageInfoCollector()
        session.device = device as BlockDevice
        session.deviceInfo = initializer
        session.updateDeviceInfo()
        UsbPermissionHelper.connectionState.set(session)
    }

    suspend fun read(offset: Long, buffer: ByteArray, length: Int): Int = device.read(length, offset, buffer)
}
