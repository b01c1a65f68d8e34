/*
 * Runs an NtfsServerStartCoroutine built from the arguments through BooleanUtils.runInScope and
 * returns its result.
 */
package unnamed

import android.content.Context
import com.torbera.filesystems.fs.ntfs.Ntfs

suspend fun formatNtfs(context: Context, label: String, indicesUpper: IntArray, useBitmap: Boolean): Any? {
    Ntfs

    return BooleanUtils.runInScope(NtfsServerStartCoroutine(context, label, null, useBitmap, indicesUpper))
}
