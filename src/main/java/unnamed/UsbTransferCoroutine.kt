/*
 * Runs one USB control transfer as a suspendable call. The constructor captures the request
 * fields, the buffer and the timeout. run then checks the communication object, reads its native
 * handle, hands everything to the static controlTransfer, and passes the returned integer to
 * checkResult before giving it back.
 */
package unnamed

import com.torbera.blockdevice.usb.UsbNativeCommunication
import java.nio.ByteBuffer

class UsbTransferCoroutine {
    private final val communication: UsbNativeCommunication
    private final val requestType: Int
    private final val request: Int
    private final val value: Int
    /**
     * May be null; it is handed to controlTransfer as is.
     */
    private final val buffer: ByteBuffer?
    private final val timeout: Int

    constructor(
        communication: UsbNativeCommunication,
        requestType: Int,
        request: Int,
        value: Int,
        buffer: ByteBuffer?,
        timeout: Int
    ) {
        this.communication = communication
        this.requestType = requestType
        this.request = request
        this.value = value
        this.buffer = buffer
        this.timeout = timeout
    }

    suspend fun run(): Int {
        // This check precedes reading nativeHandle, so the handle used is the one read after it.
        this.communication.checkAlive()
        val nativeHandle = this.communication.nativeHandle
        val result = UsbNativeCommunication.controlTransfer(
            this.requestType,
            this.request,
            this.value,
            this.timeout,
            nativeHandle,
            this.communication,
            this.buffer
        )
        UsbNativeCommunication.checkResult(this.communication, result)
        return result
    }

}
