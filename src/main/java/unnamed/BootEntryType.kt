package unnamed

/** What a file found in an image tells about how the image boots. */
enum class BootEntryType {
    TXT_CFG, SYSLINUX_CFG, OLD_MENU_C32, OLD_VESAMENU_C32, GRUB_CFG, MENU_CFG, CFG, GRUB_NORMAL_MOD,
    LDLINUX_SYS, MD5_SUM, REACtOS, EFI_IMG, WININST, WINBOOT, WINPE_TXTSETUP, ISOLINUX_BIN
}
