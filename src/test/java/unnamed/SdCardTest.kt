package unnamed

import java.io.File
import java.io.IOException
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SD card through root, on the stand-in su (stubs/bin, on the tests' PATH) and a card made of an image file. */
@RunWith(RobolectricTestRunner::class)
class SdCardTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var image: File

    @Before
    fun card() {
        image = makeSdCard(tmp.root)
    }

    @After
    fun clear() {
        listOf("torbera.sdcard.sys", "torbera.sdcard.dev", "torbera.sdcard.node", "torbera.su").forEach(System::clearProperty)
    }

    @Test
    fun withoutACardTheScanSaysSo() {
        File(tmp.root, "sys/devices/platform/mmc_host/mmc1/mmc1:aaaa/scr").delete()
        val result = onIo { StorageProbe(25).findSingleSdCard() } as SdCardInfo
        assertEquals("Failed to find SD card: No SD card SCR registers found", result.message)
    }

    @Test
    fun withoutSuTheWriterRefuses() {
        System.setProperty("torbera.su", File(tmp.root, "no-su").path)
        assertFalse(RootShell.isRootAvailable())
        val device = SdCardBlockDevice(DeviceConfig(image.length(), 512, image.path, "mmcblk1", "SD"))
        val error = runCatching { onIo { initializeWriter(device) } }.exceptionOrNull()
        assertTrue(error is IOException && error.cause?.message == "Root access required")
        assertFalse(device.initialized)
    }
}

/** sysfs as a phone shows a card in slot mmc1 (16 MiB) under root, and its node under dev/block: the image file, returned. */
internal fun makeSdCard(root: File): File {
    val card = File(root, "sys/devices/platform/mmc_host/mmc1/mmc1:aaaa")
    val block = File(card, "block/mmcblk1")
    File(block, "queue").mkdirs()
    File(card, "scr").writeText("0235800300000000\n")
    File(card, "name").writeText("SD16G\n")
    File(block, "size").writeText("32768\n")
    File(block, "removable").writeText("1\n")
    File(block, "queue/physical_block_size").writeText("512\n")
    Files.createSymbolicLink(File(block, "device").toPath(), File("../..").toPath())
    File(root, "sys/block").mkdirs()
    Files.createSymbolicLink(File(root, "sys/block/mmcblk1").toPath(), block.toPath())
    val image = File(root, "dev/block/mmcblk1")
    image.parentFile.mkdirs()
    image.writeBytes(ByteArray(16 shl 20))
    System.setProperty("torbera.sdcard.sys", File(root, "sys").path)
    System.setProperty("torbera.sdcard.dev", File(root, "dev").path)
    System.setProperty("torbera.sdcard.node", "-f")
    return image
}
