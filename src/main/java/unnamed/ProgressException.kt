package unnamed

/**
 * Thrown by a progress callback to stop the operation that reports to it.
 */
class ProgressException(message: String? = null) : Exception(message)
