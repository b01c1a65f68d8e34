package unnamed

import com.torbera.sevenzipjbinding.IInArchive

/**
 * One item of an opened image: its normalised path, size, 7-Zip item index and, where the ISO
 * directory gives it, the byte offset of its data in the image (-1 when unknown).
 */
class ExtractTask {
    @JvmField var path = ""
    @JvmField var size = 0L
    @JvmField var offset = -1L
    @JvmField var isFolder = false
    @JvmField var index = 0
    @JvmField var handle: ArchiveHandle? = null
    @JvmField var skipped = false

    val isDirectory get() = isFolder
    val itemIndex get() = index
    val skip get() = skipped
    val archive: IInArchive? get() = handle?.archive
    /** The image the item is read from, as the raw write of an image in an archive names it. */
    var source: ArchiveHandle? get() = handle; set(value) { handle = value }
}
