package unnamed

import kotlinx.coroutines.sync.withLock

suspend fun WriteBackCache.guardedRead(offset: Long, buffer: ByteArray, count: Int): Int {
  try {
    mutex.withLock {
      return read(offset, buffer, count)
    }
  } catch (e: Exception) {
    // Failures are reported and turned into -1 instead of propagating.
    ErrorHandler.handle(e, e)
    return -1
  }
}

/**
 * Writes [count] bytes under the cache lock; returns [count], 0 for empty input, or -1 on failure.
 */
suspend fun WriteBackCache.guardedWrite(offset: Long, buffer: ByteArray, count: Int): Int {
  // Empty input returns before taking the lock.
  if (count <= 0 || buffer.size == 0) {
    return 0
  }
  try {
    mutex.withLock {
      write(offset, buffer, count)
      return count
    }
  } catch (e: Exception) {
    ErrorHandler.handle(e, e)
    return -1
  }
}
