package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * "Your partition is ready, open it?": opens the file system of the image's first partition. The
 * opened volume stays in ActiveTaskRegistry.tasks; a failure shows "can not open partition".
 */
class OpenPartitionLambda(
    private val source: BlockDevice2,
    continuation: Continuation<*>?,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {
    @JvmField
    val fileSystem = Ref.ObjectRef<ActiveTaskRegistry?>()

    override suspend fun invoke(scope: CoroutineScope) {
        val device = Ref.ObjectRef<BlockDevice2?>().apply { element = source }
        val opened = FileSystemOpener(true, device, Ref.ObjectRef(), fileSystem, Ref.ObjectRef(), mode).open()
        if (opened == null) {
            DialogHelper.showDialog(
                DialogHelper.getString(StringResources.error),
                DialogHelper.getString(StringResources.can_not_open_partition),
                DialogHelper.getString(StringResources.ok)
            )
        }
    }
}
