/*
 * Runs one of many small background jobs, chosen by the integer state given to the constructor, on
 * whatever object target holds. invoke makes a fresh copy through create with the same target and
 * state, then calls invokeSuspend, which switches on state. The jobs show consent and rate-us
 * dialogs, sync purchase tokens and counts with shared preferences, and open, unmount or probe
 * Ext, FAT and NTFS file systems and disk images. Others load the native library, clear WebView
 * cache folders, and wrap or close USB streams and connections. Every branch first rethrows a
 * failed incoming result through Results.throwOnFailure; state 21 does this inside
 * closeConnection. Each branch then casts target to the type it expects, so a target that does not
 * match the state fails with ClassCastException.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.blockdevice.usb.UsbNativeCommunication
import com.torbera.commons.MyApplication
import com.torbera.data.Loader
import com.torbera.filesystems.fs.ext.Ext
import com.torbera.filesystems.fs.ext.ExtFile
import com.torbera.filesystems.fs.fat.Fat
import com.torbera.filesystems.fs.fat.FatFile
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.filesystems.fs.ntfs.NtfsFile
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation

/**
 * target and state pass unchanged into every copy that create makes, so state fixes the job for
 * the task's whole life, and the 2 given to SuspendingLambda matches the two-argument invoke.
 */
class CoroutineTask(
    @JvmField val target: Any?,
    continuation: Continuation<Any?>?,
    @JvmField val state: Int
) : SuspendingLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Closes a UsbNativeCommunication target in two layers: first the native handle and its
     * claimed interface, then the Android connection and its interface, returning the closed
     * connection or null when none was open.
     */
    private fun closeConnection(result: Any?): Any? {
        Results.throwOnFailure(result)
        val usb = target as UsbNativeCommunication
        return try {
            // A nonzero nativeHandle means native resources are open; the interface is released
            // before the handle is closed, and a failure is only logged, so the Android connection
            // below is still closed.
            if (usb.nativeHandle != 0L) {
                try {
                    UsbNativeCommunication.releaseNativeInterface(usb, usb.nativeHandle, usb.usbInterface.id)
                    UsbNativeCommunication.closeNative(usb, usb.nativeHandle)
                } catch (e: Exception) {
                    Log.e("UsbNativeCommunication", "Error during close: " + e.message)
                }
            }
            val connection = usb.connection
            if (connection != null) {
                connection.releaseInterface(usb.usbInterface)
                connection.close()
                connection
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("UsbNativeCommunication", "Error during close: " + e.message)
        } finally {
            usb.nativeHandle = 0L
            usb.connection = null
        }
    }

    /**
     * Gives the new task the caller's continuation but keeps target and state, which is how invoke
     * gets a runnable copy of the same job.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return CoroutineTask(target, continuation as Continuation<Any?>, state)
    }

    /**
     * Runs the job at once on a fresh copy with a successful Unit result, then picks what the
     * caller gets back from state.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val result = (create(scope, continuation as Continuation<*>) as CoroutineTask).invokeSuspend(Result.success(Unit))
        // Value-producing states return invokeSuspend's result, state 15 always yields null, and
        // the dialog, observer and cleanup states report Unit.
        return when (state) {
            2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 16, 17, 18, 20, 21 -> result
            15 -> null
            else -> Unit
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            // Shows a consent dialog with only an OK button, whose action is an ActionContinuation
            // built on the ConsentActivityHolder target.
            0 -> {
                Results.throwOnFailure(result)
                DialogHelper.showDialog(
                    DialogHelper.getString(R.string.consent),
                    DialogHelper.getString(R.string.we_need_your_consent_to_load_ads),
                    DialogHelper.getString(android.R.string.ok),
                    positiveAction = ActionContinuation(target as ConsentActivityHolder, null, 0)
                )
                return Unit
            }
            1 -> {
                Results.throwOnFailure(result)
                val messages = PurchaseSync.messageLiveData
                val callback = target as Function1<*, *>
                // The observer is removed and then added with observeForever, so the callback gets
                // messageLiveData updates with no lifecycle owner to stop them.
                messages.removeObserver(ObserverAdapter(callback, 0))
                messages.observeForever(ObserverAdapter(callback, 0))
                return Unit
            }
            // Syncs one Purchase: it reloads the count and message from preferences, credits the
            // purchase unless its token is already stored, then saves the count and message back,
            // returning true on success.
            2 -> {
                Results.throwOnFailure(result)
                val purchase = target as Purchase
                try {
                    PurchaseSync.countLiveData.value =
                        DialogHelper.preferences.getInt(PurchaseSync.countKey, 0)
                    val message = DialogHelper.preferences.getString(PurchaseSync.stateKey, "")
                    PurchaseSync.messageLiveData.value = (message ?: "").trim()
                    val storedTokens = DialogHelper.preferences.getString(PurchaseSync.tokensKey, "")
                    val tokens = ArrayList<String>()
                    // Tokens are stored as one string joined by blank lines, so splitting on
                    // "\n\n" and dropping empty pieces rebuilds the list, and a missing or empty
                    // value gives an empty list.
                    for (token in (storedTokens ?: "").split("\n\n")) {
                        if (token.length > 0) tokens.add(token)
                    }
                    val isSynced = tokens.contains(purchase.purchaseToken)

                    // A purchase whose token is already in the stored list returns true with no
                    // credit, so the same purchase is never counted twice.
                    if (isSynced) {
                        purchase.purchaseToken
                        return true
                    }
                    // Each product adds quantity times its pack size to the count: for example,
                    // quantity 2 of BUY_VALUE2 with a count of 3 gives 2 * 10 + 3 = 23. A
                    // subscription or pending product with a positive quantity instead stores the
                    // purchase token as the message value.
                    for (item in purchase.products) {
                        if (item == BillingManager.BUY_VALUE) {
                            val count = PurchaseSync.countLiveData
                            count.value = purchase.quantity * 5 + (count.value ?: 0)
                        } else if (item == BillingManager.BUY_VALUE2) {
                            val count = PurchaseSync.countLiveData
                            count.value = purchase.quantity * 10 + (count.value ?: 0)
                        } else if (item == BillingManager.BUY_VALUE3) {
                            val count = PurchaseSync.countLiveData
                            count.value = purchase.quantity * 50 + (count.value ?: 0)
                        } else if ((item == BillingManager.SUBS_VALUE || BillingManager.pendingPurchases.contains(item)) &&
                            purchase.quantity > 0
                        ) {
                            PurchaseSync.messageLiveData.value = purchase.purchaseToken
                        }
                    }
                    // The count and message are written with apply, which saves them
                    // asynchronously, after addPurchaseToken has been called for this purchase.
                    PurchaseSync.addPurchaseToken(purchase)
                    val editor = DialogHelper.preferences.edit()
                    editor.putInt(PurchaseSync.countKey, PurchaseSync.countLiveData.value ?: 0)
                    editor.putString(PurchaseSync.stateKey, PurchaseSync.messageLiveData.value)
                    editor.apply()
                    return true
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return false
                }
            }
            // Checks the stored tokens against the owned tokens passed in as target, and wipes all
            // stored purchase data if any stored token is no longer owned.
            3 -> {
                Results.throwOnFailure(result)
                try {
                    val tokenList = PurchaseSync.tokenList
                    tokenList.clear()
                    val storedTokens = DialogHelper.preferences.getString(PurchaseSync.tokensKey, "")
                    val tokens = ArrayList<String>()
                    for (token in (storedTokens ?: "").split("\n\n")) {
                        if (token.length > 0) tokens.add(token)
                    }
                    // Duplicate stored tokens collapse to one entry, so tokenList holds each
                    // stored token once.
                    tokenList.addAll(tokens.distinct())
                    // With no stored tokens, only the message is cleared in both preferences and
                    // LiveData, and the count is left as it is.
                    if (tokenList.isEmpty()) {
                        val editor = DialogHelper.preferences.edit()
                        editor.putString(PurchaseSync.stateKey, "")
                        editor.apply()
                        PurchaseSync.messageLiveData.value = ""
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val ownedTokens = target as ArrayList<String>
                        // Any stored token that is no longer owned resets the stored purchase state
                        if (tokenList.any { !ownedTokens.contains(it) }) {
                            val editor = DialogHelper.preferences.edit()
                            editor.putString(PurchaseSync.stateKey, "")
                            editor.putString(PurchaseSync.tokensKey, "")
                            editor.putInt(PurchaseSync.countKey, 0)
                            editor.apply()
                            PurchaseSync.tokenList.clear()
                            PurchaseSync.countLiveData.value = 0
                            PurchaseSync.messageLiveData.value = ""
                        }
                    }
                } catch (e: Exception) {
                    ExceptionLogger.log(e, e)
                }

                return Unit
            }
            4 -> {
                Results.throwOnFailure(result)
                // Closes the message dialog that is up when the target's dialog comes up.
                DialogHelper.dismissDialog((target as CreateFileSystemDialog).dialog)
                return Unit
            }
            // Opens an Ext file lazily: a fileReference of 0 means not yet opened, so the file is
            // looked up by path. A nonzero reference is taken as already open and returns true
            // without touching the file system.
            6 -> {
                Results.throwOnFailure(result)
                val file = target as ExtFile
                val found: Boolean
                if (file.fileReference == 0L) {
                    found = try {
                        val opened = Ext.openFile(file.path)
                        if (opened == null) {
                            file.fileReference = 0L
                            false
                        } else {
                            // Copies the opened entry's reference, path, name, size and directory
                            // flag into this object and rewinds currentOffset, so later reads
                            // start at byte 0.
                            file.fileReference = opened.fileReference
                            file.path = opened.path
                            file.fileName = opened.fileName
                            file.fileSize = opened.fileSize
                            file.isDir = opened.isDir
                            file.currentOffset = 0L
                            true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                } else {
                    found = true
                }
                return found
            }
            // Unmounts Ext, then marks the FileSystemAccess target closed and uninitialized and
            // drops it from ActiveTaskRegistry.tasks.
            7 -> {
                Results.throwOnFailure(result)
                return try {
                    Ext.unmount()
                    val access = target as FileSystemAccess
                    access.initialized = false
                    access.closed = true
                    ActiveTaskRegistry.tasks.remove(access)
                    OperationResult(ResultStatus.SUCCESS)
                } catch (e: Exception) {
                    OperationResult(ResultStatus.FAILED, message = e.message)
                }
            }
            // Same lazy open as state 6, but through Fat.openFile for a FatFile target.
            8 -> {
                Results.throwOnFailure(result)
                val file = target as FatFile
                val found: Boolean
                if (file.fileReference == 0L) {
                    found = try {
                        val opened = Fat.openFile(file.path)
                        if (opened == null) {
                            file.fileReference = 0L
                            false
                        } else {
                            file.fileReference = opened.fileReference
                            file.path = opened.path
                            file.fileName = opened.fileName
                            file.fileSize = opened.fileSize
                            file.isDir = opened.isDir
                            file.currentOffset = 0L
                            true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                } else {
                    found = true
                }
                return found
            }
            // Same unmount sequence as state 7, applied to FAT and a LocalFileRepository target.
            9 -> {
                Results.throwOnFailure(result)
                return try {
                    Fat.unmount()
                    val repository = target as LocalFileRepository
                    repository.initialized = false
                    repository.closed = true
                    ActiveTaskRegistry.tasks.remove(repository)
                    OperationResult(ResultStatus.SUCCESS)
                } catch (e: Exception) {
                    OperationResult(ResultStatus.FAILED, message = e.message)
                }
            }
            // Checks whether the ByteBuffer target carries SignatureBytes.bootSignature in the two
            // bytes at offset 510, moving the buffer's position as a side effect.
            10 -> {
                Results.throwOnFailure(result)
                val signature = ByteArray(2)
                val buffer = target as ByteBuffer
                // Two signature bytes at offset 510
                (buffer as Buffer).position(510)
                // position(510) above throws IllegalArgumentException when the limit is below 510,
                // so this check returns false only for limits of 510 or 511.
                return if (buffer.remaining() < 2) {
                    false
                } else {
                    buffer.get(signature)
                    signature.contentEquals(SignatureBytes.bootSignature)
                }
            }
            // Returns whether SignatureBytes.magic appears anywhere in the last 512 bytes of the
            // UriRandomAccessFile target, with any read error giving false.
            11 -> {
                val file = target as UriRandomAccessFile
                Results.throwOnFailure(result)
                return try {
                    val fileLength = file.length()
                    // Files shorter than 512 bytes are rejected at once, so readSize below is
                    // always 512.
                    if (fileLength < 512L) {
                        false
                    } else {
                        val readSize = minOf(512L, fileLength).toInt()
                        val buffer = ByteArray(readSize)
                        file.seek(fileLength - readSize)
                        val bytesRead = file.read(buffer)
                        val magic = SignatureBytes.magic
                        if (bytesRead >= 4) {
                            // Search the tail of the file for the 4-byte magic
                            var foundIndex = -1
                            // Tries every start index where 4 bytes still fit: for a 1000-byte
                            // file the read begins at offset 488 and index runs 0 to 508.
                            for (index in 0..readSize - 4) {
                                var matches = true
                                for (j in 0 until 4) {
                                    if (buffer[index + j] != magic[j]) {
                                        matches = false
                                        break
                                    }
                                }
                                if (matches) {
                                    foundIndex = index
                                    break
                                }
                            }
                            foundIndex >= 0
                        } else {
                            false
                        }
                    }
                } catch (e: Exception) {
                    false
                }
            }
            // Scans the RandomAccessFile target for a volume label in 2048-byte records starting
            // every 512 bytes, and returns "" if none is found.
            12 -> {
                val file = target as RandomAccessFile
                Results.throwOnFailure(result)
                val metadataBuffer = ByteArray(2048)
                var label = ""
                var counter = 0L
                var metadataDisplayName = ""
                var descDisplayName = ""
                // At most 256 records are tried, at offsets counter * 512, so the last start is
                // 255 * 512 = 130560.
                while (counter < 256L) {
                    val fileOffset = counter * 512L
                    try {
                        file.seek(fileOffset)
                        // A record is read only if all 2048 bytes lie inside the file; otherwise
                        // control falls to the break and the scan ends.
                        if (file.filePointer >= 0L && file.filePointer + 2048L <= file.length()) {
                            file.read(metadataBuffer)
                            val descriptorType = metadataBuffer[0].toInt()
                            // A first byte of 0xFF reads as -1 after toInt and ends the scan. Type
                            // 1 and type 2 records take their label from bytes 40 to 71 in
                            // different charsets, and other types are skipped.
                            if (descriptorType != -1) {
                                if (descriptorType == 1) {
                                    metadataDisplayName = String(
                                        metadataBuffer.copyOfRange(40, 72),
                                        CharsetHolder.firstCharset
                                    )
                                } else if (descriptorType == 2) {
                                    descDisplayName = String(
                                        metadataBuffer.copyOfRange(40, 72),
                                        CharsetHolder.secondCharset
                                    )
                                }
                                counter += 1L
                                continue
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Reached on an out-of-range record, a -1 type or a swallowed read error, so
                    // any failure just stops the scan with whatever labels were found.
                    break
                }
                // A non-blank type 2 label wins over a type 1 label, and either is trimmed.
                if (!descDisplayName.isBlank()) {
                    label = descDisplayName.trim()
                } else if (!metadataDisplayName.isBlank()) {
                    label = metadataDisplayName.trim()
                }
                return label
            }
            // Loads the native library and its data with the LoaderHost target, returning true
            // only when both loads finish.
            13 -> {
                Results.throwOnFailure(result)
                return try {
                    // The host is set before loading, so both load calls can reach it.
                    Loader.host = target as LoaderHost
                    Loader.loadNativeLibrary()
                    Loader.loadNativeData()
                    Loader.libraryLoaded = true
                    true
                } catch (e: Throwable) {
                    Loader.libraryLoaded = false
                    false
                }
            }
            // Shows a toast for a failed SD card detection, with the SdCardInfo target's message
            // appended after the error code.
            14 -> {
                Results.throwOnFailure(result)
                DiskBootSetup.showToastOnMainThread(
                    DialogHelper.getString(R.string.failed_to_detect_sdcard) + "\n error 0x4 : " + (target as SdCardInfo).message
                )
                return Unit
            }
            15 -> {
                Results.throwOnFailure(result)
                return null
            }
            // Deletes WebView data folders under the app: app_webview directories in the parent of
            // cacheDir and in cacheDir, then webview_ directories in cacheDir.
            16 -> {
                val context: Context = target as MyApplication
                Results.throwOnFailure(result)
                try {
                    // cacheDir's parent and listFiles can be null, and each sweep has its own try,
                    // so one failing sweep does not stop the later ones.
                    val parentDir = context.cacheDir.parentFile
                    if (parentDir != null) {
                        val webViewCacheDir = parentDir.listFiles()
                        if (webViewCacheDir != null) {
                            for (applicationWebView in webViewCacheDir) {
                                if (applicationWebView.isDirectory && applicationWebView.name.startsWith("app_webview")) {
                                    FileUtils.delete(applicationWebView)
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                }
                try {
                    context.cacheDir.listFiles()?.let {
                        for (applicationWebView in it) {
                            if (applicationWebView.isDirectory && applicationWebView.name.startsWith("app_webview")) {
                                FileUtils.delete(applicationWebView)
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
                try {
                    context.cacheDir.listFiles()?.let {
                        for (webViewCache in it) {
                            if (webViewCache.isDirectory && webViewCache.name.startsWith("webview_")) {
                                FileUtils.delete(webViewCache)
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
                // The last sweep gives the job's result: Unit after a listing, null when listFiles
                // returns null, and Unit after any error.
                return try {
                    context.cacheDir.listFiles()?.let {
                        for (webViewCache2 in it) {
                            if (webViewCache2.isDirectory && webViewCache2.name.startsWith("webview_")) {
                                FileUtils.delete(webViewCache2)
                            }
                        }
                        Unit
                    }
                } catch (e: Throwable) {
                    Unit
                }
            }
            // Same lazy open as state 6 through Ntfs.openFile, except that the NTFS path is copied
            // into storedPath.
            17 -> {
                Results.throwOnFailure(result)
                val file = target as NtfsFile
                val found: Boolean
                if (file.fileReference == 0L) {
                    found = try {
                        val opened = Ntfs.openFile(file.path)
                        if (opened == null) {
                            file.fileReference = 0L
                            false
                        } else {
                            file.fileReference = opened.fileReference
                            file.storedPath = opened.storedPath
                            file.fileName = opened.fileName
                            file.fileSize = opened.fileSize
                            file.isDir = opened.isDir
                            file.currentOffset = 0L
                            true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                } else {
                    found = true
                }
                return found
            }
            // Same unmount sequence as state 7, using Ntfs.unmountLocked for the FileSystemAccess
            // target.
            18 -> {
                Results.throwOnFailure(result)
                return try {
                    Ntfs.unmountLocked()
                    val access = target as FileSystemAccess
                    access.closed = true
                    access.initialized = false
                    ActiveTaskRegistry.tasks.remove(access)
                    OperationResult(ResultStatus.SUCCESS)
                } catch (e: Exception) {
                    OperationResult(ResultStatus.FAILED, message = e.message)
                }
            }
            // Closes the file under the UsbFileOutputStream target and returns Unit.
            19 -> {
                Results.throwOnFailure(result)
                (target as UsbFileOutputStream).file.close()
                return Unit
            }
            // Wraps a new UsbFileOutputStream for the FileHandle target in a BufferedOutputStream
            // with a 1 MiB buffer (1024 * 1024 = 1048576 bytes).
            20 -> {
                Results.throwOnFailure(result)
                return BufferedOutputStream(
                    UsbFileOutputStream(target as FileHandle),
                    1048576
                )
            }
            // State 21 passes its result to closeConnection, which does its own failure check.
            21 -> {
                return closeConnection(result)
            }
            else -> {
                // Any state not matched above shows the rate-us dialog with OK and No buttons for
                // the Context target.
                Results.throwOnFailure(result)
                val context = target as Context
                // An Activity that is finishing or destroyed gets no dialog, and the job returns
                // Unit at once.
                if (context is Activity) {
                    if (context.isFinishing || context.isDestroyed) {
                        return Unit
                    }
                }
                val rateUsTitle = DialogHelper.getString(R.string.rate_us_title)
                val rateUsMessage = DialogHelper.getString(R.string.rate_us_msg)
                val no = DialogHelper.getString(R.string.no)
                DialogHelper.showDialog(
                    rateUsTitle,
                    rateUsMessage,
                    DialogHelper.getString(R.string.ok),
                    no,
                    ActionContinuation(context, null, 8),
                    DialogButtonAction(1, null, 2)
                )
                return Unit
            }
        }
    }
}
