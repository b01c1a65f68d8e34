package unnamed

import com.torbera.commons.MyApplication

/**
 * The app context under the name most callers use: the Application (MyApplication) and the
 * picker callbacks that MyMainActivity's launchers answer through MediaExtractorFactory.
 */
object AppContext {
    @JvmStatic
    val instance: AppContext
        get() = this

    @Volatile
    var openDocumentTreeCallback: ResultCallback? = null

    @Volatile
    var openDocumentCallback: ResultCallback? = null

    @JvmStatic
    fun get(): MyApplication = MyApplication.current

    @JvmStatic
    fun getApplication(): MyApplication = MyApplication.current

    @JvmStatic
    fun current(): MyApplication = MyApplication.current

    @JvmStatic
    fun getState(): MyApplication = MyApplication.current
}
