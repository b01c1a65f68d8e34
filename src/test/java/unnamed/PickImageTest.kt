package unnamed

import java.io.File
import org.junit.Assert.assertEquals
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
        turnUntil { activity.supportFragmentManager.fragments.any { it is SettingsScreen && it.view != null } }
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SettingsScreen>().first()

        val files = mapOf("isolinux/isolinux.bin" to ByteArray(2048) { 1 }, "isolinux/isolinux.cfg" to "default linux\n".toByteArray())
        val iso = ImageFiles.iso(tmp.newFolder("iso"), files, bootImage = "isolinux/isolinux.bin")
        pickImage(activity, screen, iso)
        turnUntil { screen.viewModel.account.value != null && screen.tvIsoSize.text.isNotEmpty() }
        val info = screen.viewModel.account.value!!
        assertTrue(info.bootloaders.any { it.type == BootEntryType.ISOLINUX_BIN })
        assertEquals("image.iso", screen.tvIsoFile.text.toString())
        assertEquals("image.iso", screen.tvIsoLabel.text.toString())
        // The size shown is the total of the image's files
        val handle = screen.viewModel.archiveHandle.value!!
        assertEquals(handle.entries().filter { !it.isDirectory }.sumOf { it.size }, info.timestamp)
        assertEquals(DialogHelper.formatSize(info.timestamp), screen.tvIsoSize.text.toString())

        // needsSetup() is false for this image, so the screen warns that it may not boot
        turnUntil { dialogMessage() == activity.getString(R.string.non_bootable_warning) }
        ShadowDialog.getLatestDialog().dismiss()

        val notes = File(tmp.root, "notes.txt").apply { writeText("no image here\n".repeat(100)) }
        pickImage(activity, screen, notes)
        turnUntil { dialogMessage() == activity.getString(R.string.unsupported_file) }
        turnUntil { screen.viewModel.account.value == null }
    }
}
