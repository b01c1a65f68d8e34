package unnamed

import com.torbera.filesystems.fs.fat.Fat

/** A FAT volume on a partition, reached through the one FAT engine (Fat). */
class FatVolume private constructor(private val device: BlockDevice2) {
    fun mount(): Boolean = Fat.mount()

    fun setLabel(label: String): Boolean = Fat.setVolumeName(label)

    fun close() {
        Fat.unmount()
        Fat.reset()
    }

    companion object {
        /** The volume on the device, or null when the engine can't take the device. */
        fun open(device: BlockDevice2): FatVolume? = if (Fat.initDevice(device)) FatVolume(device) else null

        /** Lets the FAT engine go of its device, so another engine can use the drive. */
        fun resetDriver() = Fat.reset()
    }
}
