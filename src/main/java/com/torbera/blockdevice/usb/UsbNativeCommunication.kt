/*
 * Wraps one Android USB device connection together with a native handle, keeping volatile
 * lifecycle state (native handle, connection and closed flag) that the instance methods and the
 * companion helpers share. nativeInit passes a file descriptor to the native side and returns its
 * result without storing it in nativeHandle. Claiming, halt clearing and closing then go through
 * the private natives, with the blocking calls moved to the IO dispatcher. Transfer helpers
 * outside the class reach the natives through the companion, passing the instance and a handle,
 * and turn negative results into exceptions with checkResult.
 */
package com.torbera.blockdevice.usb

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

import java.nio.ByteBuffer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.UsbError
import unnamed.UsbTransferException

/**
 * The interface and both endpoints are held as given; clearEndpointHalt and the native calls use
 * only their id or address.
 */
class UsbNativeCommunication(
    val usbManager: UsbManager,
    val device: UsbDevice,
    val usbInterface: UsbInterface,
    val inEndpoint: UsbEndpoint,
    val outEndpoint: UsbEndpoint
) {
    /**
     * Zero means no native handle: checkAlive and describe test against it, and closeAsync resets
     * it to zero after closing.
     */
    @Volatile
    var nativeHandle: Long = 0

    @Volatile
    var connection: UsbDeviceConnection? = null

    @Volatile
    var isClosed = false

    @Volatile
    var lastHandle: Long = 0

    /**
     * A fresh instance counts as disconnected until connection is assigned, since a null
     * connection is enough.
     */
    val isDisconnected: Boolean
        get() = isClosed || connection == null

    // Turns a negative native result code into an exception
    private fun checkResult(result: Int) {
        // Zero and positive results, such as a byte count of 512, return silently.
        if (result >= 0) return
        // Once the device is closed or has no connection, this throws IllegalStateException
        // instead of mapping the code.
        check(!isDisconnected) { "Transfer failed: device closed" }
        // Codes outside the four listed cases get the generic message, but the mapped error still
        // travels in the exception.
        val error = UsbError.fromCode(result)
        val errorMessage = when (error) {
            UsbError.Io -> "Low-level I/O error"
            UsbError.Timeout -> "Transfer timed out"
            UsbError.Overflow -> "Buffer overflow (device sent too much data)"
            UsbError.Pipe -> "Pipe error (Stall)"
            else -> "USB transfer failed"
        }
        throw UsbTransferException(errorMessage, error)
    }

    fun nativeInit(fd: Int): Long = usbNativeInit(fd)

    fun checkAlive() {
        // Both a live connection and a non-zero handle are required.
        check(!isDisconnected && nativeHandle != 0L) { "Connection is dead" }
    }

    suspend fun tryClaimInterface(releaseFirst: Boolean): Boolean {
        // Returns false without making any native call.
        if (isDisconnected) return false
        if (releaseFirst) {
            // The release result is ignored, so a failed release does not stop the claim attempt.
            withContext(Dispatchers.IO) { usbNativeReleaseInterface(nativeHandle, usbInterface.id) }
        }
        try {
            // Runs on the caller's thread, and both its return code and any exception are dropped,
            // so claiming continues when the detach does nothing.
            usbNativeDetachKernelDriver(nativeHandle, usbInterface.id)
        } catch (_: Exception) {}
        // Claims through the Android API with force set; a null connection yields false.
        val claimed = connection?.claimInterface(usbInterface, true) == true
        if (claimed) {
            // The native claim runs only after the Android claim succeeded, and its result is
            // ignored.
            usbNativeClaimInterface(nativeHandle, usbInterface.id)
        }
        return claimed
    }

    suspend fun clearEndpointHalt(endpoint: UsbEndpoint) {
        withContext(Dispatchers.IO) { usbNativeClearHalt(nativeHandle, endpoint.address) }
    }

    suspend fun closeAsync() {
        if (!isClosed) {
            // The flag is set before the IO work, so isDisconnected turns true at once and a later
            // call skips the teardown.
            isClosed = true
            withContext(Dispatchers.IO) {
                // The native handle is closed and zeroed before the Android connection is closed.
                if (nativeHandle != 0L) {
                    usbNativeClose(nativeHandle)
                    nativeHandle = 0
                }
                connection?.close()
                connection = null
            }
        }
    }

    fun describe(): String {
        var nativeInfo = ""
        // With no handle the native query is skipped; any Throwable from it leaves nativeInfo
        // empty, so the advanced section is left out.
        if (nativeHandle != 0L) {
            try {
                nativeInfo = usbNativeGetDeviceInfo(nativeHandle)
            } catch (_: Throwable) {}
        }
        return buildString {
            appendLine("USB Device: ${device.deviceName}")
            appendLine("- VID/PID: ${device.vendorId.toHexString()}/${device.productId.toHexString()}")
            appendLine("- Manufacturer: ${device.manufacturerName ?: "N/A"}")
            appendLine("- Product: ${device.productName ?: "N/A"}")
            appendLine("- Class: ${device.deviceClass.describeInterfaceClass()} (${device.deviceClass})")
            appendLine("\nActive Interface: ${usbInterface.id}")
            appendLine("- Class: ${usbInterface.interfaceClass.describeInterfaceClass()}")
            
            if (nativeInfo.isNotBlank()) {
                appendLine("\nAdvanced Info:")
                nativeInfo.trim().lines().forEach { line ->
                    appendLine("  $line")
                }
            }
        }
    }

    /**
     * For example 26 becomes "1a", then "1A", is padded to "001A" and returned as "0x001A".
     */
    private fun Int.toHexString(): String = "0x" + toString(16).uppercase().padStart(4, '0')

    private external fun usbNativeInit(fd: Int): Long
    private external fun usbNativeClaimInterface(handle: Long, interfaceNumber: Int): Int
    private external fun usbNativeDetachKernelDriver(handle: Long, interfaceNumber: Int): Int
    private external fun usbNativeReleaseInterface(handle: Long, interfaceNumber: Int): Int
    private external fun usbNativeClose(handle: Long)
    private external fun usbNativeBulkTransfer(handle: Long, endpointAddress: Int, buffer: ByteBuffer, offset: Int, length: Int, timeout: Int): Int
    private external fun usbNativeClearHalt(handle: Long, endpointAddress: Int): Int
    private external fun usbNativeResetDevice(handle: Long): Int
    private external fun usbNativeResetEndpoint(handle: Long, endpointAddress: Int): Int
    private external fun usbNativeSetSuspend(handle: Long, forbid: Boolean): Int
    private external fun usbNativeControlTransfer(
        handle: Long,
        requestType: Int,
        request: Int,
        value: Int,
        index: Int,
        buffer: ByteBuffer,
        length: Int,
        timeout: Int
    ): Int
    private external fun usbNativeGetCapabilities(handle: Long): Int
    private external fun usbNativeGetDeviceInfo(handle: Long): String

    // The natives are private: the transfer helpers reach them through these.
    companion object {
        /**
         * Uses the handle argument, not the instance's nativeHandle, so callers choose which
         * handle is used.
         */
        fun bulkTransfer(endpointAddress: Int, offset: Int, length: Int, timeout: Int, handle: Long, communication: UsbNativeCommunication, buffer: ByteBuffer) =
            communication.usbNativeBulkTransfer(handle, endpointAddress, buffer, offset, length, timeout)

        fun checkResult(communication: UsbNativeCommunication, result: Int) = communication.checkResult(result)

        fun clearHalt(communication: UsbNativeCommunication, handle: Long, endpointAddress: Int) =
            communication.usbNativeClearHalt(handle, endpointAddress)

        fun resetEndpoint(communication: UsbNativeCommunication, handle: Long, endpointAddress: Int) =
            communication.usbNativeResetEndpoint(handle, endpointAddress)

        /** A class request to the interface (wValue 0, wIndex the interface number), e.g. GET MAX LUN. */
        fun controlTransfer(requestType: Int, request: Int, index: Int, length: Int, handle: Long, communication: UsbNativeCommunication, buffer: ByteBuffer?) =
            communication.usbNativeControlTransfer(handle, requestType, request, 0, index, buffer ?: ByteBuffer.allocateDirect(0), length, 5000)

        /**
         * Returns the raw native result, with no checkResult applied.
         */
        fun releaseNativeInterface(communication: UsbNativeCommunication, handle: Long, interfaceNumber: Int) =
            communication.usbNativeReleaseInterface(handle, interfaceNumber)

        fun closeNative(communication: UsbNativeCommunication, handle: Long) = communication.usbNativeClose(handle)

        /**
         * Unlisted codes print in decimal, so class 6 gives "CLASS_6".
         */
        private fun Int.describeInterfaceClass(): String = when (this) {
            0x00 -> "PER_INTERFACE"
            0x01 -> "AUDIO"
            0x02 -> "COMM"
            0x03 -> "HID"
            0x08 -> "MASS_STORAGE"
            0x09 -> "HUB"
            0x0E -> "VIDEO"
            0xFF -> "VENDOR"
            else -> "CLASS_$this"
        }
    }
}
