/*
 * Finds removable SD-style block devices through root shell commands, reads their size and block
 * size, and also carries formatting, a file-system check and HttpURLConnection request helpers.
 * Discovery starts at findStorageDevice, which tries findSingleSdCard (built on
 * findBlockDevicePath and the card's SCR register) and falls back to listStorageDevices, which
 * scans mmcblk entries. Both routes end in readDeviceInfo, which combines readDeviceSize and
 * readBlockSize. Results travel as ShellSuccess or SdCardInfo values typed Any?, so callers branch
 * with is-checks rather than exceptions. Formatting first writes through transferBlocks and then
 * hands off to the file-system type on the worker dispatcher.
 */
package unnamed

import com.torbera.commons.MyApplication
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The mode value selects behaviour only in toString and toFlow: 26 and 27 get their own labels,
 * and 26 alone gets the single-value flow.
 */
class StorageProbe(val mode: Int) : HandleLookup, PluginProvider, Configurable, Component, SharingStrategy {
    override fun getKey(): PluginKey<PluginFeature> { return PluginFeature.key }
    override fun attachTo(o: Any, jr: PipelineContext) {
        // The cast throws ClassCastException for anything that is not a PluginFeature, so the
        // interceptor is registered in the before phase only for that type.
        o as PluginFeature; jr.pipeline.intercept(Phases.before, InstallInterceptor(o, jr, null, 1))
    }
    /**
     * Every lookup string resolves to the same shared DefaultHandle instance.
     */
    override fun findHandle(s: String): ResolvedHandle = DefaultHandle.instance
    /**
     * The callback is run once on a fresh StorageProbe(6), its return value is discarded, and a
     * new PluginFeature is returned instead.
     */
    override fun withInstance(function: (StorageProbe) -> StorageProbe): Any { function(StorageProbe(6)); return PluginFeature() }
    override fun toString(): String { return when (mode) { 26 -> "SharingStarted.Eagerly"; 27 -> "SharingStarted.Lazily"; else -> super.toString() } }
    override fun toFlow(flow: StateFlow<*>): Flow<*> {
        return when (mode) {
            26 -> SingleValueFlow(CollectorStartEvent.START, 1)
            else -> FlowWrapper(CoroutineTaskContinuation(flow, null, 22))
        }
    }
    /**
     * A single-card result is kept only when it holds exactly one entry; any other ShellSuccess or
     * SdCardInfo from findSingleSdCard falls back to the full scan.
     */
    suspend fun findStorageDevice(): Any? {
        val r = findSingleSdCard()
        // findSingleSdCard can return a ShellSuccess with an empty list when readDeviceInfo fails,
        // which also leads to the scan.
        if (r is ShellSuccess && (r.value as List<*>).size == 1) return r
        if (r is SdCardInfo || r is ShellSuccess) return listStorageDevices()
        throw NoWhenBranchMatchedException()
    }

     /**
      * Scans the mmcblk entries under the sys path and keeps those that report removable = 1 or
      * whose device type contains "sd". A kept entry needs a device node at dev/block/<name>. For
      * example, an entry ending in mmcblk1 whose removable file reads 1 becomes
      * "<dev>/block/mmcblk1" if the node test echoes 1. Devices whose info cannot be read are
      * dropped silently, so the result can be an empty success.
      */
     suspend fun listStorageDevices(): Any? {
        if (!RootUtils.instance.isCommandAvailable("ls")) return SdCardInfo("ls command is not supported")
        if (!RootUtils.instance.isCommandAvailable("basename")) return SdCardInfo("basename command is not supported")
        if (!RootUtils.instance.isCommandAvailable("cat")) return SdCardInfo("cat command is not supported")

        val listResult = RootUtils.instance.runCommand("ls -d ${SdCardPaths.sys}/block/mmcblk*", 0L)
        if (!listResult.success || listResult.output.isEmpty()) return SdCardInfo("No mmcblk devices found")

        val devices = listResult.output.trim().lines()
        val sdDevices = mutableListOf<String>()

        for (s in devices) {
            // 使用basename获取设备名称
            val basenameResult = RootUtils.instance.runCommand("basename \"$s\"", 0L)
            if (!basenameResult.success || basenameResult.output.isEmpty()) continue
            val deviceName = basenameResult.output.trim()

            // 检查是否为可移动设备
            val isRemovableResult = RootUtils.instance.runCommand("[ -f \"$s/removable\" ] && cat \"$s/removable\" || echo 0", 0L)
            // A missing removable file echoes 0, and non-numeric output also maps to 0, so such
            // entries count as fixed unless their type looks SD-like.
            val removable = isRemovableResult.output.trim().toIntOrNull() ?: 0

            // 检查设备类型
            val typeResult = RootUtils.instance.runCommand("[ -f \"$s/device/type\" ] && cat \"$s/device/type\" || echo 0", 0L)

            val isSdLike = typeResult.output.trim().contains("sd", ignoreCase = true)

            if (removable != 1 && !isSdLike) continue

            val devPath = "${SdCardPaths.dev}/block/$deviceName"
            val devExists = RootUtils.instance.runCommand("[ ${SdCardPaths.nodeTest} \"$devPath\" ] && echo 1 || echo 0", 0L)
            if (devExists.output.trim() == "1") {
                sdDevices.add(devPath)
            }
        }

        if (sdDevices.isEmpty()) return SdCardInfo("No external storage devices found")
        sdDevices.joinToString()

        // 去重并排序设备列表
        val uniqueDevices = sdDevices.sorted().distinct()
        val deviceInfos = mutableListOf<Any?>()
        for (devicePath in uniqueDevices) {
            val deviceInfo = readDeviceInfo(devicePath)
            if (deviceInfo is ShellSuccess) {
                deviceInfos.add(deviceInfo.value)
            }
        }
        return ShellSuccess(deviceInfos)
    }

    /**
     * Accepts only exactly one path from findBlockDevicePath. A failure message from it is wrapped
     * with a prefix, and each path is turned into device info, with failed reads dropped.
     */
    suspend fun findSingleSdCard(): Any? {
        val r = findBlockDevicePath()
        if (r is ShellSuccess && (r.value as List<*>).size != 1) {
            return SdCardInfo("Found ${(r.value as List<*>).size} SD cards, expected 1")
        }
        if (r is SdCardInfo) {
            return SdCardInfo("Failed to find SD card: ${r.message}")
        }
        r as ShellSuccess
        return (r.value as List<String>).mapNotNull { (readDeviceInfo(it) as? ShellSuccess)?.value }.run(::ShellSuccess)
    }

    /**
     * Walks from the card's SCR register to its block node: find locates the scr file, its parent
     * directory's block/ entry gives the device name, find under the dev path resolves that name
     * with readlink -f, and a node test confirms that the resolved path exists. Anything other
     * than exactly one scr line is treated as no card.
     */
    suspend fun findBlockDevicePath(): Any? {
        if (!RootUtils.instance.isCommandAvailable("find")) return SdCardInfo("find command is not supported")

        val scrResult = RootUtils.instance.runCommand("find ${SdCardPaths.sys} -name scr", 0L)
        if (!scrResult.success || scrResult.output.isEmpty() ||
            scrResult.output.lines().size != 1) return SdCardInfo("No SD card SCR registers found")

        val scrPath = scrResult.output.trim()
        // For example, ".../mmc0:0001/scr" becomes ".../mmc0:0001". If "/scr" is absent, the whole
        // path is kept.
        val devicePath = scrPath.substringBeforeLast("/scr", scrPath)

        if (!RootUtils.instance.isCommandAvailable("ls")) return SdCardInfo("ls command is not supported")

        // 获取设备名称
        val blockResult = RootUtils.instance.runCommand("ls -d $devicePath/block/*", 0L)
        if (!blockResult.success || blockResult.output.isEmpty()) return SdCardInfo("Failed to get block device name")
        val deviceName = blockResult.output.trim().substringAfterLast("/")

        if (!RootUtils.instance.isCommandAvailable("readlink")) return SdCardInfo("readlink command is not supported")

        val findResult = RootUtils.instance.runCommand("find ${SdCardPaths.dev} -name $deviceName -exec readlink -f {} \\;", 0L)
        if (!findResult.success || findResult.output.isEmpty()) return SdCardInfo("Failed to get device path")

        // Only the first resolved path is used when several nodes share the name.
        val path = findResult.output.trim().lines().first()
        // 确保设备路径存在
        val devPathResult = RootUtils.instance.runCommand("[ ${SdCardPaths.nodeTest} \"$path\" ] && echo \"$path\" || echo \"\"", 0L)
        if (!devPathResult.success || devPathResult.output.isEmpty()) return SdCardInfo("Block device not found: $path")

        return ShellSuccess(listOf(devPathResult.output.trim()))
    }

    // Touches the first and the last 16384 blocks, then runs the job on the worker dispatcher
    suspend fun benchmarkWrite(
        s: MyApplication, pc1: BlockDevice2, mn: FileSystemType,
        y: Int, v: String,
        b: Boolean, x: Boolean? = false, z1: Boolean = false,
        h: BootImageInfo? = null,
    ): Any? {
        // 16384 blocks at a 512-byte block size is 8 MiB at each end of the device.
        val S = 16384
        transferBlocks(pc1, 0L, S)
        // The start offset is a byte offset: (blockCount − 16384) × blockSize, which is the last
        // 16384 blocks.
        transferBlocks(pc1, (pc1.blockCount() - S) * pc1.blockSize(), S)
        return withContext(DispatcherHolder.instance) {
            mn.format(s, pc1, y, v, b, x, h, z1)
        }
    }

    /**
     * Builds a DeviceConfig whose partitionSize is blocks × block size in bytes. The name from
     * device/name replaces the path's last segment when cat succeeds. The partition type becomes
     * "SD" only if the resolved device link mentions mmc. Exceptions thrown here come back as
     * SdCardInfo, but cancellation is also caught.
     */
    suspend fun readDeviceInfo(s: String): Any? {
        var d = s.substringAfterLast("/"); val sp = "${SdCardPaths.sys}/block/$d"
        var sz = 0L; var bs = 0; var pt = "Unknown"
        return try {
            sz = readDeviceSize(s, sp)
            bs = readBlockSize(s, sp)
            if (RootUtils.instance.isCommandAvailable("cat")) {
                val nameResult = RootUtils.instance.runCommand("cat $sp/device/name", 0L)
                d = if (nameResult.success) nameResult.output.trim() else d
            }
            if (RootUtils.instance.isCommandAvailable("readlink")) {
                val linkResult = RootUtils.instance.runCommand("readlink -f $sp/device", 0L)
                if (linkResult.success && linkResult.output.contains("mmc", ignoreCase = true)) pt = "SD"
            }
            ShellSuccess(DeviceConfig(partitionSize = sz * bs, blockSize = bs, devicePath = s, deviceName = d, partitionType = pt))
        } catch (e: Exception) { SdCardInfo("Failed to get device info: ${e.message}", e) }
    }

    /**
     * Returns the size in blocks of readBlockSize, not in bytes. The sysfs size file and blockdev
     * --getsz both count 512-byte sectors, which are converted. For example, 62333952 sectors at a
     * 4096-byte block size gives 62333952 × 512 / 4096 = 7791744 blocks, and readDeviceInfo turns
     * that back into 31914983424 bytes. The final fallback divides --getsize64 bytes by the block
     * size, and 0 means no source worked.
     */
    suspend fun readDeviceSize(s: String, p: String): Long {
        if (RootUtils.instance.isCommandAvailable("cat")) {
            val c = RootUtils.instance.runCommand("cat $p/size", 0L)
            if (c.success) c.output.trim().toLongOrNull()
                ?.takeIf { it > 0 }?.let { return it * 512 / readBlockSize(s, p) }
        }
        if (RootUtils.instance.isCommandAvailable("blockdev")) {
            val c = RootUtils.instance.runCommand("blockdev --getsz $s", 0L)
            if (c.success) c.output.trim().toLongOrNull()
                ?.takeIf { it > 0 }?.let { return it * 512 / readBlockSize(s, p) }
        }
        if (!RootUtils.instance.isCommandAvailable("blockdev")) return 0L
        val c = RootUtils.instance.runCommand("blockdev --getsize64 $s", 0L)
        if (!c.success) return 0L
        val sz = c.output.trim().toLongOrNull() ?: 0L
        val bs = readBlockSize(s, p)
        return if (sz > 0L && bs > 0) sz / bs else 0L
    }

    /**
     * Tries physical_block_size, then blockdev --getss, then logical_block_size. Zero, negative or
     * unparsable values fall through to the next source, and 512 is used when none of them works.
     */
    suspend fun readBlockSize(s: String, p: String): Int {
        if (RootUtils.instance.isCommandAvailable("cat")) {
            val c = RootUtils.instance.runCommand("cat $p/queue/physical_block_size", 0L)
            if (c.success) c.output.trim().toIntOrNull()
                ?.takeIf { it > 0 }?.let { return it }
        }
        if (RootUtils.instance.isCommandAvailable("blockdev")) {
            val c = RootUtils.instance.runCommand("blockdev --getss $s", 0L)
            if (c.success) c.output.trim().toIntOrNull()
                ?.takeIf { it > 0 }?.let { return it }
        }
        if (RootUtils.instance.isCommandAvailable("cat")) {
            val c = RootUtils.instance.runCommand("cat $p/queue/logical_block_size", 0L)
            if (c.success) c.output.trim().toIntOrNull()
                ?.takeIf { it > 0 }?.let { return it }
        }
        return 512
    }

    /**
     * Waits up to 240 seconds (four minutes) for the file system to open. Only a timeout yields
     * null; other failures propagate.
     */
    suspend fun awaitResult(pc1: BlockDevice2): ActiveTaskRegistry? =
        try {
            withTimeout(240000.milliseconds) { pc1.openFileSystem() }
        } catch (e: TimeoutCancellationException) { null }

    @Throws(IOException::class, RequestException::class)
    fun executeRequest(zs: HttpRequest, map: Map<String, String>): HttpResult {
        // Caller-supplied headers go in first, so on a duplicate key the request's own header
        // wins.
        val u = zs.url; val rh = HashMap<String, String>(); rh.putAll(map); rh.putAll(zs.headers)
        val url = URL(u); val c = url.openConnection() as HttpURLConnection
        // Redirect handling follows the JVM-wide HttpURLConnection default instead of a
        // per-request setting.
        c.instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
        val timeoutMs = zs.timeoutMs
        c.connectTimeout = timeoutMs; c.readTimeout = timeoutMs
        // Set when the response body stream takes over the connection
        var keepOpen = false
        c.useCaches = false; c.doInput = true
        "https" == url.protocol
        try {
            for (k in rh.keys) c.setRequestProperty(k, rh[k])
            applyMethod(c, zs)
            val rc = c.responseCode
            if (rc == -1) throw IOException("Could not retrieve response code from HttpUrlConnection.")
            // A body stream is returned only when one can exist: not for HEAD (method 4), not for
            // 1xx informational codes, and not for 204 or 304. Other responses get a length of −1
            // and no stream.
            if (zs.method != 4 && (100 > rc || rc >= 200) && rc != 204 && rc != 304) {
                // Setting keepOpen before returning stops the finally block from disconnecting
                // while ConnectionInputStream still reads from the connection.
                keepOpen = true
                return HttpResult(rc, toHeaderList(c.headerFields), c.contentLength, ConnectionInputStream(c))
            }
            return HttpResult(rc, toHeaderList(c.headerFields), -1, null)
        } finally {
            if (!keepOpen) c.disconnect()
        }
    }

    companion object {
        /** Formats the drive (benchmarkWrite's work under the name the NTFS step calls). */
        suspend fun formatDevice(s: MyApplication, pc1: BlockDevice2, mn: FileSystemType, y: Int, v: String, b: Boolean, x: Boolean?) =
            StorageProbe(0).benchmarkWrite(s, pc1, mn, y, v, b, x)

        /** Formats the drive with benchmarkWrite's defaults for the rest. */
        suspend fun invokeWithDefaults(s: MyApplication, pc1: BlockDevice2, mn: FileSystemType, y: Int, v: String, b: Boolean) =
            StorageProbe(0).benchmarkWrite(s, pc1, mn, y, v, b) as OperationResult

        /**
         * Any code with no matching ResultCode entry maps to OTHER.
         */
        fun fromCode(i: Int) = ResultCode.entries.firstOrNull { it.code == i } ?: ResultCode.OTHER
        fun toHeaderList(map: Map<String, List<String>>): ArrayList<HeaderPair> {
            val l = ArrayList<HeaderPair>(map.size)
            // HttpURLConnection reports the status line under a null key, and that entry is
            // skipped. Multi-valued headers become one pair per value.
            for ((k, v) in map) { if (k == null) continue; for (vv in v) l.add(HeaderPair(k, vv)) }
            return l
        }
        @Throws(IOException::class, RequestException::class)
        fun applyMethod(c: HttpURLConnection, zs: HttpRequest) {
            // POST, PUT and PATCH write a body only when body is non-null. Method −1 uses postBody
            // and sets POST only when that is present; otherwise the connection's default method
            // stays. Codes outside −1..7 throw IllegalStateException.
            when (zs.method) {
                0 -> c.requestMethod = "GET"; 1 -> { c.requestMethod = "POST"; zs.body?.let { b -> writeBody(c, zs, b) } }
                2 -> { c.requestMethod = "PUT"; zs.body?.let { b -> writeBody(c, zs, b) } }; -1 -> zs.postBody?.let { b -> c.requestMethod = "POST"; writeBody(c, zs, b) }
                3 -> c.requestMethod = "DELETE"; 4 -> c.requestMethod = "HEAD"; 5 -> c.requestMethod = "OPTIONS"; 6 -> c.requestMethod = "TRACE"
                7 -> { c.requestMethod = "PATCH"; zs.body?.let { b -> writeBody(c, zs, b) } }
                else -> throw IllegalStateException("Unknown method type.")
            }
        }
        @Throws(IOException::class)
        fun writeBody(connection: HttpURLConnection, zs: HttpRequest, bs: ByteArray) {
            // A Content-Type set earlier from the headers is kept, and bodyContentType is only a
            // default. doOutput must be set before outputStream is requested.
            connection.doOutput = true; if ("Content-Type" !in connection.requestProperties) connection.setRequestProperty("Content-Type", zs.bodyContentType)
            val stream = DataOutputStream(connection.outputStream); stream.write(bs); stream.close()
        }
        /**
         * Round-trips a 17-byte text file named with the current millisecond time in the root:
         * create, write, close, reopen, read back, compare and delete. Any status failure, short
         * write or read, or mismatch returns false. Cancellation is rethrown so the caller's
         * coroutine can still stop; every other Throwable becomes false.
         */
        suspend fun runFormatTest(s: ActiveTaskRegistry): Boolean {
            return try {
                val tn = "format_test_${System.currentTimeMillis()}"; val td = "This Is Test File".toByteArray(Charsets.UTF_8)
                s.createFile("/$tn", td.size.toLong()).let { if (it.status != ResultStatus.SUCCESS) { it.report(); return false } }
                val op = s.openFile("/$tn"); if (op.status != ResultStatus.SUCCESS || op.value == null) { op.report(); return false }
                val h = op.value as FileHandle
                val written = h.pwrite(0L, td)
                if (written != td.size) { h.close(); s.delete("/$tn"); return false }; h.close()
                // The handle is closed after the write and must reopen successfully before it is
                // read back.
                h.open() || return false
                val rb = ByteArray(td.size); val bR = h.pread(0L, rb)
                if (bR != td.size) { h.close(); s.delete("/$tn"); return false }; h.close(); if (!Arrays.equals(rb, td)) return false
                val cp = s.delete("/$tn"); if (cp.status != ResultStatus.SUCCESS) { cp.report(); return false }; true
            } catch (e: CancellationException) { throw e
            } catch (e: Throwable) { e.message; false }
        }
        // Processes the blocks in chunks of at most 1 MiB; returns the byte total or the first negative result
        suspend fun transferBlocks(pc1: BlockDevice2, so: Long, bc: Int): Int {
            return try {
                // The per-chunk block count na is 1 MiB divided by the block size; at 512 bytes it
                // is 2048 blocks. With bc = 16384, the 1 MiB buffer is written 8 times, and the
                // offset advances by 1048576 bytes each time.
                var o = so; var b = bc; val pbs = pc1.blockSize(); val na = 1024*1024 / pbs
                // The buffer is sized for a full chunk or the whole request, whichever is smaller,
                // so a final partial chunk still fits.
                val bb = ByteArray(minOf(1024*1024, b * pbs)); var t = 0
                while (b > 0) { val c = minOf(na, b); val bs = c * pbs
                    // A negative write result stops the loop and is returned as-is; any exception
                    // becomes −1.
                    val r = pc1.write(bs, o, bb); if (r < 0) return r
                    o += bs.toLong(); t += r; b -= c }; t
            } catch (e: Exception) { -1 }
        }
        /**
         * The flag is hard-coded false.
         */
        fun isEnabled(): Boolean = false
    }
}
