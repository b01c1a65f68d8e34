package unnamed

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.torbera.sevenzipjbinding.ArchiveFormat
import com.torbera.sevenzipjbinding.SevenZip
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZsoInStreamTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun zsoImageOpensAsTheIsoItHolds() {
        val text = "menu label linux\n".repeat(300).toByteArray()
        val iso = ImageFiles.iso(folder.root, mapOf("boot/grub/grub.cfg" to text))
        val zso = ImageFiles.zso(iso, File(folder.root, "image.zso"))
        assertTrue(zso.length() < iso.length())
        val file = UriRandomAccessFile(RuntimeEnvironment.getApplication(), Uri.fromFile(zso), "r")
        val archive = SevenZip.openInArchive(null, ZsoInStream(file))
        assertEquals(ArchiveFormat.ISO, archive.archiveFormat)
        val item = archive.simpleInterface.archiveItems.single { it.path == "boot/grub/grub.cfg" }
        val out = java.io.ByteArrayOutputStream()
        item.extractSlow { out.write(it); it.size }
        assertEquals(String(text), out.toString())
        archive.close()
    }
}
