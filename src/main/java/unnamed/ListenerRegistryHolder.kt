package unnamed

/** The partition-table reader under the name FileSystemOpener calls it by (StorageStats). */
class ListenerRegistryHolder {
    suspend fun loadStats(device: BlockDevice2) = StorageStats.fetch(device)

    companion object {
        @JvmField
        val instance = ListenerRegistryHolder()
    }
}
