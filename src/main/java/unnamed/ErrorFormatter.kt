package unnamed

/** Text joining under the name the code calls it by. */
object ErrorFormatter {
    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")
}
