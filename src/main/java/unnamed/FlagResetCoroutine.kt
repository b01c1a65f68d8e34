package unnamed

import kotlin.jvm.internal.Ref

/** Clears the first flag; sets the second flag for variant 0 and clears it otherwise. */
internal suspend fun flagResetCoroutine(
    firstFlag: Ref.BooleanRef,
    secondFlag: Ref.BooleanRef,
    variant: Int,
) {
    firstFlag.element = false
    // Any nonzero variant, negatives included, clears the second flag too.
    when (variant) {
        0 -> secondFlag.element = true
        else -> secondFlag.element = false
    }
}
