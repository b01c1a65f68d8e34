package unnamed

import java.util.Locale

/** What a raw write reports its bytes to. */
typealias Progress = WriteProgressReporter

/** Reports a raw write of total bytes: the share written and the speed, at most every 500 ms. */
class WriteProgressReporter(private val total: Long, private val callback: ProgressListener) {
    private var lastTime = 0L
    private var lastBytes = 0L

    fun start(size: Long) {
        lastTime = System.currentTimeMillis()
        lastBytes = 0L
    }

    fun update(written: Long) {
        DiskBootSetup.offset = written
        val now = System.currentTimeMillis()
        val elapsed = now - lastTime
        if (elapsed < 500) return
        callback(mapOf("title" to DialogHelper.getString(StringResources.writing),
            "totalProgress" to String.format(Locale.US, "%.2f", written * 100f / maxOf(total, 1L)),
            "speed" to (written - lastBytes) * 1000L / elapsed))
        lastTime = now
        lastBytes = written
    }

    /** The caller reports the end (100 %) itself. */
    fun finish() = Unit
}
