package unnamed

/** A task stopped because the user cancelled it or its device went away; code says which. */
class AbortException @JvmOverloads constructor(val code: Any? = null) : Exception("Operation aborted")

/** The user cancelled: burn() keeps it out of the crash reports. */
typealias CancelledOperationException = AbortException

/** The target drive went away during a write. */
class ArchiveRemovedException @JvmOverloads constructor(val code: Any? = null) : Exception("Device removed")

/** How a conversion worker failed, for the task that waits on it. */
typealias ConversionFailure = ConversionError
