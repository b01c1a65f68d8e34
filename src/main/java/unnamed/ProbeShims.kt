/*
 * Small interfaces and classes for the roles StorageProbe plays: handle lookup, plugin keys and
 * features, a pipeline that records interceptors, two flows and HTTP response types. A
 * ConnectionInputStream reads the response body and disconnects on close.
 */
package unnamed

import java.io.FilterInputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow


// The other roles that StorageProbe plays besides the SD card scan, in their plainest forms.

interface HandleLookup {
    fun findHandle(s: String): ResolvedHandle
}

interface ResolvedHandle

object DefaultHandle : ResolvedHandle {
    val instance get() = this
}

class PluginKey<T>(val name: String)

class PluginFeature {
    companion object {
        /**
         * A single shared key named "PluginFeature" serves every PluginFeature.
         */
        val key = PluginKey<PluginFeature>("PluginFeature")
    }
}

interface PluginProvider {
    fun getKey(): PluginKey<PluginFeature>
    fun attachTo(o: Any, jr: PipelineContext)
}

/** A pipeline's interceptors, each under its phase. */
class Pipeline {
    /**
     * Pairs are kept in call order with duplicates; nothing here removes them.
     */
    val interceptors = ArrayList<Pair<String, Any>>()
    fun intercept(phase: String, interceptor: Any) {
        interceptors.add(phase to interceptor)
    }
}

class PipelineContext(val pipeline: Pipeline)

object Phases {
    const val before = "before"
}

class InstallInterceptor(val feature: PluginFeature, val context: PipelineContext, continuation: Any?, val kind: Int)

interface Configurable {
    fun withInstance(function: (StorageProbe) -> StorageProbe): Any
}

interface Component

interface SharingStrategy {
    fun toFlow(flow: StateFlow<*>): Flow<*>
}

enum class CollectorStartEvent { START, STOP }

/** Emits one value. */
class SingleValueFlow(val value: Any?, kind: Int) : Flow<Any?> {
    /**
     * Each collection emits the same value once.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = collector.emit(value)
}

/** A flow whose collection runs the block with the collector. */
class FlowWrapper(val block: suspend (FlowCollector<Any?>) -> Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Whatever the block returns is dropped.
        block(collector)
    }
}

class RequestException(message: String? = null) : Exception(message)

class HeaderPair(val name: String, val value: String)

class HttpResult(val statusCode: Int, val headers: List<HeaderPair>, val contentLength: Int, val content: java.io.InputStream?)

/** The response body; closing it lets the connection go. */
class ConnectionInputStream(val connection: HttpURLConnection) : FilterInputStream(
    try { connection.inputStream } catch (e: java.io.IOException) { connection.errorStream }
) {
    override fun close() {
        // The stream is closed before disconnect, so the connection is released last.
        super.close()
        connection.disconnect()
    }
}
