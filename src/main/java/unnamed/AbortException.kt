package unnamed

/** A task stopped because the user cancelled it or its device went away; code says which. */
class AbortException @JvmOverloads constructor(val code: Any? = null) : Exception("Operation aborted")
