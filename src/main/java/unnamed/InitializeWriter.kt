/*
 * Brings a DeviceWriter to a usable state through root, once: it resets the writer, requires root,
 * unmounts and prepares the device, then tries direct access to the device node before choosing a
 * write command. The result is Unit on success and null after cleanup and a reported failure.
 */
package unnamed

import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun initializeWriter(writer: DeviceWriter): Unit? {
    // Returns at once for an initialized writer, so repeat calls skip the setup.
    if (writer.initialized) {
        return Unit
    }
    try {
        writer.resetState()
        if (!RootShell.isRootAvailable()) {
            throw IOException("Root access required")
        }
        // Direct access is tried only while SELinux is not enforcing.
        writer.directAccess = !RootShell.isSelinuxEnforcing()
        writer.unmountAll()
        writer.prepareDevice()
        writer.initialized = true
        writer.released = false
        if (writer.directAccess) {
            try {
                // Failing to set the node's mode to 666 turns direct access off.
                if (!RootShell.setPermissions(writer.deviceInfo.path, "666", "root", "system")) {
                    writer.directAccess = false
                } else {
                    writer.deviceFile = DeviceFile(File(writer.deviceInfo.path), writer.deviceInfo.size)
                    writer.deviceFile?.open()
                    val deviceFile = writer.deviceFile
                    if (deviceFile != null && deviceFile.failed) {
                        writer.deviceFile?.close()
                        writer.deviceFile = null
                    }
                }
            } catch (e: Exception) {
                writer.directAccess = false
                e.printStackTrace()
                try {
                    // Restores the node's stricter mode; a failure here is ignored.
                    RootShell.setPermissions(writer.deviceInfo.path, "660", "root", "root")
                } catch (ignored: Exception) {
                }
                writer.deviceFile?.close()
                writer.deviceFile = null
            }
        }
        val command = writer.detectWriteCommand()
        // The name falls back to dd, while hasWriteCommand records that detection found nothing.
        writer.writeCommand = command ?: "dd"
        writer.hasWriteCommand = command != null
        if (!writer.hasWriteCommand && !writer.canWriteWithoutCommand()) {
            throw IOException("No working command found on this device")
        }
        // The mount monitor starts once per writer and runs in its own IO scope, outside the
        // caller's.
        if (!writer.monitorStarted) {
            writer.monitorStarted = true
            val ref = Ref.BooleanRef()
            CoroutineScope(Dispatchers.IO).launch { SdCardMountTask(writer, ref, 15)(this) }
        }
        withContext(Dispatchers.Main, FlagUpdateCoroutine(writer, null, 1) as suspend CoroutineScope.() -> Any?)
        return Unit
    } catch (e: Exception) {
        // Any failure, the missing-root case included, cleans up and yields null.
        writer.cleanup()
        Failures.raise("Initialization failed", e)
        return null
    }
}
