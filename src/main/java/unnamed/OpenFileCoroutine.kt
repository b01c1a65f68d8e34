/*
 * Implements a suspend lambda whose type field chooses its work: build file info for a path on an
 * ext (0), FAT (1) or NTFS (3) volume, or start the out-of-date dialog (2). create copies path,
 * scheme and type into a new instance bound to the given completion, and invoke runs that copy
 * immediately. In the filesystem branches a true scheme builds the entry from the path alone;
 * otherwise the file is opened, closed and returned.
 */
package unnamed

import android.content.Intent
import com.torbera.data.Loader
import com.torbera.data.OutOfDateDialog
import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.ext.ExtFile
import com.torbera.filesystems.fs.fat.Fat
import com.torbera.filesystems.fs.fat.FatFile
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.filesystems.fs.ntfs.NtfsFile
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class OpenFileCoroutine(
    @JvmField val path: String,
    @JvmField val scheme: Boolean,
    continuation: Continuation<*>?,
    @JvmField val type: Int
) : SuspendingLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Types 0, 1 and 2 are kept as they are; any other value becomes 3, which invokeSuspend
     * handles in its else branch as NTFS.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> = when (type) {
        0 -> OpenFileCoroutine(path, scheme, completion, 0)
        1 -> OpenFileCoroutine(path, scheme, completion, 1)
        2 -> OpenFileCoroutine(path, scheme, completion, 2)
        else -> OpenFileCoroutine(path, scheme, completion, 3)
    }

    override fun invoke(scopeValue: Any?, completionValue: Any?): Any? {
        val scope = scopeValue as CoroutineScope
        val continuation = completionValue as Continuation<*>
        // The dialog branch's result is discarded and Unit is returned; the filesystem branches
        // return the OperationResult from invokeSuspend directly.
        if (type == 2) {
            (create(scope, continuation) as OpenFileCoroutine).invokeSuspend(Result.success(Unit))
            return Unit
        }
        return (create(scope, continuation) as OpenFileCoroutine).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? = when (type) {
        0 -> {
            result.getOrThrow()
            try {
                var src = "/$path"
                // A leading slash is added and then each run of two to ten slashes collapses to
                // one: "a//b" becomes "/a//b" and then "/a/b", and "/x" becomes "//x" and then
                // "/x".
                var safePath = Pattern.compile("/{1,9}/").matcher(src).replaceAll("/")

                if (scheme) {
                    // The volume is not accessed: the name is the text after the last slash, the
                    // second argument is true and the numeric fields are zero.
                    OperationResult(
                        ResultStatus.SUCCESS,
                        ExtFile(StringUtils.substringAfterLast(safePath, "/"), true, safePath, 0L, 0L, 0L)
                    )
                } else {
                    val out = Ext.openFile(safePath)
                    if (out != null) {
                        // The handle is closed before it is wrapped in the SUCCESS result; a null
                        // from Ext.openFile produces FAILED instead.
                        out.close()
                        OperationResult(ResultStatus.SUCCESS, out)
                    } else {
                        OperationResult(ResultStatus.FAILED, message = "failed to get file info")
                    }
                }
            } catch (ex: Exception) {
                // Any exception, including one from the regex or from openFile, becomes FAILED
                // with its message, which may be null.
                OperationResult(ResultStatus.FAILED, message = ex.message)
            }
        }

        // Repeats the type 0 steps with FatFile and Fat; LocalFileRepository.fileInfo uses this
        // branch.
        1 -> {
            result.getOrThrow()
            try {
                var src = "/$path"
                var safePath = Pattern.compile("/{1,9}/").matcher(src).replaceAll("/")

                if (scheme) {
                    OperationResult(
                        ResultStatus.SUCCESS,
                        FatFile(StringUtils.substringAfterLast(safePath, "/"), true, safePath, 0L, 0L, 0L)
                    )
                } else {
                    val out = Fat.openFile(safePath)
                    if (out != null) {
                        out.close()
                        OperationResult(ResultStatus.SUCCESS, out)
                    } else {
                        OperationResult(ResultStatus.FAILED, message = "failed to get file info")
                    }
                }
            } catch (ex: Exception) {
                OperationResult(ResultStatus.FAILED, message = ex.message)
            }
        }

        2 -> {
            result.getOrThrow()
            // Starts the dialog from the application context, with path as the url extra and
            // scheme as the force extra.
            val out = Intent(Loader.application, OutOfDateDialog::class.java)
            out.setFlags(0x10000000)
            out.putExtra("url", path)
            out.putExtra("force", scheme)
            Loader.application.startActivity(out)
            Unit
        }

        else -> {
            // Any type other than 0, 1 and 2 arrives here and repeats the type 0 steps with
            // NtfsFile and Ntfs.
            result.getOrThrow()
            try {
                var src = "/$path"
                var safePath = Pattern.compile("/{1,9}/").matcher(src).replaceAll("/")

                if (scheme) {
                    OperationResult(
                        ResultStatus.SUCCESS,
                        NtfsFile(StringUtils.substringAfterLast(safePath, "/"), true, safePath, 0L, 0L, 0L)
                    )
                } else {
                    val out = Ntfs.openFile(safePath)
                    if (out != null) {
                        out.close()
                        OperationResult(ResultStatus.SUCCESS, out)
                    } else {
                        OperationResult(ResultStatus.FAILED, message = "failed to get file info")
                    }
                }
            } catch (ex: Exception) {
                OperationResult(ResultStatus.FAILED, message = ex.message)
            }
        }
    }
}
