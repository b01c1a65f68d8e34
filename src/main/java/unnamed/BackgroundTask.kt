package unnamed

import com.torbera.sevenzipjbinding.SevenZip
import kotlinx.coroutines.CoroutineScope

/** Background jobs chosen by kind. Kind 18 loads 7-Zip's native library before an image is listed. */
class BackgroundTask(private val arity: Any?, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    private var second: Any? = null

    constructor(first: Any?, second: Any?, continuation: Any?, kind: Int) : this(first, continuation, kind) {
        this.second = second
    }

    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        18 -> SevenZip.initSevenZipFromPlatformJAR()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
