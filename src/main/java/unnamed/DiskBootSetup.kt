package unnamed

/** Boot-setup and write-session state shared by the tasks, and the app's toast. */
object DiskBootSetup {
    @JvmField
    @Volatile
    var actionHandled = false

    @JvmStatic
    fun showToastOnMainThread(message: String) = unnamed.showToastOnMainThread(message)
}
