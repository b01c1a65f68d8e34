package unnamed

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.torbera.blockdevice.usb.UsbNativeCommunication

/** Makes the communication to a mass-storage interface of a USB device. */
object ObserverRegistry {
    @JvmField
    val instance = this

    /** The storage-state observers that CleanupCoroutine 23 registers. */
    @JvmField
    val observers = ArrayList<Any>()

    fun openCommunication(
        manager: UsbManager,
        device: UsbDevice,
        usbInterface: UsbInterface,
        outEndpoint: UsbEndpoint,
        inEndpoint: UsbEndpoint
    ) = UsbNativeCommunication(manager, device, usbInterface, inEndpoint, outEndpoint)
}
