package unnamed

import com.torbera.sevenzipjbinding.IInArchive

/** An image opened through 7-Zip: its items by normalised path, and the file they come from. */
class ArchiveHandle {
    @JvmField var source: UriRandomAccessFile? = null
    @JvmField var archive: IInArchive? = null
    @JvmField val items = LinkedHashMap<String, ExtractTask>()
    /** Items under these folders also get their data offset from the ISO directory. */
    @JvmField val prefixes = listOf("/sources/")
    @JvmField var done = false

    fun getArchive(): IInArchive? = archive
    fun archive(): IInArchive? = archive
    fun getSource(): UriRandomAccessFile? = source
    fun items(): Collection<ExtractTask> = items.values
    fun entries(): List<ExtractTask> = items.values.toList()
    fun findEntry(path: String): ExtractTask? = items.entries.firstOrNull { it.key.equals(path, true) }?.value
    fun find(path: String): ExtractTask? = findEntry(path)

    fun close() {
        try {
            archive?.close()
        } catch (e: Exception) {
            Logger.logException(e)
        }
        archive = null
    }

    fun release() = close()
}
