package unnamed

/** The partition-table reader under the name FileSystemOpener calls it by (StorageStats). */
class ListenerRegistryHolder {
    suspend fun loadStats(device: BlockDevice2) = StorageStats.fetch(device)

    companion object {
        @JvmField
        val instance = ListenerRegistryHolder()

        @JvmField
        val registry = ListenerRegistry
    }
}

/** The partition-table kinds that the USB scan knows (CleanupCoroutine 23 registers MBR and GPT). */
object ListenerRegistry {
    @JvmField
    val listeners = ArrayList<Any>()
}
