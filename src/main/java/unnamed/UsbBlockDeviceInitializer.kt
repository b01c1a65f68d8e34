package unnamed

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.torbera.blockdevice.usb.UsbNativeCommunication
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * USB Block Device Initializer
 *
 * Opens the native USB connection to a mass storage device and initializes
 * a block device for the first LUN that can be brought up.
 */
class UsbBlockDeviceInitializer(
    val usbManager: UsbManager,
    @JvmField val usbDevice: UsbDevice,
    val usbInterface: UsbInterface,
    val inEndpoint: UsbEndpoint,
    val outEndpoint: UsbEndpoint
) {
    /**
     * Null until initialize opens a connection; releaseAll closes it but keeps the reference.
     */
    var communication: UsbNativeCommunication? = null
    /**
     * Keyed by LUN. Null before a successful initialize and after releaseAll; holds at most one
     * entry because probing stops at the first LUN that comes up.
     */
    var blockDevices: Map<Int, UsbBlockDevice>? = null

    companion object {
        // First LUN that is probed
        const val START_INDEX = 0
    }

    /**
     * Close the communication and release the block devices
     */
    suspend fun releaseAll() {
        // Close communication first
        communication?.closeAsync()

        // Release existing block devices
        blockDevices?.let { devices ->
            devices.values.forEach { device ->
                device.release()
            }
        }
        // Cleared so a repeated call does not release the same devices again; the connection is
        // already closed by this point.
        blockDevices = null
    }

    /**
     * Check the USB permission and initialize the block devices
     */
    suspend fun connect(): Boolean {
        if (!usbManager.hasPermission(usbDevice)) {
            Logger.deviceError(usbDevice, "Missing USB device permission: ")
            return false
        }
        return initialize()
    }

    /**
     * Open the USB communication, read the max LUN and initialize the block devices
     */
    suspend fun initialize(): Boolean {
        // Step 1: Initialize USB communication connection
        this.communication = ObserverRegistry.openCommunication(usbManager, usbDevice, usbInterface, outEndpoint, inEndpoint)

        val comm = this.communication!!
        // An already open native handle is reused; otherwise the native open runs on the IO
        // dispatcher and its result decides whether to continue.
        val initialized = if (!comm.isClosed && comm.nativeHandle != 0L) {
            true
        } else {
            withContext(Dispatchers.IO) { openDevice(comm) }
        }

        if (!initialized) {
            Logger.e("Failed to initialize USB communication connection")
            return false
        }

        var lastException: Exception? = null
        // Step 2: Get maxLun, up to five attempts
        val buffer = ByteBuffer.allocateDirect(1)
        var currentAttempt = 0
        // Up to five attempts, one second apart; after each failure the interface is claimed again
        // before retrying.
        while (currentAttempt < 5) {
            try {
                val connection = communication
                if (connection == null || connection.isClosed) {
                    throw IOException("USB connection closed during initialization")
                }
                val interfaceId = usbInterface.id
                // Class-specific GET MAX LUN request (0xA1 / 0xFE)
                withContext(Dispatchers.IO) {
                    UsbTransferCoroutine(connection, 161, 254, interfaceId, buffer, 1).run()
                }
                buffer.get(0)
                lastException = null
                break
            } catch (e: Exception) {
                lastException = e
                // A closed connection cannot recover, so it is rethrown at once instead of
                // spending the remaining attempts.
                if (e is IOException && e.message?.contains("closed", ignoreCase = true) == true) {
                    throw e
                }
                currentAttempt++
                communication?.tryClaimInterface(true)
                delay(1.seconds)
            }
        }
        // lastException is non-null only when all five attempts failed, which reports and returns
        // false. Otherwise maxLun is the highest LUN index, e.g. 0 for a single-LUN device, so
        // only LUN 0 is probed.
        val maxLun = lastException?.also {
            Logger.error(it, "Failed to get MAX LUN")
        }?.let { return false } ?: buffer[0].toInt()

        // Try each LUN starting from START_INDEX
        val blockDevices = mutableMapOf<Int, UsbBlockDevice>()
        var lastError: Exception? = null
        // Step 3: For loop i = START_INDEX; i <= maxLun; ++i
        for (i in START_INDEX..maxLun) {
            // Additional safety check before creating block device
            val connection = this.communication
            if (connection == null || connection.isClosed) {
                Logger.e("USB connection closed during block device initialization")
                return false
            }

            // Step 4: BlockDevice blockDevice = new BlockDevice(communication, (byte) i)
            val blockDevice = UsbBlockDevice(connection, i.toByte())

            try {
                // Step 5: Try init on the IO dispatcher; if error, catch it and continue with the next LUN
                withContext(Dispatchers.IO) {
                    blockDevice.initialize()
                }

                // Step 6: blockDevices.put(i, blockDevice)
                blockDevices[i] = blockDevice

                // Good device initialized OK, break loop
                break

            } catch (e: Exception) {
                lastError = e
                // If it's a connection closed error, rethrow immediately to avoid spam loops
                if (e is IOException && e.message?.contains("closed", ignoreCase = true) == true) {
                    throw e
                }
                if (i != maxLun) continue // Try loop again with next ID until maxLun
            }
        }

        // If no devices were successfully initialized, throw the last error
        if (blockDevices.isEmpty()) {
            // When no LUN comes up the last LUN's error is thrown, so callers see an exception
            // here rather than false.
            throw lastError ?: IOException("No block devices found or initialization failed")
        }

        // Stored as a copy, so the published map does not change with the local one.
        this.blockDevices = blockDevices.toMap()

        return true
    }
}
