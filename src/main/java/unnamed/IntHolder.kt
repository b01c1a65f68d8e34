package unnamed

/** A count that a task and the stream it hands bytes to share. */
class IntHolder(@JvmField var value: Int)

/** A byte position that a task and the stream it hands bytes to share. */
class LongHolder(@JvmField var value: Long)
