/*
 * After checkAlive, clears a halt on the endpoint for variant 0 or resets it for any other
 * variant, using native calls on the communication's handle. A negative result becomes an
 * IOException carrying the mapped UsbError text.
 */
package unnamed

import android.hardware.usb.UsbEndpoint
import java.io.IOException
import com.torbera.blockdevice.usb.UsbNativeCommunication

internal suspend fun usbEndpointCoroutine(
    communication: UsbNativeCommunication,
    endpoint: UsbEndpoint,
    variant: Int,
) {
    communication.checkAlive()
    val mode = variant
    val result =
        if (mode == 0) {
            UsbNativeCommunication.clearHalt(communication, communication.nativeHandle, endpoint.address)
        } else {
            UsbNativeCommunication.resetEndpoint(communication, communication.nativeHandle, endpoint.address)
        }
    if (result < 0) {
        throw IOException(UsbError.fromCode(result).toString())
    }
}
