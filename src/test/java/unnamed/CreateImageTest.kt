package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.torbera.rufus.MainActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's image-file mode: "Create IMG" (the dialog, the folder picker, then a formatted
 * image in the folder) and "Pick IMG" (an image file becomes the drive).
 */
@RunWith(RobolectricTestRunner::class)
class CreateImageTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The drive and the mode are the app's globals: the next test starts without them. */
    @After
    fun eject() {
        UsbPermissionHelper.connectionState.set(null)
        UsbPermissionHelper.activeRequests.set(0)
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun createsAFat32ImageInThePickedFolderAndOffersToOpenIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        val folder = tmp.newFolder("picked")
        val tree = FolderDocumentsProvider.install(folder)

        activity.btnCreateImg.performClick()
        turnUntil { activity.supportFragmentManager.fragments.any { it is CreateFileSystemDialog && it.view != null } }
        val view = activity.supportFragmentManager.fragments.filterIsInstance<CreateFileSystemDialog>().first().requireView()
        view.findViewById<Spinner>(R.id.spinnerSizeType).setSelection(0)
        view.findViewById<EditText>(R.id.etFileName).setText("test")
        view.findViewById<EditText>(R.id.etFileSize).setText("64")
        view.findViewById<EditText>(R.id.etVolumeLabel).setText("TESTDISK")
        turnUntil { view.findViewById<TextView>(R.id.btnOK).isEnabled }
        turnUntil { view.findViewById<TextView>(R.id.btnOK).performClick() }

        turnUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))

        turnUntil { dialogMessage() == activity.getString(R.string.your_partition_is_ready_would_you_like_to_open_it) }
        val image = File(folder, "test.img")
        assertEquals(64L shl 20, image.length())
        val fsck = ProcessBuilder("fsck.fat", "-n", image.path).redirectErrorStream(true).start()
        val output = fsck.inputStream.bufferedReader().readText()
        assertEquals(output, 0, fsck.waitFor())
        val label = ProcessBuilder("fatlabel", image.path).start().inputStream.bufferedReader().readText()
        assertEquals("TESTDISK", label.trim())
    }

    @Test
    fun aPickedImageFileBecomesTheDriveAndTakesWrites() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        val image = File(tmp.root, "disk.img")
        assertEquals(0, ProcessBuilder("mkfs.vfat", "-C", image.path, "32768").start().waitFor())

        activity.spinnerMode.setSelection(2)
        turnUntil { activity.btnPickImg.visibility == View.VISIBLE }
        activity.btnPickImg.performClick()
        turnUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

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
