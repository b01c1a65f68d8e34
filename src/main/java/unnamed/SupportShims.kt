package unnamed

/* Checks the decoders call by these names; each hands on to the Kotlin standard library. */

object Assertions {
    /** Fails the current read with the message. */
    @JvmStatic fun fail(message: String): Nothing = throw java.io.IOException(message)
}

object RangeUtils {
    @JvmStatic fun coerceIn(value: Long, min: Long, max: Long): Long = value.coerceIn(min, max)
}

object KotlinChecks {
    @JvmStatic fun throwUninitializedProperty(name: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
}
