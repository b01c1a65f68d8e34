package unnamed

import com.torbera.rufus.MainActivity
import kotlin.coroutines.Continuation

/**
 * The "Create IMG" job's wait for its folder: the folder picker's result (a DocumentFile) goes to
 * createPartitionCoroutine with the name, size, file system and volume label that the dialog gave.
 */
class PartitionCreateTask(
    private val name: String,
    private val activity: MainActivity,
    private val size: ChunkState,
    private val fileSystemType: FileSystemType,
    private val volumeLabel: String?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (OperationResult) -> Unit {
    override suspend fun invoke(result: OperationResult) =
        createPartitionCoroutine(name, activity, size, fileSystemType, result, volumeLabel.orEmpty())
}
