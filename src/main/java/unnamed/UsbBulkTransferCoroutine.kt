/*
 * Performs one USB bulk transfer through native code. Direction 0 reads from the input endpoint
 * into the buffer, and any other value writes the buffer to the output endpoint. Each path checks
 * the connection first, validates the native result, then advances the caller's buffer position by
 * the bytes moved and returns that count.
 */
package unnamed

import com.torbera.blockdevice.usb.UsbNativeCommunication
import java.nio.ByteBuffer

// Non-direct buffers are passed to the native call through a temporary direct buffer.
suspend fun transferBulk(
    direction: Int,
    communication: UsbNativeCommunication,
    buffer: ByteBuffer,
    timeout: Int,
): Int {
    communication.checkAlive()
    return when (direction) {
        0 -> {
            val direct = buffer.isDirect
            // A temporary buffer is sized to the caller's remaining space and starts at position
            // 0.
            var out = if (direct) buffer else ByteBuffer.allocateDirect(buffer.remaining())

            val result = UsbNativeCommunication.bulkTransfer(
                communication.inEndpoint.address,
                out.position(),
                out.remaining(),
                timeout,
                communication.nativeHandle,
                communication,
                out,
            )

            UsbNativeCommunication.checkResult(communication, result)
            if (result > 0) {
                if (!direct) {
                    // Limits the copy to the bytes received; with 512 remaining and a result of
                    // 100, only 100 bytes are put and the buffer position moves by 100.
                    out.limit(result)
                    buffer.put(out)
                } else {
                    // Native code filled the direct buffer in place without moving its position,
                    // so it is advanced here.
                    buffer.position(buffer.position() + result)
                }
            }
            result
        }

        else -> {
            val direct = buffer.isDirect
            val input = if (direct) {
                buffer
            } else {
                ByteBuffer.allocateDirect(buffer.remaining()).apply {
                    // Copying from a duplicate leaves the caller's position unchanged, and flip
                    // resets the copy to position 0 with limit at the copied length.
                    put(buffer.duplicate())
                    flip()
                }
            }

            val result = UsbNativeCommunication.bulkTransfer(
                communication.outEndpoint.address,
                input.position(),
                input.remaining(),
                timeout,
                communication.nativeHandle,
                communication,
                input,
            )

            UsbNativeCommunication.checkResult(communication, result)
            if (result > 0) {
                // A partial write of 100 of 512 bytes moves the position by 100, leaving 412 bytes
                // remaining.
                buffer.position(buffer.position() + result)
            }
            result
        }
    }
}
