package unnamed

/** Where an ISO 9660 directory or file lies: its first sector and its length in bytes. */
class ExtentRange(private val location: Long, private val size: Long) {
    fun getLocation() = location
    fun getSize() = size
}
