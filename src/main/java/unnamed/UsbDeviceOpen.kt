/*
 * Opens a USB mass-storage device and asks it for its highest logical unit number. openDevice
 * works in a fixed order: it checks permission, opens the connection, starts the native side on
 * the connection's file descriptor, then claims the interface. Any failure in these steps calls
 * closeAsync and rethrows. readMaxLun sends its control request on the IO dispatcher.
 */
package unnamed

// Moved here from CoroutineTaskContinuation.kt so that the USB path builds on its own.
import com.torbera.blockdevice.usb.UsbNativeCommunication
import java.io.IOException
import java.nio.ByteBuffer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readMaxLun(communication: UsbNativeCommunication): Int {
    var maxLun = 0
    // checkAlive runs outside the try, so its exceptions propagate.
    communication.checkAlive()
    val buffer = ByteBuffer.allocateDirect(1)
    try {
        val interfaceId = communication.usbInterface.id
        // Class-specific GET MAX LUN request (0xA1 / 0xFE)
        val transferred = withContext(Dispatchers.IO) {
                UsbTransferCoroutine(communication, 161, 254, interfaceId, buffer, 1).run() }
        if (transferred == 1) {
            // The reply byte is masked to stay unsigned, so 0x0F gives 15 and the result is never
            // negative.
            maxLun = buffer.get(0).toInt() and 0xff
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops; any other failure leaves maxLun at 0.
        throw e
    } catch (e: Exception) {
        e.message
    }
    return maxLun
}

suspend fun openDevice(communication: UsbNativeCommunication): Boolean {
    try {
        if (!communication.usbManager.hasPermission(communication.device)) {
            throw IOException("Permission denied")
        }
        val connection = communication.usbManager.openDevice(communication.device)
                ?: throw IOException("Open device failed")
        communication.connection = connection
        val handle = communication.nativeInit(communication.connection!!.fileDescriptor)
        // A zero handle counts as a failed native start.
        val nativeHandle: Long? = if (handle != 0L) handle else null
        if (nativeHandle == null) {
            throw IOException("Native initialization failed")
        }
        communication.nativeHandle = nativeHandle
        if (!communication.tryClaimInterface(true)) {
            throw IOException("Claim interface failed")
        }
        communication.isClosed = false
    } catch (e: Exception) {
        e.message
        communication.closeAsync()
        throw e
    }
    return true
}
