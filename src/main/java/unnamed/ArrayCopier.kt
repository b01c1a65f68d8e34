package unnamed

/** Array helpers under the name the code calls them by; they hand on to the standard library. */
object ArrayCopier {
    @JvmStatic
    fun firstOrNull(array: Array<*>): Any? = array.firstOrNull()
}
