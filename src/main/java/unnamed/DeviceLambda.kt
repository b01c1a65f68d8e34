package unnamed

import kotlinx.coroutines.CoroutineScope

/** After a file device's write: kind 2 forces the written bytes to the disk. */
class DeviceLambda(private val owner: FileBlockDevice, continuation: Any?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 2) owner.file?.channel?.force(true)
    }
}
