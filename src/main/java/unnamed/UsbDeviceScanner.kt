/*
 * Walks each interface of each attached USB device and keeps those whose class, subclass and
 * protocol all match and that offer both a bulk IN and a bulk OUT endpoint. Each kept interface is
 * wrapped, with the manager, its device and those two endpoints, in a UsbBlockDeviceInitializer.
 */
package unnamed

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager

/** The attached USB mass-storage interfaces (SCSI over bulk-only transport) with their bulk endpoints. */
object UsbDeviceScanner {
    @JvmStatic
    fun listDevices(context: Context): Array<UsbBlockDeviceInitializer> {
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val found = ArrayList<UsbBlockDeviceInitializer>()
        for (device in manager.deviceList.values) {
            for (i in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(i)
                if (usbInterface.interfaceClass != UsbConstants.USB_CLASS_MASS_STORAGE ||
                    usbInterface.interfaceSubclass != 6 || usbInterface.interfaceProtocol != 0x50) continue
                val endpoints = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                    .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
                // An interface missing either direction is dropped by the continue. When several
                // bulk endpoints share a direction, the first by endpoint index is used.
                val inEndpoint = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_IN } ?: continue
                val outEndpoint = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT } ?: continue
                found.add(UsbBlockDeviceInitializer(manager, device, usbInterface, inEndpoint, outEndpoint))
            }
        }
        return found.toTypedArray()
    }
}
