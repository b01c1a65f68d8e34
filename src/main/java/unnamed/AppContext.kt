package unnamed

import com.torbera.commons.MyApplication
import com.torbera.sevenzipjbinding.SevenZipException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * The app context under the name most callers use: the Application (MyApplication) and the
 * picker callbacks that MyMainActivity's launchers answer through MediaExtractorFactory.
 */
object AppContext {
    @JvmStatic
    val instance: AppContext
        get() = this

    @Volatile
    var openDocumentTreeCallback: ResultCallback? = null

    @Volatile
    var openDocumentCallback: ResultCallback? = null

    @JvmStatic
    fun get(): MyApplication = MyApplication.current

    @JvmStatic
    fun getApplication(): MyApplication = MyApplication.current

    @JvmStatic
    fun current(): MyApplication = MyApplication.current

    @JvmStatic
    fun getState(): MyApplication = MyApplication.current

    /** A GUID as GPT stores it: the first three fields little-endian, the last eight bytes as they are. */
    @JvmStatic fun uuidToBytes(uuid: UUID): ByteArray {
        val msb = ByteBuffer.allocate(8).putLong(uuid.mostSignificantBits).array()
        val out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
        out.putInt(ByteBuffer.wrap(msb, 0, 4).int)
        out.putShort(ByteBuffer.wrap(msb, 4, 2).short)
        out.putShort(ByteBuffer.wrap(msb, 6, 2).short)
        out.order(ByteOrder.BIG_ENDIAN).putLong(uuid.leastSignificantBits)
        return out.array()
    }

    @JvmStatic fun uuidFromBytes(bytes: ByteArray): UUID {
        val input = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val msb = (input.int.toLong() and 0xffffffffL shl 32) or
            (input.short.toLong() and 0xffffL shl 16) or (input.short.toLong() and 0xffffL)
        return UUID(msb, input.order(ByteOrder.BIG_ENDIAN).long)
    }

    /** Ends a failed 7-Zip stream operation with the message and its cause. */
    @JvmStatic fun fail(message: String, cause: Throwable): Nothing = throw SevenZipException(message, cause)
}
