package unnamed

import com.torbera.rufus.MainActivity
import kotlinx.coroutines.CoroutineScope

/** The last step of the start-up (kind 0): the initial run ends, so the splash screen goes. */
class SettingsSyncTask(val activity: MainActivity, val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.initialRun = false
    }
}

/** Runs the main activity's pending fragment switch once its state may change again (kind 0). */
class PostRunnable(val activity: MainActivity, val kind: Int) : Runnable {
    override fun run() {
        val action = activity.pendingAction ?: return
        if (activity.supportFragmentManager.isStateSaved) {
            activity.mainHandler.postDelayed(this, 100)
            return
        }
        activity.pendingAction = null
        action()
    }
}
