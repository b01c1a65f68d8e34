/*
 * Describes one update to a WIM image: each subclass pairs its paths and optional flag mask with a
 * fixed WimLibUpdateOp code handed to the base class.
 */
package com.torbera.filesystems.windows

/**
 * op is fixed by each subclass's constructor call, so callers never pick it separately.
 */
sealed class WimLibUpdateCommand(
    val op: WimLibUpdateOp,
) {
    data class Add(
        val fsSourcePath: String,
        val wimTargetPath: String,
        val addFlags: Int = 0,
    ) : WimLibUpdateCommand(WimLibUpdateOp.ADD)

    data class Delete(
        val wimPath: String,
        val deleteFlags: Int = 0,
    ) : WimLibUpdateCommand(WimLibUpdateOp.DELETE)

    data class Rename(
        val wimSourcePath: String,
        val wimTargetPath: String,
        val renameFlags: Int = 0,
    ) : WimLibUpdateCommand(WimLibUpdateOp.RENAME)
}
