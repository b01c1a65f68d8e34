package unnamed

/** A file of an image, by its path in the image, that tells how the image boots. */
class BootEntry(@JvmField val path: String, @JvmField val type: BootEntryType)
