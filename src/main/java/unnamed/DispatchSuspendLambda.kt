package unnamed

import kotlinx.coroutines.withContext

suspend fun dispatch(kind: Int, target: Any?) {
    // kind decides how target is cast, so a mismatched target throws ClassCastException. Any kind
    // other than 0, 1 or 2 is treated as a BlockDevice.
    when (kind) {
        0 -> (target as CancellableJob).awaitCompletion()
        1 -> {
            val s = target as IsoBurnerFragment
            // The open file and the archive are released before state is cleared, and a null value
            // is skipped.
            val vm = s.viewModel
            (vm.openFile.value as UriRandomAccessFile?)?.close()
            (vm.archive.value as ArchiveHandle?)?.release()
            val dispatcher: DispatcherType = DispatcherHolder.defaultDispatcher
            val context: CoroutineContextType = ContextHolder.dispatcher
            withContext(context, IsoStateClearer(3, s, null))
        }
        2 -> (target as UriRandomAccessSource).sync()
        else -> (target as BlockDevice).flush()
    }
}
