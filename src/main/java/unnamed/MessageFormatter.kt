package unnamed

/** Message joining under the names the code calls it by: the text, then the value. */
object MessageFormatter {
    @JvmStatic fun format(text: String, value: Long): String = text + value

    @JvmStatic fun concat(first: String, second: String): String = first + second

    @JvmStatic fun format(first: Long, text: String, between: String, second: Int): String = text + first + between + second
}

object MessageFormat {
    @JvmStatic fun format(value: Int, text: String): String = text + value
}

object ArgumentChecks {
    @JvmStatic fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
