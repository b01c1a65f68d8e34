package unnamed

/** A native call of a file-system engine threw; the task reports it as a failed result. */
class NativeCallException : Exception("native call failed")
