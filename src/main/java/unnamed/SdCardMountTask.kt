/*
 * Runs one of eighteen suspend routines chosen by an integer kind stored at construction, so one
 * callable type can serve as a coroutine body for many unrelated jobs. Each constructor stores up
 * to three untyped arguments; invoke casts them to the types the chosen routine needs, so a
 * mismatched argument fails only when the block runs. The routines cover native-ad display, flow
 * and channel plumbing, ext path lookup, NTFS formatting, cache cleanup, SD card mounting, shell
 * liveness polling, ISO entry scanning and a numeric parental check. Most routines report failure
 * as an OperationResult or false, while the channel and timeout routines rethrow or cancel a Job.
 */
package unnamed

import android.os.Build
import android.view.View
import com.appodeal.ads.MrecView
import com.appodeal.ads.NativeAd
import com.appodeal.ads.nativead.NativeAdViewContentStream
import com.torbera.commons.MyApplication
import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.ext.ExtFile
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.rufus.MainActivity
import java.io.File
import java.io.RandomAccessFile
import java.util.regex.Pattern
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Suspend block whose behaviour is selected by [kind]; the single argument of [invoke]
 * is the receiver the block runs on.
 */
class SdCardMountTask : suspend (Any?) -> Any? {
    /**
     * Selects the branch in invoke; any value other than 0 to 16 falls through to the parental
     * answer check.
     */
    private val kind: Int

    /**
     * Read only by checkParentalAnswer; every constructor except the first leaves it 0.
     */
    private val expectedAnswer: Int

    /**
     * Only kinds 2, 8 and 9 read this, and only the four-argument constructor sets it to a
     * non-null value.
     */
    private val firstArg: Any?

    private val secondArg: Any?

    private val thirdArg: Any?

    constructor(expectedAnswer: Int, onCorrect: Function0<*>, onIncorrect: Function0<*>) {
        // Kind 17 is not listed in invoke, so it reaches the else branch that compares the typed
        // answer with expectedAnswer.
        kind = 17
        this.expectedAnswer = expectedAnswer
        firstArg = null
        secondArg = onCorrect
        thirdArg = onIncorrect
    }

    /**
     * Left-out arguments in the shorter constructors become null, so a kind must be paired with a
     * constructor that fills the slots it casts.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        expectedAnswer = 0
        firstArg = first
        secondArg = second
        thirdArg = third
    }

    /**
     * firstArg stays null here, so kinds 2, 8 and 9 cannot be built with this constructor.
     */
    constructor(second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        expectedAnswer = 0
        firstArg = null
        secondArg = second
        thirdArg = third
    }

    /**
     * Only thirdArg is set, so this suits kinds that read nothing else.
     */
    constructor(third: Any?, kind: Int) {
        this.kind = kind
        expectedAnswer = 0
        firstArg = null
        secondArg = null
        thirdArg = third
    }

    /**
     * The argument is the coroutine receiver; kinds that take it cast it immediately, and the rest
     * ignore it.
     */
    override suspend fun invoke(p1: Any?): Any? = when (kind) {
        0 -> showNativeAd()
        1 -> emitFromChannel(p1 as CoroutineScope)
        2 -> collectShared()
        3 -> sendElement()
        4 -> copyToOutput(p1 as OutputScope)
        5 -> openExtPath()
        6 -> writeToFile(p1 as InputScope)
        7 -> collectUntilAborted(p1 as FlowCollector<*>)
        8 -> cancelOnTimeout()
        9 -> formatAsNtfs()
        10 -> runWorkerLoop(p1 as CoroutineScope)
        11 -> cleanUpCache()
        12 -> mountSdCard()
        13 -> pumpToOutput(p1 as OutputScope)
        14 -> runOnMain(p1 as CoroutineScope)
        15 -> pollShellOutput()
        16 -> hasIsoEntries()
        else -> checkParentalAnswer(p1 as String)
    }

    /**
     * Returns true only when the ad view accepted the ad; every other outcome, including a missing
     * ad, yields false.
     */
    private suspend fun showNativeAd(): Any {
        val view = thirdArg as NativeAdViewContentStream
        return try {
            // A null ad returns false before any controller state is touched.
            val ad = secondArg as NativeAd? ?: return false
            // Waits until the ad controller reports ready before registering the view.
            AdsController.awaitReady(false)
            val registered = view.registerView(ad)
            if (registered) {
                val ref = AdsController.mrecRef
                if (ref != null) {
                    val mrec = ref.get() as MrecView?
                    mrec?.visibility = View.GONE
                }
                // A successful registration hides any MREC view still held by the weak reference,
                // then records state flag 256.
                AdsController.updateState(256)
            } else if (view.visibility != View.VISIBLE) {
                // State 512 is recorded only when registration failed and the host view is not
                // visible.
                AdsController.updateState(512)
            }
            registered
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops; only other errors
            // are turned into false.
            throw e
        } catch (e: Throwable) {
            false
        }
    }

    private suspend fun emitFromChannel(scope: CoroutineScope): Any {
        val collector = secondArg as FlowCollector<*>
        // The channel is opened in the receiver scope, so its producer is cancelled along with
        // that scope.
        val channel = (thirdArg as ChannelBackedFlow).openChannel(scope)
        FlowHelpers.emitAllFrom(collector, channel, true)
        return Unit
    }

    /**
     * Forwards every value of the upstream flow to the given collector.
     */
    private suspend fun collectShared(): Any {
        val handle = thirdArg as SharingHandle
        try {
            (firstArg as Flow<Any?>).collect(secondArg as FlowCollector<Any?>)
        } finally {
            // Runs on success, failure and cancellation alike, so the sharing handle is never left
            // held.
            handle.release()
        }
        return Unit
    }

    /**
     * Send failures are not thrown; they come back wrapped in the result.
     */
    private suspend fun sendElement(): Any {
        val sender = secondArg as ElementSender
        val outcome = runCatching { sender.send(thirdArg) }
        // A failed send is wrapped in ClosedResult with its cause, and a successful one in Unit;
        // both go inside SendResult.
        val value: Any = if (outcome.isFailure) ClosedResult(outcome.exceptionOrNull()) else Unit
        return SendResult(value)
    }

    private suspend fun copyToOutput(scope: OutputScope): Any {
        val job = thirdArg as Job
        try {
            val source = secondArg as InputChannel
            // Long.MAX_VALUE as the limit means the copy runs until the source ends instead of
            // stopping at a byte count.
            val copied = ChannelHelpers.copyTo(source, scope.channel, Long.MAX_VALUE)
            (copied as Number).toLong()
        } catch (e: CancellationException) {
            // The linked job is cancelled with the same exception so both sides stop for one
            // reason.
            CoroutineHelpers.cancelWith(job, e)
            throw e
        } catch (e: Throwable) {
            // A non-cancellation failure cancels the job with a "Receive failed"
            // CancellationException that carries the original cause, then is rethrown.
            CoroutineHelpers.cancelWith(job, CancellationException("Receive failed", e))
            throw e
        }
        return Unit
    }

    /**
     * Every failure, thrown or detected, is returned as a FAILED OperationResult carrying a
     * message instead of escaping.
     */
    private suspend fun openExtPath(): Any {
        try {
            val fs = secondArg as ExtFileSystem
            if (!fs.mounted) {
                return OperationResult(ResultStatus.FAILED, message = "not mounted")
            }
            // The bare root is rejected before joining; an empty string gets past this check and
            // becomes "/".
            if (thirdArg as String == "/") {
                return OperationResult(ResultStatus.FAILED, message = "root path")
            }
            // For example, "a//b/" becomes "/a//b/"; the pattern turns the double slash into one,
            // giving "/a/b/", and the trailing slash is then passed to dropLastChar.
            val joined = "/" + (thirdArg as String)
            // collapse repeated slashes into one
            var path = Pattern.compile("/{1,9}/").matcher(joined).replaceAll("/")
            // The length check keeps a lone "/" intact.
            if (path.length > 1 && path.endsWith("/")) {
                path = StringHelpers.dropLastChar(path)
            }
            ExtFileSystem.openPath(fs, path)
            // Directories are not opened as files; a directory entry is built from the path with
            // its last segment as the name and zero sizes.
            if (fs.isDirectory(path)) {
                val name = path.substringAfterLast("/")
                val file = ExtFile(name, true, path, 0L, 0L, 0L)
                return OperationResult(ResultStatus.SUCCESS, file)
            }
            // A null from the ext open call becomes a FAILED result.
            val file = Ext.openFile(path)
            return if (file != null) {
                OperationResult(ResultStatus.SUCCESS, file)
            } else {
                OperationResult(ResultStatus.FAILED, message = "failed to open file")
            }
        } catch (e: Exception) {
            return OperationResult(ResultStatus.FAILED, message = e.message)
        }
    }

    /**
     * Streams the receiver channel into the file and makes the file end exactly where the copy
     * ended.
     */
    private suspend fun writeToFile(scope: InputScope): Any {
        val file = thirdArg as File
        // Mode "rw" creates the file if it is missing and keeps existing bytes until setLength.
        val raf = RandomAccessFile(file, "rw")
        raf.use {
            val copied = CoroutineUtils.copyToChannel(scope.channel, raf.channel, Long.MAX_VALUE)
            // Truncates leftovers; a 10 KB old file receiving 4 KB of data ends at 4 KB.
            raf.setLength((copied as Number).toLong())
        }
        return Unit
    }

    private suspend fun collectUntilAborted(downstream: FlowCollector<*>): Any {
        // Wraps the transform and downstream so the collector can stop the upstream flow by
        // throwing an abort tagged with itself.
        val collector = AbortingCollector(thirdArg as Function3<*, *, *, *>, downstream)
        try {
            (secondArg as Flow<Any?>).collect(collector)
        } catch (e: FlowAbortedException) {
            // only swallow the abort raised by this collector
            if (e.owner !== collector) {
                // An abort raised by a different collector, such as an outer one, is passed on
                // unchanged.
                throw e
            }
            // After a local abort the routine still throws if its own coroutine was cancelled in
            // the meantime.
            coroutineContext.ensureActive()
        }
        return Unit
    }

    private suspend fun cancelOnTimeout(): Any {
        // firstArg is the wait in milliseconds before the timeout fires.
        delay(firstArg as Long)
        val request = secondArg as PendingRequest
        val url = request.url
        url.prepare()
        val builder = StringBuilder(256)
        CoroutineHelpers.appendUrl(url, builder)
        val urlText = builder.toString()
        // Capabilities or the timeout setting may be absent, in which case the timeout value
        // passed on is null.
        val capabilities = request.attributes.getOrNull(EngineKeys.CAPABILITIES) as Map<*, *>?
        val timeoutConfig = capabilities?.get(TimeoutCapability) as TimeoutConfig?
        val timeoutMillis = timeoutConfig?.requestTimeoutMillis
        // The exception carries the rendered URL and the configured timeout so the cancellation
        // reason can be reported.
        val error: Throwable = RequestTimeoutException(urlText, timeoutMillis, null)
        val logger = TimeoutLogging.LOGGER
        if (logger.isEnabled()) {
            logger.log("Request timeout: $url")
        }
        val job = thirdArg as Job
        // Cancelling the request job with this error is how the timeout reaches the running
        // request.
        job.cancel(error.message!!, error)
        return Unit
    }

    /**
     * Any exception in the sequence below becomes a FAILED result with its message.
     */
    private suspend fun formatAsNtfs(): Any {
        val label = thirdArg as String
        val device = secondArg as BlockDevice
        try {
            // The device is formatted first; only a non-FAILED status lets the NTFS-specific steps
            // run.
            val formatResult = StorageProbe.formatDevice(
                firstArg as MyApplication,
                secondArg as BlockDevice,
                FileSystemType.NTFS,
                0,
                label,
                true,
                false,
            ) as OperationResult
            if (formatResult.status == ResultStatus.FAILED) {
                throw Exception("Failed to format device")
            }
            // The table is re-read after formatting, and only its first entry is used.
            val table = PartitionTable.read(device) as PartitionTable?
                ?: throw Exception("Failed to read partition table")
            val entries = table.getEntries()
            if (entries.isEmpty()) {
                throw Exception("Failed to read partition table entries")
            }
            val entry = entries[0] as PartitionEntry
            // A view over the block device limited to the first entry's start and length.
            val partition = PartitionDevice(secondArg as BlockDevice, entry.start(), entry.length())
            // The bundled asset named "ntfs" is copied into the partition in 131072-byte chunks;
            // both streams are closed by use even if the copy throws.
            val stream = IoHelpers.openAsset(ApplicationHolder.application(), "ntfs")
            stream.use {
                DeviceOutputStream(partition).use { output ->
                    stream.copyTo(output, 131072)
                }
            }
            // Order matters: the NTFS layer is bound to the partition before it is expanded and
            // relabelled.
            Ntfs.initDevice(partition)
            val expanded = Ntfs.expandVolume() as Boolean
            if (!expanded) {
                throw Exception("Failed to expand device")
            }
            Ntfs.setVolumeName(label)
            // The device is refreshed only after all steps have succeeded.
            DeviceRefresher.refresh(device)
            return OperationResult(ResultStatus.SUCCESS)
        } catch (e: Exception) {
            return OperationResult(ResultStatus.FAILED, message = e.message)
        }
    }

    /**
     * Loops until the receiver scope is cancelled, running at most one worker job at a time.
     */
    private suspend fun runWorkerLoop(scope: CoroutineScope): Any {
        while (scope.isActive) {
            try {
                // A main-thread check decides whether to start; if it returns false, the loop
                // waits 100 ms and asks again.
                val ready = withContext(Dispatchers.Main, MainStep(2, null, 20))
                if (!(ready as Boolean)) {
                    delay(100.milliseconds)
                    continue
                }
                val state = thirdArg as WorkerLoopState
                // The running job is kept in shared state while it runs and cleared after join
                // returns.
                state.currentJob = TaskWorker.start(state.worker) as Job
                (thirdArg as WorkerLoopState).currentJob?.join()
                (thirdArg as WorkerLoopState).currentJob = null
            } catch (e: CancellationException) {
                // Cancellation ends the loop; any other error only clears the job and the loop
                // retries.
                break
            } catch (e: Throwable) {
                (thirdArg as WorkerLoopState).currentJob = null
            }
        }
        return Unit
    }

    /**
     * Removes leftover cache files, then always runs the final main-thread step, even if cleanup
     * failed.
     */
    private suspend fun cleanUpCache(): Any {
        val activity = thirdArg as MainActivity
        try {
            val application = ApplicationHolder.application()
            withContext(Dispatchers.IO, AppStep(application, null, 16))
            try {
                // Only top-level files named with the "temp-" or "defrag_" prefix are removed;
                // other entries stay.
                val files = activity.cacheDir.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (file.isFile && (file.name.startsWith("temp-") || file.name.startsWith("defrag_"))) {
                            FileHelpers.deleteRecursive(file)
                        }
                    }
                }
            } catch (e: Exception) {
                // leftover files are removed on a best-effort basis
            }
            try {
                val file = File(activity.cacheDir, "temp_open")
                if (file.exists()) {
                    FileHelpers.deleteRecursive(file)
                }
            } catch (e: Exception) {
                // best effort
            }
            try {
                val file = File(activity.cacheDir, "image")
                if (file.exists()) {
                    FileHelpers.deleteRecursive(file)
                }
            } catch (e: Exception) {
                // best effort
            }
            // The two pending steps run only on API 28 and later, in order, and share the same
            // pending reference and state.
            if (Build.VERSION.SDK_INT >= 28) {
                val pending = Ref.ObjectRef<Any?>()
                val state = PendingState(0)
                withContext(Dispatchers.Main, PendingStep(pending, state, null, 0))
                withContext(Dispatchers.Main, PendingStep(pending, state, null, 1))
            }
        } catch (e: Exception) {
            // failures here do not stop the final UI step
        }
        // Outside the try, so it runs even when an earlier step threw an Exception.
        withContext(Dispatchers.Main, MainStep(2, null, 21))
        return Unit
    }

    /**
     * Shows a spinner, probes for an SD card, mounts it when exactly one device is found, and
     * reports other outcomes on the main thread.
     */
    private suspend fun mountSdCard(): Any {
        val spinnerDialog = ProgressDialogFragment2()
        spinnerDialog.setTexts(
            DialogHelper.getString(StringResources.please_wait),
            DialogHelper.getString(StringResources.mounting_sdcard),
        )

        // Show the spinner on screen
        val fm = (thirdArg as MainActivity).supportFragmentManager
        // Suspends until the dialog is shown, so the probe starts only with the spinner on screen.
        spinnerDialog.showSuspending(fm, "progressDialog")

        when (val lookup = StorageProbe(25).findSingleSdCard()) {
            is ShellSuccess -> {
                val devices = lookup.value as List<*>
                // Zero or several devices skip mounting and go to the main-thread step instead.
                if (devices.size == 1) {
                    val shell = DeviceShell(devices.first() as DeviceEntry)
                    try {
                        withContext(Dispatchers.IO, TaskStep(shell, null, 21))
                        withContext(Dispatchers.IO, MountStep(null, shell, null))
                    } catch (e: Exception) {
                        // A mount failure is reported on the main thread rather than thrown, so
                        // the spinner is still dismissed.
                        withContext(Dispatchers.Main, ErrorStep(e, null, 1))
                    }
                } else {
                    withContext(Dispatchers.Main, MainStep(2, null, 22))
                }
            }

            is SdCardInfo -> withContext(Dispatchers.Main, AppStep(lookup, null, 14))
        }
        // Reached after every branch of the lookup that does not throw.
        spinnerDialog.dismissAfterDelay()
        return Unit
    }

    private suspend fun pumpToOutput(scope: OutputScope): Any {
        // The pump fills the receiver channel from the reader and buffer.
        ChannelPump(thirdArg as SourceReader, secondArg as SourceBuffer, scope.channel, 8193L).run(true)
        // Finishing the channel after the pump lets readers see the end of data.
        scope.channel.finish()
        return Unit
    }

    private suspend fun runOnMain(scope: CoroutineScope): Any? {
        // Main.immediate runs the step at once when the caller is already on the main thread,
        // instead of dispatching it.
        val deferred = scope.async(
            Dispatchers.Main.immediate,
            block = TaskStep(thirdArg as UiRequest, secondArg as UiStateHolder, null, 20),
        )
        return deferred.await()
    }

    /**
     * Probes a running shell every 500 ms and shuts it down only when it fails to answer or an I/O
     * error occurs.
     */
    private suspend fun pollShellOutput(): Any {
        val shell = secondArg as DeviceShell
        val done = thirdArg as Ref.BooleanRef
        try {
            while (shell.running && !shell.closed) {
                val replied = try {
                    // drop any output that is still pending before sending the next probe
                    while (shell.streams.stdout.available() > 0) {
                        // Skipping pending output before each probe makes sure the reply waiter
                        // sees only the answer to the new probe.
                        val stdout = shell.streams.stdout
                        stdout.skip(shell.streams.stdout.available().toLong())
                    }
                    shell.streams.stdin.writeBytes(shell.probeCommand() + " \n")
                    shell.streams.stdin.flush()
                    // withTimeoutOrNull gives null after 5000 ms, so a timeout counts the same as
                    // a negative reply.
                    withTimeoutOrNull(5000.milliseconds, ShellReplyWaiter(shell, done, null)) == true
                } catch (e: Exception) {
                    done.element = true
                    break
                }
                // A missing reply or a write error sets the shared flag so other code can see the
                // shell is considered dead.
                if (!replied) {
                    done.element = true
                    break
                }
                // A shell that stops running or is closed simply ends the loop without this
                // routine shutting it down.
                delay(500.milliseconds)
            }
        } finally {
            // A cancelled coroutine leaves the flag unset, so the shell is not shut down.
            if (done.element) {
                shell.shutdown()
            }
        }
        return Unit
    }

    /**
     * Reports whether scanning a few block ranges of the image finds any file identifier entries.
     */
    private suspend fun hasIsoEntries(): Boolean {
        val reader = thirdArg as UdfReader
        // The list is reset first, so entries from an earlier scan do not count toward this
        // result.
        reader.fileIdMap = ArrayList<Any?>()
        val iso = reader.storage as IsoImage? ?: error("Can Not Open Iso File")

        return iso.use {
            // Blocks are 2048 bytes; a 734003200-byte image gives 358400 blocks, and the last
            // range spans 357375 to 358399.
            val blockCount = iso.length() / 2048L
            val lastBlock = blockCount - 1L
            val ranges = listOf(
                BlockRange(0L, 31L),
                BlockRange(32L, 255L),
                BlockRange(256L, 1024L),
                BlockRange(blockCount - 1025L, lastBlock),
            )
            // Ranges are mapped through the scan step with a buffer of two, so the next range can
            // be scanned while the previous result is still being collected.
            val flow = CoroutineUtils.buffered(
                CoroutineUtils.mapEach(IterableFlow(ranges, 0), RangeScanStep(reader, iso, lastBlock, null)),
                2,
            )
            // The collector adds found entries to fileIdMap, which decides the returned value.
            flow.collect(EntryCollector(reader, 3))
            (reader.fileIdMap as ArrayList<*>).isNotEmpty()
        }
    }

    private fun checkParentalAnswer(answer: String): Any {
        // Surrounding spaces are ignored, so " 12 " parses as 12, while "12a" gives null and
        // counts as wrong.
        val value = answer.trim().toIntOrNull()
        if (value == null || value != expectedAnswer) {
            // A wrong answer shows the failure message and then calls the incorrect-answer
            // callback; a correct one calls only the success callback.
            DialogHelper.showMessage(
                DialogHelper.getString(StringResources.incorrect),
                DialogHelper.getString(StringResources.parental_gate_failed),
                DialogHelper.getString(StringResources.ok),
            )
            (thirdArg as Function0<*>).invoke()
        } else {
            (secondArg as Function0<*>).invoke()
        }
        return Unit
    }
}
