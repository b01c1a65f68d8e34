package unnamed

/**
 * File systems the app formats and recognises. The order is fixed: Fat.format, Ext.format,
 * FormatVerifyTask and SettingsScreen switch on the ordinals. UNKNOWN is the unsupported last one.
 */
enum class FileSystemType {
    FAT, FAT12, FAT16, FAT32, EXFAT, NTFS, EXT, EXT2, EXT3, EXT4, UNKNOWN;

    companion object {
        @JvmField val all: List<FileSystemType> = entries
    }
}

/** The settings screen's name for the same enum. */
typealias ExtVersion = FileSystemType
