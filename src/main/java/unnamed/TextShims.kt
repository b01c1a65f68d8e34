/*
 * Thin wrappers that pass their arguments straight to Kotlin's String and CharSequence functions.
 * Where a mask is taken, only lastIndexOf reads it. The caller is responsible for any argument
 * order that differs from the standard function, as in the Char-first substringAfterLast.
 */
package unnamed

/*
 * Small text helpers that the engines and tasks call by these names; each hands on to the Kotlin
 * standard library. A trailing Int "mask" marks the arguments left at their defaults (bit 1 the
 * second after the receiver, bit 2 the third), as in the compiled form of a default call.
 */

object RegexUtils {
    /**
     * The pattern is compiled on every call. The replacement follows Kotlin's Regex rules, where $
     * starts a group reference and a backslash escapes it.
     */
    @JvmStatic fun replaceAll(regex: String, input: CharSequence, replacement: String): String =
        input.replace(regex.toRegex(), replacement)
}

object StringConcat {
    @JvmStatic fun concat(a: Any?, b: Any?): String = "$a$b"
}

object TextUtil {
    @JvmStatic fun concat(a: Any?, b: Any?): String = "$a$b"
    /**
     * A negative n throws IllegalArgumentException, while an n past the end returns the whole
     * string.
     */
    @JvmStatic fun take(n: Int, s: String): String = s.take(n)
    @JvmStatic fun trim(s: CharSequence): CharSequence = s.trim()
    /**
     * An empty string stays empty instead of failing.
     */
    @JvmStatic fun dropLastChar(s: String): String = s.dropLast(1)
    @JvmStatic fun substringAfterLast(s: String, delimiter: String): String = s.substringAfterLast(delimiter)
    /**
     * When the delimiter is absent, missing is returned. For example, "a/b/c" with "/" gives
     * "a/b".
     */
    @JvmStatic fun substringBeforeLast(s: String, delimiter: String, missing: String): String =
        s.substringBeforeLast(delimiter, missing)
    /**
     * Mask 6 searches from the last index, case-sensitive, whatever startIndex and ignoreCase
     * hold. For example, lastIndexOf("a/b/c", "/", 0, true, 6) gives 3.
     */
    @JvmStatic fun lastIndexOf(s: CharSequence, str: String, startIndex: Int, ignoreCase: Boolean, mask: Int): Int =
        s.lastIndexOf(str, if (mask and 2 != 0) s.lastIndex else startIndex, mask and 4 == 0 && ignoreCase)
}

object TextMatch {
    /**
     * Two nulls count as equal, and a single null does not.
     */
    @JvmStatic fun sameText(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
    @JvmStatic fun endsWith(s: String, suffix: String, ignoreCase: Boolean): Boolean = s.endsWith(suffix, ignoreCase)
}

object StringUtils {
    @JvmStatic fun contains(s: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = s.contains(other, ignoreCase)
    @JvmStatic fun containsIgnoreCase(s: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = s.contains(other, ignoreCase)
    @JvmStatic fun containsText(s: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = s.contains(other, ignoreCase)
    @JvmStatic fun trim(s: String): String = s.trim()
    /**
     * The text is split at every delimiter, case-sensitive and with no limit, whatever the mask
     * says.
     */
    @JvmStatic fun split(s: CharSequence, delimiters: Array<String>, mask: Int): List<String> = s.split(*delimiters)
    /**
     * The startIndex is used as given, since the mask is not read.
     */
    @JvmStatic fun indexOf(s: CharSequence, c: Char, startIndex: Int, mask: Int): Int = s.indexOf(c, startIndex)
    @JvmStatic fun indexOfAny(s: CharSequence, chars: CharArray, startIndex: Int, ignoreCase: Boolean): Int =
        s.indexOfAny(chars, startIndex, ignoreCase)
    @JvmStatic fun substringAfterLast(s: String, delimiter: String): String = s.substringAfterLast(delimiter)
    /**
     * The delimiter comes before the string here. For example, '.' with "a.b.iso" gives "iso", and
     * a string with no dot gives missing.
     */
    @JvmStatic fun substringAfterLast(delimiter: Char, s: String, missing: String): String = s.substringAfterLast(delimiter, missing)
    @JvmStatic fun substringAfterLastChar(delimiter: Char, s: String, missing: String): String = s.substringAfterLast(delimiter, missing)
    @JvmStatic fun substringBeforeLast(s: String, delimiter: String, missing: String): String = s.substringBeforeLast(delimiter, missing)
}
