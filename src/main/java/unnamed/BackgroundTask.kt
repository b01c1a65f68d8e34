package unnamed

import com.torbera.sevenzipjbinding.SevenZip
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope

/**
 * Background jobs chosen by kind. Kind 10: whether the buffer holds a boot sector (the boot
 * signature at 510). Kind 18 loads 7-Zip's native library before an image is listed.
 */
class BackgroundTask(private val target: Any?, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    private var second: Any? = null

    constructor(first: Any?, second: Any?, continuation: Any?, kind: Int) : this(first, continuation, kind) {
        this.second = second
    }

    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        10 -> (target as ByteBuffer).let { it.limit() >= 512 && it.get(510) == SignatureBytes.bootSignature[0] && it.get(511) == SignatureBytes.bootSignature[1] }
        18 -> SevenZip.initSevenZipFromPlatformJAR()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
