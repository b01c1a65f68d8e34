package unnamed

/** Builds names and messages from their parts. */
object MessageBuilderTwo {
    /** A helper socket's name: package, kind and launch number, e.g. "pkg.ntfs.cmd.3". */
    @JvmStatic fun buildName(number: Int, pkg: String, kind: String): String = pkg + kind + number

    @JvmStatic fun join(separator: String, first: String?, second: String?): String = first + separator + second

    @JvmStatic fun appendAndBuild(value: Long, suffix: String, builder: StringBuilder): String = builder.append(value).append(suffix).toString()
}
