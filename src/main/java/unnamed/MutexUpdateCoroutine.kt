/*
 * Sets a cache's cursor while holding its mutex; any exception is logged and not thrown.
 */
package unnamed

suspend fun updateCursor(source: WriteBackCache, newValue: Long) {
    try {
        val mutex = source.lock
        mutex.lock()
        try {
            source.cursor = newValue
        } finally {
            mutex.unlock()
        }
    } catch (e: Exception) {
        ExceptionLogger.log(e, e)
    }
}
