package unnamed

/** The app-wide context that activities resolve before they attach. */
object AppContext {
    @JvmStatic
    val instance: AppContext
        get() = this
}
