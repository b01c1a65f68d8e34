/*
 * Lists ISO, UDF and ZSO images through ArchiveLister and checks that the handle resolves item
 * paths. For ISO and UDF it also checks that each item's offset reads the item's data straight
 * from the image. assertListed reads install.wim's 5000 bytes at the reported offset and compares
 * them with the original. The ZSO case extracts through the archive interface instead, since its
 * blocks are compressed.
 */
package unnamed

import android.net.Uri
import com.torbera.sevenzipjbinding.ArchiveFormat
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArchiveListerTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * The bytes cycle through 0 to 250, so a wrong offset is unlikely to read matching data.
     */
    private val wim = ByteArray(5000) { (it % 251).toByte() }
    private val files = mapOf("sources/install.wim" to wim, "boot/grub/grub.cfg" to "menuentry linux {}\n".toByteArray())

    private fun open(file: File) = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "r")

    /** The handle lists the items; an item under /sources/ also knows where its data lies in the image. */
    private fun assertListed(file: File, format: ArchiveFormat) {
        val input = open(file)
        val handle = runBlocking { ArchiveLister(input).list() }!!
        assertTrue(handle.done)
        assertEquals(format, handle.archive!!.archiveFormat)
        val item = handle.findEntry("/sources/install.wim")!!
        assertEquals(wim.size.toLong(), item.size)
        val data = ByteArray(wim.size)
        input.readAt(item.offset, data, data.size)
        assertTrue(data.contentEquals(wim))
        handle.close()
    }

    @Test
    fun isoItemsCarryTheirOffsetFromTheIsoDirectory() = assertListed(ImageFiles.iso(folder.root, files), ArchiveFormat.ISO)

    @Test
    fun udfItemsCarryTheirOffsetFromTheUdfTables() {
        val udf = ImageFiles.udf(folder.root, files)
        // IsoFileReader must report mode 2 for this image before the listing is checked, so the
        // UDF path is the one covered.
        assertEquals(2, IsoFileReader(open(udf)).mode)
        assertListed(udf, ArchiveFormat.UDF)
    }

    @Test
    fun zsoImageIsListedThroughItsBlocks() {
        val text = "menu label linux\n".repeat(300).toByteArray()
        val zso = ImageFiles.zso(ImageFiles.iso(folder.root, mapOf("boot/grub/grub.cfg" to text)), File(folder.root, "image.zso"))
        val handle = runBlocking { ArchiveLister(open(zso)).list() }!!
        assertEquals(ArchiveFormat.ISO, handle.archive!!.archiveFormat)
        val out = java.io.ByteArrayOutputStream()
        // extractSlow passes data in chunks to the callback, which returns how many bytes it took;
        // returning it.size accepts each chunk in full.
        handle.archive!!.simpleInterface.getArchiveItem(handle.findEntry("/boot/grub/grub.cfg")!!.index).extractSlow { out.write(it); it.size }
        assertEquals(String(text), out.toString())
    }
}
