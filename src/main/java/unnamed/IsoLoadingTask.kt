/*
 * Runs one of eight coroutine bodies chosen by caseIndex: creating missing directories along a
 * path, renaming a path on a mounted file system, copying an archive item or a file entry,
 * checking whether a one-entry compressed source holds a disk image and recording its size,
 * updating an ISO panel, running a conversion flow, or executing an image request. Each
 * constructor stores its arguments in owner and the untyped fields subject, input, current and
 * extra, and each case casts them back to the types that constructor received. invoke builds a
 * fresh instance through create, which passes those fields back into the matching constructor,
 * then calls invokeSuspend. invokeSuspend starts runCase once and returns either its value or the
 * coroutine suspension marker.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.filesystems.fs.ext.Ext
import com.torbera.sevenzipjbinding.IInArchive
import java.nio.ByteBuffer
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

/**
 * Coroutine body shared by several launches; [caseIndex] selects which one runs.
 */
class IsoLoadingTask private constructor(
    val caseIndex: Int,
    val owner: Any?,
    completion: Continuation<*>?
) : SuspendLambdaBase(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Stays 0 until the body is started and is 1 afterwards, so invokeSuspend can tell a first
     * call from a resumption carrying the body's result.
     */
    var label: Int = 0
    /**
     * The meaning of these slots depends on the constructor; for example, case 1 keeps the old
     * path in input and the new path in subject.
     */
    var subject: Any? = null
    var input: Any? = null
    var current: Any? = null
    var extra: Any? = null

    /**
     * create uses this for the copy cases 2 and 3, and the listener becomes owner.
     */
    constructor(
        counter: IntHolder,
        item: Any?,
        total: LongHolder,
        holder: Ref.ObjectRef<*>,
        listener: CopyListener,
        completion: Continuation<*>?,
        caseIndex: Int
    ) : this(caseIndex, listener, completion) {
        subject = counter
        input = item
        current = total
        extra = holder
    }

    /**
     * Always builds case 1, the rename.
     */
    constructor(
        manager: ExtFileSystemManager,
        oldPath: String,
        newPath: String,
        completion: Continuation<*>?
    ) : this(1, manager, completion) {
        input = oldPath
        subject = newPath
    }

    /**
     * create uses this for cases 4 and 5; info becomes owner and may be null.
     */
    constructor(
        target: Any?,
        info: ImageInfo?,
        completion: Continuation<*>?,
        caseIndex: Int
    ) : this(caseIndex, info, completion) {
        subject = target
    }

    /**
     * create uses this for cases 6 and 7, and fifth becomes owner; in case 6 the slots are file,
     * converter, result ref and running flag, and in case 7 they are request, config, target and
     * listener.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        completion: Continuation<*>?,
        caseIndex: Int
    ) : this(caseIndex, fifth, completion) {
        input = first
        current = second
        extra = third
        subject = fourth
    }

    /**
     * Always builds case 0, the directory creation along a path.
     */
    constructor(
        path: String,
        manager: ExtFileSystemManager,
        completion: Continuation<*>?
    ) : this(0, manager, completion) {
        extra = path
    }

    /**
     * Cases 1, 5 and 7 return a value computed by their calls, and cases 0, 2, 3, 4 and 6 return
     * Unit.
     */
    private suspend fun runCase(): Any? {
        when (caseIndex) {
            0 -> {
                val manager = owner as ExtFileSystemManager
                try {
                    val path = extra as String
                    val rooted = "/" + StringExt.substringAfter(path, "/", path)
                    // The pattern matches 2 to 10 slashes in a row and collapses them to one, so
                    // "//a///b" becomes "/a/b", while a single slash is left alone.
                    var normalized = Pattern.compile("/{1,9}/").matcher(rooted).replaceAll("/")
                    // A path that starts with "/mp" loses its first three characters, so "/mp/a/b"
                    // becomes "/a/b".
                    if (StringChecks.startsWith(normalized, "/mp", false)) {
                        normalized = normalized.substring(3)
                    }
                    val parts = ArrayList<String>(StringExt.split(normalized, arrayOf("/"), 6))
                    if (parts.isEmpty()) {
                        CollectionHelpers.addTo(normalized, parts)
                    }
                    // A leading slash makes the first part empty, and it is replaced by "/" so the
                    // walk starts at the root. For example, "/a/b" splits into "", "a" and "b",
                    // which become "/", "a" and "b".
                    if (parts[0].length == 0) {
                        parts[0] = "/"
                    }
                    // The loop stops one short of the last part because each step looks ahead at
                    // parts[index + 1]; the last part is therefore only ever created as a child,
                    // never listed.
                    val index = IntHolder(0)
                    var currentPath = ""
                    // Walk the path and create every missing directory on the way
                    while (index.value < parts.size - 1) {
                        if (parts[index.value].length == 0) {
                            index.value++
                            continue
                        }
                        // Each visited part is appended to currentPath. With the parts "/", "a"
                        // and "b", step 0 lists "/" and may create "/a", and step 1 lists the
                        // accumulated path and may create "/a/b".
                        currentPath += Pattern.compile("/{1,9}/").matcher("/" + parts[index.value]).replaceAll("/")
                        val listing = manager.listFiles(currentPath) as OperationResult
                        // If the directory can't be listed, its child is neither checked nor
                        // created, and the walk moves to the next part.
                        if (listing.status != OperationStatus.SUCCESS) {
                            index.value++
                            continue
                        }
                        val existing = (listing.data as ArrayList<*>).firstOrNull {
                            (it as FileEntry).getFileName() == parts[index.value + 1]
                        }
                        // A child is created only when no entry has exactly its name and the name
                        // is non-empty; the joined path is normalized so doubled slashes collapse.
                        if (existing == null && parts[index.value + 1].length > 0) {
                            Ext.createDir(
                                Pattern.compile("/{1,9}/").matcher(currentPath + "/" + parts[index.value + 1])
                                    .replaceAll("/")
                            )
                        }
                        index.value++
                    }
                    return Unit
                } catch (e: Exception) {
                    // The exception is sent to Crashlytics only when the preference value is
                    // exactly true. It is then rethrown, so the caller still sees the failure.
                    if (manager.preferences.crashReportingEnabled().value == true) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                    e.printStackTrace()
                    throw e
                }
            }
            1 -> {
                // Every failure in this case comes back as a FAILED OperationResult, and the catch
                // below turns exceptions into one as well, so this case never throws.
                val failed = OperationStatus.FAILED
                try {
                    if (!(owner as ExtFileSystemManager).mounted) {
                        return OperationResult(failed, null, "not mounted", 2)
                    }
                    var source = Pattern.compile("/{1,9}/").matcher("/" + (input as String)).replaceAll("/")
                    // Both "" and "/" normalize to "/", so an empty path or the root itself is
                    // refused as a source.
                    if (source == "/") {
                        return OperationResult(failed, null, "Root Path", 2)
                    }
                    var target = Pattern.compile("/{1,9}/").matcher("/" + (subject as String)).replaceAll("/")
                    if (target == "/") {
                        return OperationResult(failed, null, "root path2", 2)
                    }
                    // A single trailing slash is dropped from any path longer than "/", so "/a/b/"
                    // becomes "/a/b".
                    if (source.length > 1 && StringChecks.endsWith(source, "/", false)) {
                        source = StringExt.dropLastChar(source)
                    }
                    if (target.length > 1 && StringChecks.endsWith(target, "/", false)) {
                        target = StringExt.dropLastChar(target)
                    }
                    owner.ensureParentDirectories(target)
                    return if (Ext.rename(source, target)) {
                        OperationResult(OperationStatus.SUCCESS, null, null, 6)
                    } else {
                        OperationResult(failed, null, "failed to rename", 2)
                    }
                } catch (e: Exception) {
                    return OperationResult(failed, null, e.message, 2)
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                copyArchiveEntry(
                    subject as IntHolder,
                    input as ArchiveItem,
                    current as LongHolder,
                    extra as Ref.ObjectRef<Any?>,
                    owner as ArchiveCopyListener
                )
                return Unit
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                copyFileEntry(
                    subject as IntHolder,
                    input as FileEntry,
                    current as LongHolder,
                    extra as Ref.ObjectRef<Any?>,
                    owner as FileCopyListener
                )
                return Unit
            }
            4 -> {
                val info = owner as ImageInfo
                val source = subject as CompressedImageSource
                // This 512-byte buffer receives the data extracted from the single entry and is
                // then passed to the check below.
                val buffer = ByteBuffer.allocate(512)
                try {
                    // Only a source with exactly one entry is examined; any other count, or an
                    // exception while counting, marks it as not a disk image, and the source is
                    // not closed on this path.
                    if (source.entries().size != 1) {
                        info.isDiskImage = false
                        return Unit
                    }
                } catch (e: Exception) {
                    info.isDiskImage = false
                    return Unit
                }
                try {
                    val archive = source.openArchive() as IInArchive
                    archive.simpleInterface.archiveItems[0].extractSlow(BufferOutStream(buffer, 1))
                } catch (e: Exception) {
                    // The header check below runs on whatever was read
                }
                try {
                    // The check runs on AppDispatchers.io, and its result is cast to Boolean; any
                    // exception clears the flag and closes the archive.
                    info.isDiskImage = switchContext(AppDispatchers.io, BackgroundTask(buffer, null, 10)) as Boolean
                } catch (e: Exception) {
                    info.isDiskImage = false
                    try {
                        (source.openArchive() as IInArchive).close()
                    } catch (e: Exception) {
                        // Closing failures are ignored
                    }
                    return Unit
                }
                if (info.isDiskImage) {
                    var size = 0L
                    try {
                        val archive = source.openArchive() as IInArchive
                        val itemSize: Long = archive.simpleInterface.archiveItems[0].size
                        // A negative item size is clamped to 0, and a read failure also leaves 0.
                        size = if (itemSize < 0L) 0L else itemSize
                    } catch (e: Exception) {
                        // Size stays 0 when it can't be read
                    }
                    info.size = size
                }
                // The archive is opened again here only to close it after the size check.
                try {
                    (source.openArchive() as IInArchive).close()
                } catch (e: Exception) {
                    // Closing failures are ignored
                }
                return Unit
            }
            5 -> return IsoPanelUpdater(subject as BurnIsoFragment, owner as ImageInfo?)()
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val resultRef = extra as Ref.ObjectRef<Any?>
                val running = subject as Ref.BooleanRef
                val converter = current as ImageConverter
                try {
                    val file = input as StorageFile
                    // The conversion flow runs on AppDispatchers.io, and the collector shares the
                    // running flag and result ref with the caller's listener.
                    val flow = runFlowOn(BlockFlow(ConversionFlowBlock(file, converter, null)), AppDispatchers.io)
                    flow.collect(ConversionCollector(running, converter, owner as ConversionListener, resultRef, 2))
                } catch (e: Exception) {
                    println("Error during conversion: ${e.message}")
                    resultRef.element = null
                    running.element = false
                }
                return Unit
            }
            else -> {
                val request = input as ImageRequest
                // The request is passed twice, and the final flag is true only when owner holds a
                // non-null Bitmap.
                val runner = ImageRequestRunner(
                    request,
                    (current as ImageLoaderConfig).options,
                    0,
                    request,
                    extra as ImageTarget,
                    subject as ImageListener,
                    (owner as Bitmap?) != null
                )
                return runner.execute(request)
            }
        }
    }

    /**
     * value is ignored. Each branch passes the fields back in the order its constructor stored
     * them; for example, case 1 passes input then subject to match oldPath and newPath. Every
     * index from 7 up is rebuilt as 7.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (caseIndex) {
            0 -> IsoLoadingTask(extra as String, owner as ExtFileSystemManager, completion)
            1 -> IsoLoadingTask(owner as ExtFileSystemManager, input as String, subject as String, completion)
            2 -> IsoLoadingTask(
                subject as IntHolder,
                input as ArchiveItem,
                current as LongHolder,
                extra as Ref.ObjectRef<*>,
                owner as ArchiveCopyListener,
                completion,
                2
            )
            3 -> IsoLoadingTask(
                subject as IntHolder,
                input as FileEntry,
                current as LongHolder,
                extra as Ref.ObjectRef<*>,
                owner as FileCopyListener,
                completion,
                3
            )
            4 -> IsoLoadingTask(subject as CompressedImageSource, owner as ImageInfo?, completion, 4)
            5 -> IsoLoadingTask(subject as BurnIsoFragment, owner as ImageInfo?, completion, 5)
            6 -> IsoLoadingTask(
                input as StorageFile,
                current as ImageConverter,
                extra as Ref.ObjectRef<*>,
                subject as Ref.BooleanRef,
                owner as ConversionListener,
                completion,
                6
            )
            else -> IsoLoadingTask(
                input as ImageRequest,
                current as ImageLoaderConfig,
                extra as ImageTarget,
                subject as ImageListener,
                owner as Bitmap?,
                completion,
                7
            )
        }
    }

    /**
     * Runs a fresh copy made by create rather than this instance, so this object's label and
     * fields are left untouched and it can be invoked again.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        return (create(scope, completion) as IsoLoadingTask).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        rethrowFailure(result)
        if (label != 0) {
            // The body has finished and resumed this continuation with its result
            return result
        }
        // label is set before the body starts, so a later resumption returns the result instead of
        // running runCase a second time.
        label = 1
        val body: suspend () -> Any? = { runCase() }
        @Suppress("UNCHECKED_CAST")
        return body.startCoroutineUninterceptedOrReturn(this as Continuation<Any?>)
    }
}
