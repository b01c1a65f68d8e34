/*
 * Holds an integer error code together with a long handle as one immutable value.
 */
package com.torbera.filesystems.windows

data class OpenWimResult(
        val errorCode: Int,
        val handle: Long
)
