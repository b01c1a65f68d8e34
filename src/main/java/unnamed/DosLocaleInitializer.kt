/*
 * Chooses a DOS keyboard and codepage, then writes the boot files that load them. The keyboard is
 * resolved first, falling back to "us", because the codepage fallback reads the keyboard's entry
 * in KEYBOARD_DRIVERS. The codepage comes from the default and its font file, with a
 * keyboard-derived codepage when no font file matches. Any exception is printed and turns into
 * false.
 */
package unnamed

/**
 * Picks the DOS keyboard layout and codepage and writes the boot configuration
 * with [DiskBootSetup.writeConfigSys] and [DiskBootSetup.writeAutoexecBat].
 *
 * @param useEga selects the keyboard lookup and the font-file lookup via [DiskBootSetup.codepageFontFile].
 * @param dosEnvironment passed to [DiskBootSetup.writeConfigSys] and [DiskBootSetup.writeAutoexecBat].
 * @param configFileRef passed to [DiskBootSetup.writeAutoexecBat].
 * @param autoexecFileRef passed to [DiskBootSetup.writeAutoexecBat].
 * @return false if any step fails.
 */
internal suspend fun initializeDosLocale(
    useEga: Boolean,
    dosEnvironment: ActiveTaskRegistry,
    configFileRef: String,
    autoexecFileRef: String
): Boolean {
    return try {
        val defaultKeyboard = DiskBootSetup.defaultKeyboardCode()
        val fallback = "us"

        val keyboardIndex: Int
        val keyboardCode: String
        // useEga decides which table the code is looked up in, the driver table or the layout
        // table. A negative index means the code was not found.
        if (useEga) {
            val idx = DiskBootSetup.findKeyboardDriverIndex(defaultKeyboard)
            keyboardIndex = idx
            keyboardCode = defaultKeyboard
        } else {
            val idx = DiskBootSetup.findKeyboardLayoutIndex(defaultKeyboard)
            keyboardIndex = idx
            keyboardCode = defaultKeyboard
        }

        val actualKeyboardIndex: Int
        val actualKeyboardCode: String
        // On a miss, the same table is searched for "us", and that code is what the later steps
        // use.
        if (keyboardIndex < 0) {
            val msg = "Keyboard id '${defaultKeyboard}' is not supported - falling back to '$fallback'"
            println(msg)
            val idx = if (useEga) DiskBootSetup.findKeyboardDriverIndex(fallback) else DiskBootSetup.findKeyboardLayoutIndex(fallback)
            actualKeyboardIndex = idx
            actualKeyboardCode = fallback
        } else {
            actualKeyboardIndex = keyboardIndex
            actualKeyboardCode = keyboardCode
        }

        val logKeyboardMsg = "Will use DOS keyboard '${actualKeyboardCode}' [${DiskBootSetup.keyboardName(actualKeyboardCode)}]"
        println(logKeyboardMsg)

        // codepageFile keeps "ega.cpi" only when no font file is found and useEga is false. Every
        // other branch overwrites it.
        var codepage = DiskBootSetup.defaultCodepage()
        var codepageFile = "ega.cpi"

        // With useEga the lookup is left to codepageFontFile. Otherwise the fixed table maps a
        // codepage to a file, for example 737 to ega2.cpi, and any unlisted codepage, such as
        // 1252, gives null.
        val ega: String? = if (useEga) {
            DiskBootSetup.codepageFontFile(codepage)
        } else {
            // Choose the font file based on a predefined mapping
            when (codepage) {
                437 -> "ega.cpi"
                737 -> "ega2.cpi"
                775 -> "ega3.cpi"
                850 -> "ega.cpi"
                852 -> "ega.cpi"
                855 -> "ega3.cpi"
                857 -> "ega2.cpi"
                860 -> "ega.cpi"
                861 -> "ega2.cpi"
                863 -> "ega.cpi"
                865 -> "ega.cpi"
                866 -> "ega3.cpi"
                869 -> "ega2.cpi"
                else -> null
            }
        }

        // With no font file, the codepage becomes that of the chosen keyboard's KEYBOARD_DRIVERS
        // entry. The file becomes "ega.cpx" only under useEga.
        if (ega == null) {
            println("Unable to find an EGA file with codepage ${codepage} [${DiskBootSetup.codepageName(codepage)}]")
            // Use the codepage of the selected keyboard instead
            codepage = DiskBootSetup.KEYBOARD_DRIVERS[actualKeyboardIndex].codepage
            if (useEga) {
                codepageFile = "ega.cpx"
            }
        } else {
            // Example: default codepage 850 with useEga. If codepageFontFile(850) returns a file,
            // the codepage becomes 858 but keeps the file found for 850.
            if (useEga && codepage == 850) {
                codepage = 858
            }
            codepageFile = ega
        }

        val logCpMsg = "Will use codepage ${codepage} [${DiskBootSetup.codepageName(codepage)}]"
        println(logCpMsg)

        // The test uses the original default keyboard code, not the fallback. In this case only
        // writeAutoexecBat runs, and its result is returned.
        if (codepage == 437 && defaultKeyboard.equals("us", ignoreCase = true)) {
            println("No need to create 'CONFIG.SYS' and 'AUTOEXEC.BAT'")

            val autoexecResult = DiskBootSetup.writeAutoexecBat(
                dosEnvironment,
                useEga,
                actualKeyboardCode,
                codepage,
                actualKeyboardIndex,
                codepageFile,
                configFileRef,
                autoexecFileRef
            )
            return autoexecResult
        } else {
            val configResult = DiskBootSetup.writeConfigSys(
                dosEnvironment,
                useEga,
                actualKeyboardCode,
                codepage
            )
            // A CONFIG.SYS failure returns false before AUTOEXEC.BAT is attempted.
            if (!configResult) return false

            val autoexecResult = DiskBootSetup.writeAutoexecBat(
                dosEnvironment,
                useEga,
                actualKeyboardCode,
                codepage,
                actualKeyboardIndex,
                codepageFile,
                configFileRef,
                autoexecFileRef
            )

            if (autoexecResult) return true
            return false
        }
    } catch (e: Exception) {
        // Errors from the lookups or either writer end up here and give false.
        val msg = ExceptionLogger.concat("Error setting DOS locale: ", e.message)
        println(msg)
        false
    }
}
