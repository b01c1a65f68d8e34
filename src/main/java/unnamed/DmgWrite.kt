package unnamed

import kotlin.jvm.internal.Ref
import java.io.IOException
import java.io.OutputStream

/** What a running task reports to the progress panel: title, totalProgress, speed and the like. */
typealias ProgressListener = (Map<String, Any?>) -> Unit

/** The progress callback of a conversion. */
typealias ConversionOptions = ProgressListener

/** The app's busy and paused state under the name the conversion reads it by. */
typealias AppStatus = AppContext

object MapBuilder {
    @JvmStatic fun mapOf(pairs: Array<Pair<String, Any>?>): Map<String, Any?> = pairs.filterNotNull().toMap()
}

/** The converted image as a stream onto the drive, from its first byte on. */
class ConversionHandle(private val device: BlockDevice2) : OutputStream() {
    /** Bytes written before this stream began, and by it. */
    @Volatile var baseBytes = 0L
    @Volatile var writtenBytes = 0L

    override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

    override fun write(b: ByteArray, off: Int, len: Int) {
        val position = baseBytes + writtenBytes
        if (device.write(position, b, off, len) != len) throw IOException("Write failed at $position")
        writtenBytes += len
    }
}

/**
 * Converts the DMG onto the drive through handle, reporting to options; the outcome (ConversionDone
 * or ConversionError) is left in conversionError, and isoCompleted is cleared when the worker ends.
 */
suspend fun runIsoLoadingTask(
    input: UriRandomAccessFile, handle: ConversionHandle, conversionError: Ref.ObjectRef<Any?>,
    isoCompleted: Ref.BooleanRef, options: ConversionOptions
) {
    try {
        DmgToImgFlow(input, handle).convert().collect(ProgressFlowCollector(isoCompleted, handle, options, conversionError, 2))
    } catch (e: Exception) {
        if (e !is AbortException) conversionError.element = ConversionError(ErrorCode.UNKNOWN, e)
    } finally {
        isoCompleted.element = false
    }
}
