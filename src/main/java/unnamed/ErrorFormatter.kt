package unnamed

/** Text joining under the name the code calls it by. */
object ErrorFormatter {
    @JvmStatic fun replaceAll(regex: String, input: CharSequence, replacement: String): String = input.replace(regex.toRegex(), replacement)

    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")
}
