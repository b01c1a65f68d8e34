package unnamed

/** Orders the attached USB drives by their device name (bus and address). */
class IndexedComparator(kind: Int) : Comparator<UsbBlockDeviceInitializer> {
    override fun compare(a: UsbBlockDeviceInitializer, b: UsbBlockDeviceInitializer) =
        a.usbDevice.deviceName.compareTo(b.usbDevice.deviceName)
}
