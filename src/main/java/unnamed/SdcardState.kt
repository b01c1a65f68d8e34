package unnamed

/** The SD card's access through root, as the main screen shows it: SELinux permissive, fast backend. */
class SdcardState(val forceSync: Boolean, val isBackendReady: Boolean)
