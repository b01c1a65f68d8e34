/*
 * Exception that carries the mapped WimLibErrorCode; the message defaults to the code's name.
 */
package com.torbera.filesystems.windows

import unnamed.WimLibErrorCode

class WimLibException(
    val errorCode: WimLibErrorCode,
    message: String = "WimLib error: " + errorCode.name
) : Exception(message)
