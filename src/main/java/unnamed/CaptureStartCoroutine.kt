/*
 * Each function launches a GuardedBlockRead on the handle's cache scope and suspends until that
 * job finishes; they differ only in constructor argument order.
 */
package unnamed

import kotlinx.coroutines.launch

suspend fun captureStart(repository: FsHandle, delay: Long, data: ByteArray, count: Int) {
    val bridge = repository.cache
    val job = bridge.scope.launch(block = GuardedBlockRead(bridge, delay, data, count, null))
    job.join()
}

suspend fun captureStartAlt(repository: FsHandle, delay: Long, data: ByteArray, count: Int) {
    val bridge = repository.cache
    val job = bridge.scope.launch(block = GuardedBlockRead(count, data, bridge, delay, null))
    job.join()
}
