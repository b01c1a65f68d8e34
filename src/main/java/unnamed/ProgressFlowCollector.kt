/*
 * Handles each conversion event. It aborts when DiskBootSetup.cancelRequested is set and waits
 * while the application reports busy. It then throttles ProgressEvents into a log line and a
 * progress map for the callback. ConversionDone and ConversionError events are stored in lastEvent
 * and clear the running flag; any other event is logged as unmatched and ignored.
 * DiskBootSetup.cachedBytes holds the last report time and DiskBootSetup.sectorCount holds the
 * byte total at that report, and both persist across events.
 */
package unnamed

import com.google.common.collect.Comparators
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import java.util.Arrays
import java.util.Locale

/**
 * Consumes a conversion's events: state is the running flag, source the ConversionHandle, sink the
 * progress callback and lastEvent where the outcome is left. The flow-library roles (modes 0 and 1)
 * that were merged into this class are not kept.
 */
class ProgressFlowCollector(
    val state: Any,
    val source: Any,
    val sink: Any,
    val lastEvent: Any,
    val mode: Int
) : FlowCollector<Any?> {

    /**
     * Every mode takes the same branch, so each emitted value must be a ConversionEvent or the
     * cast fails.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            else -> handleEvent(value as ConversionEvent)
        }
    }

    suspend fun handleEvent(event: ConversionEvent) {
        // Cancellation is checked once per event, before the busy wait, so a cancel raised during
        // the wait is seen only on the next event.
        if (DiskBootSetup.cancelRequested) {
            (state as Ref.BooleanRef).element = false
            throw AbortException(0)
        }
        // Wait until the application is no longer busy
        while (AppStatus.current().isBusy) {
            delay(100.milliseconds)
        }
        if (event is ProgressEvent) {
            val currentTime = System.currentTimeMillis()
            val elapsed = currentTime - DiskBootSetup.cachedBytes
            // Report progress at most every 500 ms
            if (elapsed >= 500) {
                val handle = source as ConversionHandle
                val total = handle.writtenBytes + handle.baseBytes
                val delta = total - DiskBootSetup.sectorCount
                var speed = 0L
                if (elapsed > 0L) {
                    // Bytes written since the last report, divided by the elapsed time, give bytes
                    // per second. For example, 5,000,000 bytes over 500 ms gives 5,000,000 × 1000
                    // / 500 = 10,000,000 B/s.
                    speed = delta * 1000L / elapsed
                }
                // Both markers move only when a report is made, so throttled events leave the
                // baseline for the next speed calculation unchanged.
                DiskBootSetup.sectorCount = total
                DiskBootSetup.cachedBytes = currentTime
                val pairs = arrayOfNulls<Pair<String, Any>>(3)
                val values = arrayOfNulls<Any>(1)
                val percent = event.fraction * 100.0
                val line = MessageBuilderTwo.appendAndBuild(
                    speed,
                    " B/s",
                    StringBuilder("Progress: ").append(percent).append("%, Speed: ")
                )
                println(line)
                val callback = sink as ConversionOptions
                val title = DialogHelper.getString(StringResources.writing)
                val titlePair = Pair("title", title)
                val locale = Locale.US
                // The value is capped at 99.99, so a fraction of 0.5 is shown as "50.00" and a
                // fraction of 1.0 as "99.99".
                val clamped = Comparators.min(percent, 99.99)
                values[0] = clamped
                pairs[0] = titlePair
                val formatted = String.format(locale, "%.2f", *Arrays.copyOf(values, 1))
                pairs[1] = Pair("totalProgress", formatted)
                pairs[2] = Pair("speed", speed)
                // The callback receives the keys title, totalProgress (a string with two decimals)
                // and speed (a Long in B/s).
                callback.invoke(MapBuilder.mapOf(pairs))
            }
        } else if (event is ConversionDone) {
            println("Conversion completed successfully")
            (lastEvent as Ref.ObjectRef<Any?>).element = event
            (state as Ref.BooleanRef).element = false
        } else {
            if (event !is ConversionError) {
                Logger.unmatchedBranch()
                return
            }
            val code = event.code
            val message = event.exception.message
            val line = "Error: $code, $message"
            println(line)
            (lastEvent as Ref.ObjectRef<Any?>).element = event
            (state as Ref.BooleanRef).element = false
        }
    }
}
