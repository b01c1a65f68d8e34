package unnamed

import java.io.IOException

/** A failed USB transfer, by the negative libusb code that the native side returns. */
enum class UsbError(val code: Int) {
    Io(-1),
    Timeout(-7),
    Overflow(-8),
    Pipe(-9),
    Other(0);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): UsbError = entries.firstOrNull { it.code == code } ?: Other
    }
}

class UsbTransferException(message: String, val error: UsbError) : IOException(message)
