/*
 * Thin suspending wrappers that pass the string held in a Ref to WimLibIO.fsClient; each one
 * throws NullPointerException if that client is null.
 */
package unnamed

import com.torbera.filesystems.windows.WimLibIO
import kotlin.jvm.internal.Ref

internal suspend fun readWimContent(pathRef: Ref.ObjectRef<String>): Any? {
    return WimLibIO.fsClient!!.readContent(pathRef.element).data
}

internal suspend fun wimPathExists(pathRef: Ref.ObjectRef<String>): Boolean {
    return WimLibIO.fsClient!!.exists(pathRef.element)
}

internal suspend fun wimTruncateSucceeded(pathRef: Ref.ObjectRef<String>): Boolean {
    // Truncates the file to zero bytes and reports true only when the returned status is SUCCESS.
    return WimLibIO.fsClient!!.truncate(pathRef.element, 0L).status == ResultStatus.SUCCESS
}

internal suspend fun wimListDirectory(pathRef: Ref.ObjectRef<String>): Any? {
    return WimLibIO.fsClient!!.listDirectory(pathRef.element).data
}
