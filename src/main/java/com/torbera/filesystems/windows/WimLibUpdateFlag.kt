/*
 * Update flag bits, which combine merges into one Int mask.
 */
package com.torbera.filesystems.windows

enum class WimLibUpdateFlag(val value: Int) {
    SEND_PROGRESS(0x00000001);

    companion object {
        /**
         * ORs each flag's value into an accumulator starting at 0, so no arguments give 0 and
         * SEND_PROGRESS gives 1.
         */
        fun combine(vararg flags: WimLibUpdateFlag): Int = flags.fold(0) { acc, flag ->
            acc or flag.value
        }
    }
}
