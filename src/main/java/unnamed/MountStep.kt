package unnamed

import com.torbera.commons.MyMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The card is ready: it becomes the app's drive, and the main screen shows the SD card panel with
 * its SELinux mode and speed.
 */
class MountStep(val first: Any?, val device: SdCardBlockDevice, continuation: Any?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        BlockDeviceReader(null, device)
        UsbPermissionHelper.syncConnectedState()
        val state = SdcardState(!RootShell.isSelinuxEnforcing(), device.deviceFile != null)
        val activity = MyMainActivity.current ?: return null
        return withContext(Dispatchers.Main) {
            SwitchInvoker(8, StorageType.SDCARD, activity)()
            SwitchInvoker(9, activity, state)()
        }
    }
}
