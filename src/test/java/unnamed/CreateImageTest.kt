package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.torbera.rufus.MainActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The main screen's image-file mode: "Create IMG" (the dialog, the folder picker, then a formatted
 * image in the folder) and "Pick IMG" (an image file becomes the drive).
 */
@RunWith(RobolectricTestRunner::class)
class CreateImageTest {
    @get:Rule val tmp = TemporaryFolder()

    /** The drive and the mode are the app's globals: the next test starts without them. */
    @After
    fun eject() {
        UsbPermissionHelper.connectionState.set(null)
        UsbPermissionHelper.activeRequests.set(0)
    }

    /** Create IMG: the dialog filled in, the folder picked; the app then offers to open the volume. */
    private fun create(activity: MainActivity, tree: Uri, name: String, type: FileSystemType = FileSystemType.FAT32) {
        turnUntil { activity.btnCreateImg.performClick() }
        turnUntil { activity.supportFragmentManager.fragments.any { it is CreateFileSystemDialog && it.view != null } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CreateFileSystemDialog>().first()
        val view = dialog.requireView()
        view.findViewById<Spinner>(R.id.spinnerSizeType).setSelection(0)
        view.findViewById<Spinner>(R.id.spinnerFileSystemType).setSelection(dialog.fileSystems.indexOf(type))
        view.findViewById<EditText>(R.id.etFileName).setText(name)
        view.findViewById<EditText>(R.id.etFileSize).setText("64")
        view.findViewById<EditText>(R.id.etVolumeLabel).setText("TESTDISK")
        turnUntil { view.findViewById<TextView>(R.id.btnOK).isEnabled }
        turnUntil { view.findViewById<TextView>(R.id.btnOK).performClick() }

        answerPicker(activity, Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        val ready = activity.getString(R.string.your_partition_is_ready_would_you_like_to_open_it)
        turnUntil { dialogMessage()?.let { it == ready || it.startsWith(activity.getString(R.string.can_not_create_partition)) } == true }
        assertEquals(type.name, ready, dialogMessage())
    }

    @Test
    fun createsAnImageOfEachFileSystemInThePickedFolderWithTheLabelAndOpensIt() {
        installAppNativeLibraries()
        val activity = startMain()
        val folder = tmp.newFolder("picked")
        val tree = FolderDocumentsProvider.install(folder)
        val checks = mapOf(FileSystemType.FAT to "fsck.fat", FileSystemType.FAT12 to "fsck.fat", FileSystemType.FAT32 to "fsck.fat",
            FileSystemType.NTFS to "ntfsfix", FileSystemType.EXT2 to "e2fsck -f", FileSystemType.EXT3 to "e2fsck -f", FileSystemType.EXT4 to "e2fsck -f")
        for ((type, check) in checks) {
            create(activity, tree, type.name, type)
            val image = File(folder, type.name + ".img")
            assertEquals(64L shl 20, image.length())
            val tool = ProcessBuilder(check.split(" ") + listOf("-n", image.path)).redirectErrorStream(true).start()
            val output = tool.inputStream.bufferedReader().readText()
            assertEquals(type.name + output, 0, tool.waitFor())
            assertEquals("TESTDISK", ImageFiles.run("blkid", "-p", "-o", "value", "-s", "LABEL", image.path).trim())
            if (type != FileSystemType.FAT32) {
                DialogHelper.currentDialog.get()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
                continue
            }
            // OK opens the volume, which fills the whole image (no partition table).
            DialogHelper.currentDialog.get()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            turnUntil { ActiveTaskRegistry.tasks.isNotEmpty() && atRest() }
            val volume = ActiveTaskRegistry.tasks.single()
            assertEquals(OperationStatus.SUCCESS, onIo { volume.listFiles("/") }.status)
            assertEquals(OperationStatus.SUCCESS, onIo { volume.unmount() }.status)
        }

        // A file that turns out to be no volume: "can not open partition".
        create(activity, tree, "spoiled")
        File(folder, "spoiled.img").writeBytes(ByteArray(1 shl 20))
        DialogHelper.currentDialog.get()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        turnUntil { dialogMessage() == activity.getString(R.string.can_not_open_partition) }
        assertTrue(ActiveTaskRegistry.tasks.isEmpty())
    }

    @Test
    fun aPickedImageFileBecomesTheDriveAndTakesWrites() {
        val activity = startMain()
        val image = File(tmp.root, "disk.img")
        assertEquals(0, ProcessBuilder("mkfs.vfat", "-C", image.path, "32768").start().waitFor())

        activity.spinnerMode.setSelection(2)
        turnUntil { activity.btnPickImg.visibility == View.VISIBLE }
        activity.btnPickImg.performClick()
        answerPicker(activity, Intent.ACTION_OPEN_DOCUMENT, Intent().setData(Uri.fromFile(image)))

        // The drive is held with the image's size, and the screens see it connected
        turnUntil { UsbPermissionHelper.getStateTime() == 32L shl 20 && UsbPermissionHelper.connectedLiveData.value == true }
        assertEquals(StorageType.FILE, UsbPermissionHelper.connectionState.get()!!.storageType)
        val data = ByteArray(4096) { it.toByte() }
        assertEquals(data.size, UsbPermissionHelper.getStateController()!!.write(data.size, 1L shl 20, data))
        assertArrayEquals(data, image.readBytes().copyOfRange(1 shl 20, (1 shl 20) + data.size))

        activity.findViewById<View>(R.id.btn_usb_eject).performClick()
        turnUntil { UsbPermissionHelper.connectionState.get() == null && UsbPermissionHelper.connectedLiveData.value == false }
    }
}
