/*
 * Integer codes for the three update operations that the command subclasses carry.
 */
package com.torbera.filesystems.windows

enum class WimLibUpdateOp(val value: Int) {
    ADD(0),
    DELETE(1),
    RENAME(2),
}
