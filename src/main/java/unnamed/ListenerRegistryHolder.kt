package unnamed

/** Reads a drive's partition table: the GPT, else the MBR. */
class ListenerRegistryHolder {
    class Partitions(val entries: List<Entry>)

    /** A partition's first block and its length in blocks. */
    class Entry(val firstBlock: Long, val blockCount: Long)

    suspend fun loadStats(device: BlockDevice2): Partitions? {
        AndroidGpt02().parse(device)?.let { gpt -> return Partitions(gpt.entries.map { Entry(it.firstLba, it.sectorCount()) }) }
        val sector = ByteArray(512)
        if (device.read(sector.size, 0L, sector) != sector.size) return null
        val mbr = ByteCodec.parse(device, sector) ?: return null
        return Partitions(mbr.partitions.map { Entry(it.startLba, it.sectorCount) })
    }

    companion object {
        @JvmField
        val instance = ListenerRegistryHolder()
    }
}
