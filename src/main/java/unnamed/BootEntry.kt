package unnamed

/** A boot loader file that the image scan found, by kind. */
class BootEntry(@JvmField val path: String, @JvmField val type: BootEntryType)

enum class BootEntryType {
    CFG, EFI_IMG, GRUB_CFG, GRUB_NORMAL_MOD, ISOLINUX_BIN, LDLINUX_SYS, MD5_SUM, MENU_CFG, OLD_MENU_C32,
    OLD_VESAMENU_C32, REACtOS, SYSLINUX_CFG, TXT_CFG, WINBOOT, WININST, WINPE_TXTSETUP
}

/** The string checks of the image scan, as Kotlin's own. */
object PathPrefixChecks {
    @JvmStatic fun toIntOrNull(text: String?): Int? = text?.trim()?.toIntOrNull()
    @JvmStatic fun startsWith(text: String, prefix: String, ignoreCase: Boolean) = text.startsWith(prefix, ignoreCase)
    @JvmStatic fun endsWith(text: String, suffix: String, ignoreCase: Boolean) = text.endsWith(suffix, ignoreCase)
}
