package unnamed

/**
 * The drive that is connected now, under the name FileSystemOpener asks for it by;
 * UsbPermissionHelper.getStateController gives the same once that file builds.
 */
object FileDiskWriter {
    @JvmField
    @Volatile
    var device: BlockDevice2? = null

    @JvmStatic
    fun getStateController(): BlockDevice2? = device
}
