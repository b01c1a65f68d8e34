/*
 * Wraps a native WIM library, loaded from "wimutils", behind one singleton of static entry points.
 * Each operation calls ensureInitialized, passes the Long inside a WimHandle and an OR-combined
 * flag word to a synchronized external function, and turns a nonzero return into a WimLibException
 * carrying the mapped error code. The vararg overloads fold enum flags into that Int. The
 * ActiveTaskRegistry and UriRandomAccessFile overloads first prefix paths with "fs:/" or
 * "interface:/", collapse slash runs and set shared WimLibIO state. globalCleanup releases native
 * state first, then closes and clears the WimLibIO registries.
 */
package com.torbera.filesystems.windows

import java.nio.charset.Charset

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import unnamed.ActiveTaskRegistry
import unnamed.ContextRegionFile
import unnamed.UriRandomAccessFile
import unnamed.WimHandle
import unnamed.WimLibAddFlag
import unnamed.WimLibCompressionType
import unnamed.WimLibErrorCode
import unnamed.WimLibExportFlag
import unnamed.WimLibExtractFlag
import unnamed.WimLibInitFlag
import unnamed.WimLibOpenFlag
import unnamed.WimLibWriteFlag

@Suppress("KotlinJniMissingFunction")
object WimLib {
    /**
     * Set only after nativeGlobalInit returns 0 and reset by globalCleanup; globalInit and
     * ensureInitialized read it so native initialization is not repeated.
     */
    private var initialized = false

    // region Inner → Outer WIM Overloads
    @JvmStatic
    fun globalInit(vararg flags: WimLibInitFlag) {
        // Folds each flag's value with bitwise OR, so flags valued 1 and 4 give 5 and an empty
        // vararg gives 0.
        var initFlags = 0
        for (flag in flags) {
            initFlags = initFlags or flag.value
        }
        globalInit(initFlags)
    }

    @JvmStatic
    fun openWim(wimFile: String, vararg flags: WimLibOpenFlag): WimHandle {
        var openFlags = 0
        for (flag in flags) {
            openFlags = openFlags or flag.value
        }
        return openWim(wimFile, openFlags)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun createNewWim(compressionType: WimLibCompressionType): WimHandle {
        // Only converts the enum to its Int value; the Int overload does initialization and error
        // mapping.
        return createNewWim(compressionType.value)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun write(wim: WimHandle, path: String, image: Int, numThreads: Int, vararg flags: WimLibWriteFlag) {
        // The Int overload takes the flags before numThreads, so the combined flags move ahead of
        // numThreads here.
        write(wim, path, image, WimLibWriteFlag.combine(*flags), numThreads)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun overwrite(wim: WimHandle, numThreads: Int, vararg flags: WimLibWriteFlag) {
        // Same reordering as write: the combined flags come before numThreads.
        overwrite(wim, WimLibWriteFlag.combine(*flags), numThreads)
    }

    @JvmStatic
    fun split(wim: WimHandle, swmName: String, partSize: Long, progressCallback: SplitProgressCallback?, vararg flags: WimLibWriteFlag) {
        split(wim, swmName, partSize, WimLibWriteFlag.combine(*flags), progressCallback)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun addTree(wim: WimHandle, image: Int, fsSourcePath: String, wimTargetPath: String, vararg flags: WimLibAddFlag) {
        var addFlags = 0
        for (flag in flags) {
            addFlags = addFlags or flag.value
        }
        addTree(wim, image, fsSourcePath, wimTargetPath, addFlags)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun extractPaths(wim: WimHandle, image: Int, target: String, paths: Array<String>, vararg flags: WimLibExtractFlag) {
        var extractFlags = 0
        for (flag in flags) {
            extractFlags = extractFlags or flag.value
        }
        extractPaths(wim, image, target, paths, extractFlags)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun updateImage(wim: WimHandle, image: Int, commands: List<WimLibUpdateCommand>, vararg flags: WimLibUpdateFlag) {
        // The flags are combined by WimLibUpdateFlag.combine, and the list is turned into an array
        // by the Int overload.
        updateImage(wim, image, commands, WimLibUpdateFlag.combine(*flags))
    }

    /**
     * Export an image to another WIM
     */
    @JvmStatic
    @Throws(WimLibException::class)
    fun exportImage(srcWim: WimHandle, srcImage: Int, destWim: WimHandle, destName: String?, destDescription: String?, vararg flags: WimLibExportFlag) {
        var exportFlags = 0
        for (flag in flags) {
            exportFlags = exportFlags or flag.value
        }
        exportImage(srcWim, srcImage, destWim, destName, destDescription, exportFlags)
    }
    // endregion

    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized
    }

    @JvmStatic
    fun ensureInitialized() {
        // Initializes with flags 0 on first use; every wrapper except closeWim reaches this before
        // its native call.
        if (!initialized) {
            globalInit(0)
        }
    }

    init {
        // Runs on first access to the object, so the native library is loaded before any external
        // function can be called; if loading fails, the object cannot be initialized.
        System.loadLibrary("wimutils")
    }

    // region Native Declarations
    @Synchronized
    private external fun nativeGlobalInit(initFlags: Int): Int

    @Synchronized
    private external fun nativeGlobalCleanup()

    @Synchronized
    private external fun nativeFreeWim(handle: Long)

    /**
     * As used by getXmlData, returns the XML byte count, or a negative error code.
     */
    @Synchronized
    private external fun nativeGetXmlDataSize(handle: Long): Int

    /**
     * Fills dest, which must already be sized by nativeGetXmlDataSize, and returns 0 on success.
     */
    @Synchronized
    private external fun nativeGetXmlData(handle: Long, dest: ByteArray): Int

    /**
     * progressCallback is passed through as is and may be null.
     */
    @Synchronized
    private external fun nativeSplit(
        handle: Long,
        swmName: String,
        partSize: Long,
        writeFlags: Int,
        progressCallback: SplitProgressCallback?
    ): Int

    @Synchronized
    private external fun nativeWrite(
        handle: Long,
        path: String,
        image: Int,
        writeFlags: Int,
        numThreads: Int
    ): Int

    @Synchronized
    private external fun nativeOverwrite(handle: Long, writeFlags: Int, numThreads: Int): Int

    @Synchronized
    private external fun nativeExtractPaths(
        handle: Long,
        image: Int,
        target: String,
        paths: Array<String>,
        extractFlags: Int
    ): Int

    @Synchronized
    private external fun nativeResolveImage(handle: Long, imageNameOrNum: String): Int

    /**
     * Returns an OpenWimResult; its handle is only used when errorCode is 0.
     */
    @Synchronized
    private external fun nativeOpenWim(wimFile: String, openFlags: Int): OpenWimResult

    @Synchronized
    private external fun nativeCreateNewWim(compressionType: Int): OpenWimResult

    @Synchronized
    private external fun nativeAddTree(
        handle: Long,
        image: Int,
        fsSourcePath: String,
        wimTargetPath: String,
        addFlags: Int
    ): Int

    /**
     * Takes an array, so updateImage copies the command list with toTypedArray first.
     */
    @Synchronized
    private external fun nativeUpdateImage(
        handle: Long,
        image: Int,
        commands: Array<WimLibUpdateCommand>,
        updateFlags: Int
    ): Int

    @Synchronized
    private external fun nativeExportImage(
        srcHandle: Long,
        srcImage: Int,
        destHandle: Long,
        destName: String?,
        destDescription: String?,
        exportFlags: Int
    ): Int

    @Synchronized
    private external fun nativeDeleteImage(handle: Long, image: Int): Int
    // endregion

    @JvmStatic
    fun globalInit(initFlags: Int) {
        // Returns at once when already initialized, so flags given on a later call are ignored
        // until globalCleanup resets the state.
        if (initialized) {
            return
        }
        val ret = nativeGlobalInit(initFlags)
        if (ret != 0) {
            // initialized stays false on failure, so the next call tries native initialization
            // again.
            val code = WimLibErrorCode.fromValue(ret)
            throw WimLibException(code, "Failed to initialize WimLib: " + code.name)
        }
        initialized = true
    }

    @JvmStatic
    fun globalCleanup() {
        // Clean up WimLib first
        if (initialized) {
            // Native cleanup runs only when initialized, but the Java-side registries below are
            // cleared either way.
            nativeGlobalCleanup()
            initialized = false
        }

        // Then clean up Java-side resources
        for (pair in WimLibIO.interfaces) {
            // Closes the second element of each registered interface pair before the list is
            // cleared.
            pair.second.close()
        }
        WimLibIO.interfaces.clear()
        for (file in WimLibIO.fsHandles) {
            // Each close runs to completion on the IO dispatcher and blocks the calling thread; a
            // nonzero result does not stop the loop.
            if (runBlocking(Dispatchers.IO) { file.close() } != 0) {
                file.descriptor.fd // value is not used
            }
        }
        WimLibIO.fsHandles.clear()
        for (file in WimLibIO.files) {
            // Entries whose randomAccessFile is null are skipped.
            file.randomAccessFile?.close()
        }
        WimLibIO.files.clear()
        // After this, fs:/ paths need one of the ActiveTaskRegistry overloads to set fsClient and
        // fsEnabled again.
        WimLibIO.fsClient = null
        WimLibIO.fsEnabled = false
    }

    @JvmStatic
    fun initialize() {
        // Same effect as ensureInitialized, because globalInit returns early once initialized.
        globalInit(0)
    }

    @JvmStatic
    fun openInstallWim(contextRegionFile: ContextRegionFile): WimHandle {
        // Opens the fixed relative path sources/install.wim through the overload that takes
        // contextRegionFile, with no open flags.
        return openWim(contextRegionFile, "sources/install.wim", 0)
    }

    @JvmStatic
    fun openWim(wimFile: String, openFlags: Int): WimHandle {
        ensureInitialized()
        // On failure no WimHandle is created, so no native handle is wrapped for the caller to
        // free.
        val result = nativeOpenWim(wimFile, openFlags)
        if (result.errorCode != 0) {
            val jl = WimLibErrorCode.fromValue(result.errorCode)
            throw WimLibException(jl, "Failed to open WIM file '$wimFile': ${jl.name}")
        }
        // The raw pointer is wrapped here; closeWim later hands the raw value to nativeFreeWim.
        return WimHandle(result.handle)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun createNewWim(compressionType: Int): WimHandle {
        ensureInitialized()
        // compressionType is the raw Int, such as WimLibCompressionType.value from the enum
        // overload.
        val result = nativeCreateNewWim(compressionType)
        if (result.errorCode != 0) {
            val jl = WimLibErrorCode.fromValue(result.errorCode)
            throw WimLibException(jl, "Failed to create new WIM: " + jl.name)
        }
        return WimHandle(result.handle)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun addTree(
        wim: WimHandle,
        image: Int,
        fsSourcePath: String,
        wimTargetPath: String,
        addFlags: Int
    ) {
        ensureInitialized()
        val ret = nativeAddTree(
            wim.handle,
            image,
            fsSourcePath,
            wimTargetPath,
            addFlags
        )
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to add tree to WIM: " + jl.name)
        }
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun updateImage(
        wim: WimHandle,
        image: Int,
        commands: List<WimLibUpdateCommand>,
        updateFlags: Int
    ) {
        ensureInitialized()
        // The command list is copied into an array because the native side takes
        // Array<WimLibUpdateCommand>.
        val ret = nativeUpdateImage(
            wim.handle,
            image,
            commands.toTypedArray<WimLibUpdateCommand>(),
            updateFlags
        )
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to update WIM image: " + jl.name)
        }
    }

    /**
     * Export an image to another WIM
     */
    @JvmStatic
    @Throws(WimLibException::class)
    fun exportImage(
        srcWim: WimHandle,
        srcImage: Int,
        destWim: WimHandle,
        destName: String?,
        destDescription: String?,
        exportFlags: Int
    ) {
        ensureInitialized()
        // Both handles go to one native call; destName and destDescription may be null.
        val ret = nativeExportImage(
            srcWim.handle, srcImage,
            destWim.handle, destName, destDescription, exportFlags
        )
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to export image $srcImage: ${jl.name}")
        }
    }

    /**
     * Delete an image(s) from the WIM
     */
    @JvmStatic
    @Throws(WimLibException::class)
    fun deleteImage(wim: WimHandle, image: Int) {
        ensureInitialized()
        // Unlike exportImage, this one acts on a single handle and reports the image number in its
        // error message.
        val ret = nativeDeleteImage(wim.handle, image)
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to delete image $image from WIM: ${jl.name}")
        }
    }

    @JvmStatic
    fun getXmlData(wim: WimHandle): String {
        // Every exception here, including the WimLibExceptions thrown below, is caught and
        // printed, and the method returns an empty string instead of throwing.
        try {
            ensureInitialized()
            // Works in two native calls: it asks for the byte size first, then reads into a buffer
            // of exactly that size.
            val xmlSize = nativeGetXmlDataSize(wim.handle)
            if (xmlSize < 0) {
                val jl = WimLibErrorCode.fromValue(xmlSize)
                throw WimLibException(jl, "Failed to get XML data size from WIM: " + jl.name)
            }
            // With a size of 0 or 1, the byte checks below index past the end; the exception is
            // caught and the method returns an empty string.
            val xmlData = ByteArray(xmlSize)
            val ret = nativeGetXmlData(wim.handle, xmlData)
            if (ret != 0) {
                val jl = WimLibErrorCode.fromValue(ret)
                throw WimLibException(jl, "Failed to get XML data from WIM: " + jl.name)
            }

            // Chooses the charset from a byte-order mark: FF FE gives UTF-16LE, FE FF gives
            // UTF-16BE, EF BB BF gives UTF-8. Anything else falls to UTF-16, which reads
            // big-endian when there is no mark. The third byte is read only after the first two
            // match.
            val charset: Charset = when {
                xmlData[0] == 0xFF.toByte() && xmlData[1] == 0xFE.toByte() -> Charsets.UTF_16LE
                xmlData[0] == 0xFE.toByte() && xmlData[1] == 0xFF.toByte() -> Charsets.UTF_16BE
                xmlData[0] == 0xEF.toByte() && xmlData[1] == 0xBB.toByte() && xmlData[2] == 0xBF.toByte() -> Charsets.UTF_8
                else -> Charsets.UTF_16
            }

            val xmlString = String(xmlData, charset)
            // Extract the WIM portion
            val wimXml = if (xmlString.contains("<WIM", ignoreCase = true) && xmlString.contains("</WIM>", ignoreCase = true)) {
                val startIndex = xmlString.indexOf("<WIM", 0, ignoreCase = true)
                val endIndex = xmlString.lastIndexOf("</WIM>", ignoreCase = true) + "</WIM>".length
                xmlString.substring(startIndex, endIndex)
            } else null
            // When either tag is missing, wimXml is null and !! throws; the catch turns this into
            // an empty-string return.
            return wimXml!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun resolveImage(wim: WimHandle, imageNameOrNum: String): Int {
        ensureInitialized()
        // Unlike the other wrappers, the native Int is returned as is, so an error code reaches
        // the caller as a plain number.
        return nativeResolveImage(wim.handle, imageNameOrNum)
    }

    @JvmStatic
    internal fun closeWim(nativeHandle: Long) {
        // Skips ensureInitialized and does no error check; the handle must come from a WimHandle
        // made by openWim or createNewWim.
        nativeFreeWim(nativeHandle)
    }

    @JvmStatic
    fun openWim(
        fsClient: ActiveTaskRegistry,
        wimFile: String,
        openFlags: Int
    ): WimHandle {
        ensureInitialized()
        var path: String = wimFile
        if (!path.startsWith("fs:/")) path = "fs:/$wimFile"
        path = path.replace("\\\\+|/+".toRegex(), "/")
        // Shared WimLibIO state is set before the open so native I/O on fs:/ paths can use it; a
        // later call with another client replaces it for everyone.
        WimLibIO.fsClient = fsClient
        WimLibIO.fsEnabled = true
        return openWim(path, openFlags)
    }

    @JvmStatic
    fun openWim(
        uriRandomAccessFile: UriRandomAccessFile,
        uniqueFileName: String,
        openFlags: Int
    ): WimHandle {
        ensureInitialized()

        var path: String = uniqueFileName
        // Ensure path starts with our interface scheme
        if (!path.startsWith("interface:/")) path = "interface:/$uniqueFileName"
        path = path.replace("\\\\+|/+".toRegex(), "/")

        // Register with our system
        WimLibIO.registerInterface(path, uriRandomAccessFile)

        // Call wimlib with our virtual path
        return openWim(path, openFlags)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun write(fsClient: ActiveTaskRegistry, wim: WimHandle, path: String, image: Int,
              numThreads: Int, vararg flags: WimLibWriteFlag) {
        WimLibIO.fsClient = fsClient
        WimLibIO.fsEnabled = true
        var path = path
        // The same "fs:/" prefixing and slash collapsing as openWim; ensureInitialized is reached
        // through the Int overload.
        if (!path.startsWith("fs:/")) path = "fs:/$path"
        path = path.replace("\\\\+|/+".toRegex(), "/")
        write(wim, path, image, WimLibWriteFlag.combine(*flags), numThreads)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun write(wim: WimHandle, path: String, image: Int, writeFlags: Int, numThreads: Int) {
        ensureInitialized()
        val ret = nativeWrite(wim.handle, path, image, writeFlags, numThreads)
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to write WIM to '$path': ${jl.name}")
        }
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun overwrite(wim: WimHandle, writeFlags: Int, numThreads: Int) {
        ensureInitialized()
        // Takes no path; only the handle, flags and thread count reach the native call.
        val ret = nativeOverwrite(wim.handle, writeFlags, numThreads)
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to overwrite WIM: " + jl.name)
        }
    }

    @JvmStatic
    fun split(
        fsClient: ActiveTaskRegistry,
        wim: WimHandle,
        swmName: String,
        partSize: Long,
        progressCallback: SplitProgressCallback?,
        vararg flags: WimLibWriteFlag
    ) {
        WimLibIO.fsClient = fsClient
        WimLibIO.fsEnabled = true
        var swmName = swmName
        // Only the split name is rewritten; partSize and the callback pass through unchanged.
        if (!swmName.startsWith("fs:/")) swmName = "fs:/$swmName"
        swmName = swmName.replace("\\\\+|/+".toRegex(), "/")
        split(wim, swmName, partSize, WimLibWriteFlag.combine(*flags), progressCallback)
    }

    @JvmStatic
    fun split(
        wim: WimHandle,
        swmName: String,
        partSize: Long,
        writeFlags: Int,
        progressCallback: SplitProgressCallback?
    ) {
        ensureInitialized()
        // A null progressCallback is forwarded to the native side as null.
        val ret = nativeSplit(
            wim.handle,
            swmName, partSize, writeFlags, progressCallback
        )
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to split WIM to '$swmName': ${jl.name}")
        }
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun extractPaths(
        fsClient: ActiveTaskRegistry,
        wim: WimHandle,
        image: Int,
        target: String,
        paths: Array<String>,
        vararg flags: WimLibExtractFlag
    ) {
        WimLibIO.fsClient = fsClient
        WimLibIO.fsEnabled = true
        var target = target
        // Only target is rewritten; the entries of paths are passed through unchanged.
        if (!target.startsWith("fs:/")) target = "fs:/$target"
        target = target.replace("\\\\+|/+".toRegex(), "/")
        var extractFlags = 0
        for (flag in flags) {
            extractFlags = extractFlags or flag.value
        }
        extractPaths(wim, image, target, paths, extractFlags)
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun extractPaths(
        wim: WimHandle,
        image: Int,
        target: String,
        paths: Array<String>,
        extractFlags: Int
    ) {
        ensureInitialized()
        val ret = nativeExtractPaths(wim.handle, image, target, paths, extractFlags)
        if (ret != 0) {
            val jl = WimLibErrorCode.fromValue(ret)
            throw WimLibException(jl, "Failed to extract paths from WIM: " + jl.name)
        }
    }

    @JvmStatic
    @Throws(WimLibException::class)
    fun addTree(
        fsClient: ActiveTaskRegistry,
        wim: WimHandle,
        image: Int,
        fsSourcePath: String,
        wimTargetPath: String,
        vararg flags: WimLibAddFlag
    ) {
        WimLibIO.fsClient = fsClient
        WimLibIO.fsEnabled = true
        var fsSourcePath = fsSourcePath
        // Only fsSourcePath gets the fs:/ prefix; wimTargetPath is passed as given.
        if (!fsSourcePath.startsWith("fs:/")) fsSourcePath = "fs:/$fsSourcePath"
        fsSourcePath = fsSourcePath.replace("\\\\+|/+".toRegex(), "/")
        var addFlags = 0
        for (flag in flags) {
            addFlags = addFlags or flag.value
        }
        addTree(wim, image, fsSourcePath, wimTargetPath, addFlags)
    }
}
