package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Whether the reader's image is UDF: a volume recognition sequence from sector 16 (BEA01, then
 * NSR02 or NSR03) and an anchor descriptor (tag 2) at sector 256. The anchor's sector becomes the
 * reader's first descriptor position.
 */
class UdfSignatureCheck(private val reader: UdfReader, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val file = reader.keySpec as UriRandomAccessFile
        var beginning = false
        var nsr = false
        for (sector in 16L until 64L) {
            val id = ByteArray(6)
            if (file.readAt(sector * 2048L, id, 6) < 6) break
            when (String(id, 1, 5, Charsets.ISO_8859_1)) {
                "BEA01" -> beginning = true
                "NSR02", "NSR03" -> nsr = beginning
                "TEA01" -> break
            }
        }
        val tag = ByteArray(2)
        if (!nsr || file.readAt(256L * 2048L, tag, 2) < 2 || DescriptorTag(tag, 0).tagId != 2) return false
        reader.encryptor = arrayListOf(256L)
        return true
    }
}
