package unnamed

/** A UDF structure that is not where or what the reader expects. */
class UdfException(message: String) : Exception(message)
