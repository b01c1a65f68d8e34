package unnamed

/** The file-system prober under the name FileSystemOpener calls it by. */
object FileSystemProviders {
    val current: StorageProbe get() = BooleanUtils.storageProbe
}
