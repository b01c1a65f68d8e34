/*
 * Hands out the running MyApplication, set in its onCreate, under several holder names for
 * different callers.
 */
package unnamed

import android.content.Context
import com.torbera.commons.MyApplication

/** The Application under the other names its callers use. */
object AppContextProvider {
    @JvmStatic
    fun application(): MyApplication = MyApplication.current

    /**
     * Reading before that onCreate throws, as current is lateinit.
     */
    @JvmStatic
    val context: Context
        get() = MyApplication.current
}

object ApplicationHolder {
    @JvmStatic
    fun get(): MyApplication = MyApplication.current

    @JvmStatic
    fun application(): MyApplication = MyApplication.current
}

object ContextProvider {
    @JvmStatic
    fun getAppContext(): MyApplication = MyApplication.current
}
