package unnamed

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Watches the connected drive's state: the app's connected flag follows it. */
class ObserverHolder(kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        MainScope().launch { UsbPermissionHelper.syncConnectedState() }
    }
}
