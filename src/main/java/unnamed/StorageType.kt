package unnamed

/** The kind of target drive: a USB OTG drive, the SD card through root, or an image file. */
enum class StorageType {
    USB,
    SDCARD,
    FILE,
    UNKNOWN
}
