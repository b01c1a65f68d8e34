/*
 * Reports progress as a message code with completed and total byte counts, and returns a Boolean.
 */
package com.torbera.filesystems.windows

import unnamed.ProgressException

interface SplitProgressCallback {
    @Throws(ProgressException::class)
    fun onProgress(msg: Int, completedBytes: Long, totalBytes: Long): Boolean
}
