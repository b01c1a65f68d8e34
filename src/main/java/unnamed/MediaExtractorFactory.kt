package unnamed

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * The result callbacks of MyMainActivity's launchers (kinds 25 to 28): a picker's result goes to
 * the callback that was stored in AppContext before the launch, once.
 */
class MediaExtractorFactory(val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val callback = when (kind) {
            26 -> AppContext.openDocumentCallback.also { AppContext.openDocumentCallback = null }
            28 -> AppContext.openDocumentTreeCallback.also { AppContext.openDocumentTreeCallback = null }
            else -> null
        }
        callback?.invoke(result.resultCode, result.data)
    }
}
