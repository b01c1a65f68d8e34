package unnamed

import java.security.MessageDigest

/** SHA-256 of a text's UTF-8 bytes: the preferences' key names and key material. */
object Hashing {
    @JvmStatic
    fun digest(text: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
}
