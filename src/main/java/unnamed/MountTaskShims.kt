package unnamed

import com.torbera.filesystems.fs.ext.Ext
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

// The other kinds of SdCardMountTask (flows, channels, HTTP timeouts, the ext and ISO scans, the
// NTFS image) in their plainest forms, so that the task compiles; their own jobs fill them.

interface ChannelBackedFlow {
    fun openChannel(scope: CoroutineScope): ReceiveChannel<Any?>
}

object FlowHelpers {
    suspend fun emitAllFrom(collector: FlowCollector<*>, channel: ReceiveChannel<Any?>, consume: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val target = collector as FlowCollector<Any?>
        if (consume) target.emitAll(channel) else for (element in channel) target.emit(element)
    }
}

interface SharingHandle {
    fun release()
}

interface ElementSender {
    suspend fun send(element: Any?)
}

class ClosedResult(val cause: Throwable?)

class SendResult(val value: Any)

/** A byte source; read gives -1 at its end. */
interface InputChannel {
    fun read(buffer: ByteArray, offset: Int, length: Int): Int
}

/** A byte sink; finish tells the reader that no more comes. */
interface OutputChannel {
    suspend fun write(buffer: ByteArray, offset: Int, length: Int)
    fun finish()
}

class OutputScope(val channel: OutputChannel)

class InputScope(val channel: InputChannel)

object ChannelHelpers {
    /** Copies up to limit bytes; gives the count. */
    suspend fun copyTo(source: InputChannel, target: OutputChannel, limit: Long): Long {
        val buffer = ByteArray(8192)
        var copied = 0L
        while (copied < limit) {
            val n = source.read(buffer, 0, minOf(buffer.size.toLong(), limit - copied).toInt())
            if (n < 0) break
            target.write(buffer, 0, n)
            copied += n
        }
        return copied
    }
}

/** A request's address, made final by prepare. */
interface RequestUrl {
    fun prepare()
}

class RequestAttributes {
    val values = HashMap<Any, Any?>()
    fun getOrNull(key: Any): Any? = values[key]
}

class PendingRequest(val url: RequestUrl, val attributes: RequestAttributes)

object EngineKeys {
    const val CAPABILITIES = "EngineCapabilities"
}

object TimeoutCapability

class TimeoutConfig(val requestTimeoutMillis: Long?)

class RequestTimeoutException(url: String, timeoutMillis: Long?, cause: Throwable?) :
    IOException("Request timeout has expired [url=$url, request_timeout=${timeoutMillis ?: "unknown"} ms]", cause)

object TimeoutLogging {
    val LOGGER = TimeoutLogger()
}

class TimeoutLogger {
    fun isEnabled() = android.util.Log.isLoggable("HttpTimeout", android.util.Log.DEBUG)
    fun log(message: String) {
        android.util.Log.d("HttpTimeout", message)
    }
}

object CoroutineHelpers {
    fun cancelWith(job: Job, cause: CancellationException) = job.cancel(cause)
    fun appendUrl(url: RequestUrl, builder: StringBuilder) {
        builder.append(url.toString())
    }
}

/** Ends a collection early; owner is the collector that threw it. */
class FlowAbortedException(val owner: Any) : CancellationException("Flow was aborted, no more elements needed")

/** Hands each value to the predicate with the downstream collector; a false stops the flow. */
class AbortingCollector(val predicate: Function3<*, *, *, *>, val downstream: FlowCollector<*>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val step = predicate as suspend (FlowCollector<*>, Any?) -> Boolean
        if (!step(downstream, value)) throw FlowAbortedException(this)
    }
}

/** An ext volume as the file tasks see it. */
abstract class ExtFileSystem {
    abstract val mounted: Boolean
    abstract fun isDirectory(path: String): Boolean

    companion object {
        fun openPath(fs: ExtFileSystem, path: String) = Ext.openFile(path)
    }
}

class WorkerLoopState(val worker: Any?) {
    var currentJob: Job? = null
}

object TaskWorker {
    fun start(worker: Any?): Job = kotlinx.coroutines.GlobalScope.launch {
        @Suppress("UNCHECKED_CAST")
        (worker as suspend () -> Unit)()
    }
}

object FileHelpers {
    fun deleteRecursive(file: java.io.File) = file.deleteRecursively()
}

class PendingState(var step: Int)

/** A partition's place on its drive, in blocks. */
class PartitionEntry(private val startBlock: Long, private val blockCount: Long) {
    fun start() = startBlock
    fun length() = blockCount
}

/** The partitions an MBR lists. */
class PartitionTable(private val entries: List<PartitionEntry>) {
    fun getEntries() = entries

    companion object {
        fun read(device: BlockDevice2): PartitionTable? {
            val sector = ByteArray(512)
            if (device.read(512, 0L, sector) != 512 || sector[510] != 0x55.toByte() || sector[511] != 0xAA.toByte()) return null
            val buffer = java.nio.ByteBuffer.wrap(sector).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            val entries = (0 until 4).map { 446 + it * 16 }.filter { sector[it + 4] != 0.toByte() }
                .map { PartitionEntry(buffer.getInt(it + 8).toLong() and 0xffffffffL, buffer.getInt(it + 12).toLong() and 0xffffffffL) }
            return PartitionTable(entries)
        }
    }
}

typealias DeviceOutputStream = PartitionOutputStream

object IoHelpers {
    fun openAsset(context: android.content.Context, name: String): InputStream = context.assets.open(name)
}

object DeviceRefresher {
    /** A drive whose content changed: nothing keeps a view of it yet. */
    fun refresh(device: BlockDevice2) {
    }
}

/** Pumps a source into a channel. */
class ChannelPump(val reader: SourceReader, val buffer: SourceBuffer, val channel: OutputChannel, val chunk: Long) {
    suspend fun run(flush: Boolean) {
        val bytes = ByteArray(chunk.toInt())
        while (true) {
            val n = reader.read(buffer, bytes)
            if (n < 0) break
            channel.write(bytes, 0, n)
        }
    }
}

interface SourceBuffer

interface SourceReader {
    fun read(buffer: SourceBuffer, into: ByteArray): Int
}

interface UiRequest

interface UiStateHolder

/** An ISO image file. */
interface IsoImage : Closeable {
    fun length(): Long
}

class BlockRange(val first: Long, val last: Long)

/** Emits the items in order. */
class IterableFlow(val items: Iterable<*>, kind: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        for (item in items) collector.emit(item)
    }
}

/** The UDF file identifiers in one range of blocks of the image. */
class RangeScanStep(val reader: UdfReader, val iso: IsoImage, val lastBlock: Long, continuation: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(range: Any?): Any? = throw UnsupportedOperationException("UDF scan of $range")
}

/** Adds what each step found to the reader's list. */
class EntryCollector(val reader: UdfReader, kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (reader.fileIdMap as ArrayList<Any?>).addAll(value as Collection<Any?>)
    }
}

/** The MREC view, as the native-ad step hides it. */
val AdsManager.mrecRef get() = mrecViewRef

/** Waits until the ads are initialised, when asked to. */
suspend fun AdsManager.awaitReady(wait: Boolean) {
    while (wait && !isInitialized) kotlinx.coroutines.delay(100)
}

/** Adds the state bits (256: native ad shown, 512: it failed while hidden). */
fun AdsManager.updateState(bits: Int) {
    android.os.Handler(android.os.Looper.getMainLooper()).post { loadStateLiveData.value = (loadStateLiveData.value ?: 0) or bits }
}
