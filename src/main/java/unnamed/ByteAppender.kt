package unnamed

/** Text joining under the name the code calls it by. */
object ByteAppender {
    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")
}
