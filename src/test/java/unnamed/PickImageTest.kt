package unnamed

import androidx.core.view.isVisible
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's image picker: the picked file is inspected and the screen shows what it is.
 */
@RunWith(RobolectricTestRunner::class)
class PickImageTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun aPickedImageIsShownAndAFileThatIsNoImageIsRefused() {
        val activity = startMain()
        val screen = mainScreen(activity)

        val files = mapOf("isolinux/isolinux.bin" to ByteArray(2048) { 1 }, "isolinux/isolinux.cfg" to "default linux\n".toByteArray())
        val iso = ImageFiles.iso(tmp.newFolder("iso"), files, bootImage = "isolinux/isolinux.bin")
        pick(activity, screen, iso)
        turnUntil { screen.viewModel.account.value != null && screen.tvIsoSize.text.isNotEmpty() }
        val info = screen.viewModel.account.value!!
        assertTrue(info.bootloaders.any { it.type == BootEntryType.ISOLINUX_BIN })
        assertEquals("image.iso", screen.tvIsoFile.text.toString())
        // The label is the ISO's volume label
        assertEquals("TESTISO", screen.tvIsoLabel.text.toString())
        // The size shown is the total of the image's files (with boot.cat), without El Torito's
        // [BOOT] pseudo-file, which is no file of the image
        assertEquals(files.values.sumOf { it.size } + 2048L, info.timestamp)
        assertTrue(screen.viewModel.archiveHandle.value!!.entries().none { it.path.startsWith("/[BOOT]") })
        assertEquals(DialogHelper.formatSize(info.timestamp), screen.tvIsoSize.text.toString())
        // Its files are copied: the scheme and the file system are offered
        assertTrue(screen.spinnerPartitionTable.isVisible && screen.spinnerFileSystem.isVisible)

        // needsSetup() is false for this image, so the screen warns that it may not boot
        turnUntil { dialogMessage() == activity.getString(R.string.non_bootable_warning) }
        ShadowDialog.getLatestDialog().dismiss()

        // A raw disk image, and an ISO holding one, show the disk image's size and are written as
        // they are: no scheme or file system to choose
        val disk = ByteArray(2 shl 20).also { it[510] = 0x55; it[511] = 0xAA.toByte() }
        for (image in listOf(File(tmp.root, "disk.img").apply { writeBytes(disk) }, ImageFiles.iso(tmp.newFolder(), mapOf("disk.img" to disk)))) {
            pick(activity, screen, image)
            turnUntil { screen.viewModel.account.value?.hasPatch == true && atRest() }
            assertEquals(DialogHelper.formatSize(disk.size.toLong()), screen.tvIsoSize.text.toString())
            assertFalse(screen.spinnerPartitionTable.isVisible || screen.spinnerFileSystem.isVisible)
        }

        val notes = File(tmp.root, "notes.txt").apply { writeText("no image here\n".repeat(100)) }
        pick(activity, screen, notes)
        turnUntil { dialogMessage() == activity.getString(R.string.unsupported_file) }
        turnUntil { screen.viewModel.account.value == null }
    }
}
