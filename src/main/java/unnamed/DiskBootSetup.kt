package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.torbera.commons.MyApplication

/** Boot-setup and write-session state shared by the tasks, and the app's toast. */
object DiskBootSetup {
    @JvmField
    @Volatile
    var actionHandled = false

    /** Set when the user cancels the running write; each task stops at its next check. */
    @JvmField @Volatile var isRunning = false
    val isAborted get() = isRunning
    val isCancelled get() = isRunning
    val cancelRequested get() = isRunning

    /** The write session: the next byte to write, the last progress report's time and offset. */
    @JvmField @Volatile var offset = 0L
    @JvmField @Volatile var lastUpdateTime = 0L
    @JvmField @Volatile var lastUpdateOffset = 0L

    /** Start and report times of the tasks, bytes written at the last report, bytes in flight. */
    @JvmField @Volatile var cachedBytes = 0L
    @JvmField @Volatile var lastWriteTime = 0L
    @JvmField @Volatile var sectorCount = 0L
    @JvmField @Volatile var pendingBytes = 0L

    /** Characters that FAT names can't hold; a copied path has the first six replaced. */
    @JvmField val INVALID_FILENAME_CHARS = charArrayOf('<', '>', ':', '"', '|', '?', '*')

    /** A DOS keyboard layout: its KEYB id, name, codepage and COUNTRY code; msDos where MS-DOS's KEYB has it. */
    class KeyboardDriver(val id: String, val name: String, val codepage: Int, val country: Int, val msDos: Boolean)

    @JvmField val KEYBOARD_DRIVERS = arrayOf(
        KeyboardDriver("us", "US", 437, 1, true), KeyboardDriver("uk", "UK", 850, 44, true),
        KeyboardDriver("gr", "German", 850, 49, true), KeyboardDriver("fr", "French", 850, 33, true),
        KeyboardDriver("sp", "Spanish", 850, 34, true), KeyboardDriver("it", "Italian", 850, 39, true),
        KeyboardDriver("nl", "Dutch", 850, 31, true), KeyboardDriver("be", "Belgian", 850, 32, true),
        KeyboardDriver("sg", "Swiss-German", 850, 41, true), KeyboardDriver("sf", "Swiss-French", 850, 41, true),
        KeyboardDriver("po", "Portuguese", 860, 351, true), KeyboardDriver("br", "Brazilian", 850, 55, true),
        KeyboardDriver("la", "Latin American", 850, 3, true), KeyboardDriver("cf", "Canadian French", 863, 2, true),
        KeyboardDriver("dk", "Danish", 865, 45, true), KeyboardDriver("no", "Norwegian", 865, 47, true),
        KeyboardDriver("sv", "Swedish", 850, 46, true), KeyboardDriver("su", "Finnish", 850, 358, true),
        KeyboardDriver("pl", "Polish", 852, 48, true), KeyboardDriver("cz", "Czech", 852, 42, true),
        KeyboardDriver("hu", "Hungarian", 852, 36, true), KeyboardDriver("ru", "Russian", 866, 7, true),
        KeyboardDriver("gk", "Greek", 737, 30, false), KeyboardDriver("tr", "Turkish", 857, 90, false),
    )

    /** The keyboard of the device's locale: by country, then by language, else "us". */
    @JvmStatic
    fun defaultKeyboardCode(): String {
        val locale = java.util.Locale.getDefault()
        val byCountry = mapOf("US" to "us", "GB" to "uk", "IE" to "uk", "DE" to "gr", "AT" to "gr", "FR" to "fr",
            "ES" to "sp", "IT" to "it", "NL" to "nl", "BE" to "be", "PT" to "po", "BR" to "br", "DK" to "dk",
            "NO" to "no", "SE" to "sv", "FI" to "su", "PL" to "pl", "CZ" to "cz", "HU" to "hu", "RU" to "ru",
            "GR" to "gk", "TR" to "tr", "MX" to "la", "AR" to "la", "CO" to "la", "CL" to "la", "PE" to "la")
        return when {
            locale.country == "CH" -> if (locale.language == "fr") "sf" else "sg"
            locale.country == "CA" && locale.language == "fr" -> "cf"
            else -> byCountry[locale.country] ?: mapOf("de" to "gr", "fr" to "fr", "es" to "la", "it" to "it",
                "pt" to "br", "ru" to "ru", "pl" to "pl", "el" to "gk", "tr" to "tr")[locale.language] ?: "us"
        }
    }

    /** The DOS codepage of the device's language. */
    @JvmStatic
    fun defaultCodepage(): Int {
        val locale = java.util.Locale.getDefault()
        return when (locale.language) {
            "en" -> if (locale.country == "US" || locale.country.isEmpty()) 437 else 850
            "ru", "uk", "be", "bg" -> 866
            "el" -> 737
            "tr" -> 857
            "pl", "cs", "sk", "hu", "sl", "hr", "ro" -> 852
            "pt" -> if (locale.country == "PT") 860 else 850
            "fr" -> if (locale.country == "CA") 863 else 850
            "da", "nb", "no" -> 865
            "is" -> 861
            else -> 850
        }
    }

    @JvmStatic
    fun findKeyboardDriverIndex(code: String) = KEYBOARD_DRIVERS.indexOfFirst { it.id.equals(code, true) }

    @JvmStatic
    fun findKeyboardLayoutIndex(code: String) = KEYBOARD_DRIVERS.indexOfFirst { it.msDos && it.id.equals(code, true) }

    @JvmStatic
    fun keyboardName(code: String) = KEYBOARD_DRIVERS.firstOrNull { it.id.equals(code, true) }?.name ?: code

    @JvmStatic
    fun codepageName(codepage: Int) = when (codepage) {
        437 -> "United States"; 737 -> "Greek"; 775 -> "Baltic"; 850, 858 -> "Western Europe"
        852 -> "Central Europe"; 855, 866 -> "Cyrillic"; 857 -> "Turkish"; 860 -> "Portuguese"
        861 -> "Icelandic"; 863 -> "Canadian French"; 865 -> "Nordic"; 869 -> "Modern Greek"
        else -> "Codepage $codepage"
    }

    /** FreeDOS's screen font file that holds the codepage, or null. */
    @JvmStatic
    fun codepageFontFile(codepage: Int): String? = when (codepage) {
        437, 850, 852, 853, 857, 858 -> "ega.cpx"
        775 -> "ega2.cpx"
        855, 866 -> "ega3.cpx"
        737, 869 -> "ega5.cpx"
        860, 861, 863, 865 -> "ega9.cpx"
        else -> null
    }

    /** CONFIG.SYS with the country settings of the keyboard and codepage (freeDos: FreeDOS, else MS-DOS). */
    @JvmStatic
    suspend fun writeConfigSys(volume: ActiveTaskRegistry, freeDos: Boolean, keyboard: String, codepage: Int): Boolean {
        val country = KEYBOARD_DRIVERS.firstOrNull { it.id.equals(keyboard, true) }?.country ?: 1
        val text = StringBuilder()
        if (!freeDos) text.append("DEVICE=\\LOCALE\\DISPLAY.SYS CON=(EGA,,1)\r\n")
        text.append(String.format(java.util.Locale.US, "COUNTRY=%03d,%d,\\LOCALE\\COUNTRY.SYS\r\n", country, codepage))
        return IsoFileCopyTask.writeFile(volume, "/CONFIG.SYS", text.toString().toByteArray())
    }

    /**
     * AUTOEXEC.BAT: the screen codepage from fontFile and the keyboard, both files in localeDir;
     * keyboardFile is the KEYB layout file. A US keyboard with codepage 437 needs neither.
     */
    @JvmStatic
    suspend fun writeAutoexecBat(
        volume: ActiveTaskRegistry, freeDos: Boolean, keyboard: String, codepage: Int, keyboardIndex: Int,
        fontFile: String, localeDir: String, keyboardFile: String
    ): Boolean {
        val text = StringBuilder("@ECHO OFF\r\nSET PATH=\\;$localeDir\r\n")
        if (codepage != 437 || !keyboard.equals("us", true)) {
            text.append("REM ${KEYBOARD_DRIVERS[keyboardIndex].name} keyboard, codepage $codepage\r\n")
            if (freeDos) text.append("DISPLAY CON=(EGA,,1)\r\n")
            text.append("MODE CON CODEPAGE PREPARE=(($codepage) $localeDir\\${fontFile.uppercase()}) > NUL\r\n")
            text.append("MODE CON CODEPAGE SELECT=$codepage > NUL\r\n")
            text.append("KEYB ${keyboard.uppercase()},$codepage,$localeDir\\$keyboardFile\r\n")
        }
        return IsoFileCopyTask.writeFile(volume, "/AUTOEXEC.BAT", text.toString().toByteArray())
    }

    /** A new write session: nothing written, nothing cancelled. */
    @JvmStatic
    fun reset() {
        isRunning = false
        offset = 0L
        lastUpdateTime = 0L
        lastUpdateOffset = 0L
        cachedBytes = 0L
        lastWriteTime = 0L
        sectorCount = 0L
        pendingBytes = 0L
    }

    /**
     * Prepares the drive for an image written byte for byte: its first and last MiB are cleared,
     * so no table of an earlier layout (the backup GPT at its end) outlives the write.
     */
    @JvmStatic
    suspend fun writeImageData(device: BlockDevice2) {
        val total = minOf(device.getSize(), 1L shl 20)
        val buffer = ByteArray(total.toInt())
        device.write(buffer.size, 0L, buffer)
        device.write(buffer.size, device.getSize() - total, buffer)
    }

    /** The partitions of the drive's MBR or GPT, or null when it has no table. */
    @JvmStatic
    suspend fun loadEntries(device: BlockDevice2) = ListenerRegistryHolder.instance.loadStats(device)?.entries

    /** A short message for the user (the toast). */
    @JvmStatic
    fun showMessage(message: String) = showToastOnMainThread(message)

    @JvmStatic
    fun showToastOnMainThread(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(MyApplication.current, message, Toast.LENGTH_SHORT).show()
        }
    }
}

fun showToastOnMainThread(message: String) = DiskBootSetup.showToastOnMainThread(message)

/** The copy loop's name for the write session. */
typealias WriteState = DiskBootSetup
