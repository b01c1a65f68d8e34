package unnamed

/** Text joining under the name the code calls it by. */
object ErrorFormatter {
    @JvmStatic fun replaceAll(regex: String, input: CharSequence, replacement: String): String = input.replace(regex.toRegex(), replacement)

    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.joinToString("")

    @JvmStatic
    fun format(first: Int, second: Int, text: String, between: String): String = text + first + between + second
}
