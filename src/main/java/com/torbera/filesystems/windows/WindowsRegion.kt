package com.torbera.filesystems.windows

import java.util.Locale

/** The device's region, as Windows setup takes its regional options (language-country). */
object WindowsRegion {
    @JvmStatic
    fun deviceRegion(): String = Locale.getDefault().toLanguageTag()
}
