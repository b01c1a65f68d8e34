package unnamed

import androidx.fragment.app.Fragment

/** What Start chose for a write (ConversionRunner fills it from the main screen; burn() reads it). */
class BurnArguments {
    @Volatile var progressFragment: Fragment? = null
    @Volatile var imageInfo: BootImageInfo? = null
    @Volatile var isoImage: ArchiveHandle? = null
    /** The picked image file, written byte for byte in raw mode. */
    @Volatile var imageSource: UriRandomAccessFile? = null
    /** Boot selection "Non bootable": format only. */
    @Volatile var formatOnly = false
    @Volatile var partitionScheme = PartitionStyle.PARTITION_STYLE_MBR
    @Volatile var fileSystemType = FileSystemType.FAT32
    /** The cluster size picked on the screen, in bytes; 0 lets the formatter choose. */
    @Volatile var clusterSize = 0
    /** The screen offers no full format. */
    @Volatile var quickFormat = true
    @Volatile var rawMode = false
    /** "High speed mode": the image's files go through the cache first. */
    @Volatile var copyViaCache = false
    /** The "split" box: install.wim is split for FAT32. */
    @Volatile var splitWim = false
}

/** The write in progress: its arguments while it runs, else null. */
object BurnSession {
    @Volatile var arguments: BurnArguments? = null
}
