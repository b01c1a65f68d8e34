package unnamed

import java.util.concurrent.TimeUnit

enum class RootStatus { NOT_ROOTED, ROOTED_GRANTED, ROOTED_DENIED }

/** Root access through su: absent, granted, or present and refused. */
object RootUtils {
    @JvmStatic
    fun checkRootStatus(): RootStatus {
        val process = try {
            ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start()
        } catch (e: Exception) {
            return RootStatus.NOT_ROOTED
        }
        val output = process.inputStream.bufferedReader().readText()
        if (!process.waitFor(30, TimeUnit.SECONDS)) process.destroy()
        return if (output.contains("uid=0")) RootStatus.ROOTED_GRANTED else RootStatus.ROOTED_DENIED
    }
}

/** The root shell's checks. */
object RootShell {
    @JvmStatic
    fun isRootAvailable(): Boolean = RootUtils.checkRootStatus() == RootStatus.ROOTED_GRANTED
}
