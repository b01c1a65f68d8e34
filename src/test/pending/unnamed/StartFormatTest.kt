package unnamed

import android.content.DialogInterface
import android.os.Looper
import com.appodeal.ads.Appodeal
import com.torbera.data.Loader
import com.torbera.filesystems.fs.ntfs.Ntfs
import com.torbera.rufus.MainActivity
import java.io.RandomAccessFile
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Start on the main screen with "Non bootable" on an image-file drive: the confirmation, the coin
 * gate (the coin earned with the ad stand-in's rewarded video, from the not-enough-coins dialog's
 * "get coins"), then the format. It moves to src/test/java when MainActivity joins the build.
 */
@RunWith(RobolectricTestRunner::class)
class StartFormatTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun installNativeLibraries() {
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = System.getProperty("java.library.path")
        Loader.loadNativeLibrary()
    }

    @After
    fun clear() {
        Ntfs.close()
        UsbPermissionHelper.connectionState.set(null)
        Appodeal.testRewardedVideos.clear()
    }

    /** Turns the main looper until the condition holds (at most 120 s). */
    private fun turnUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun dialogMessage() = DialogHelper.currentDialog.get()?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() ?: ""

    private fun press(button: Int) {
        DialogHelper.currentDialog.get()!!.getButton(button).performClick()
        turnUntil { true }
    }

    @Test
    fun startFormatsTheDriveOnceConfirmedAndPaidFor() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        turnUntil { !activity.initialRun }
        turnUntil { activity.supportFragmentManager.fragments.any { it is SettingsScreen && it.view != null } }
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SettingsScreen>().first()
        val image = tmp.newFile()
        val drive = ImageDevice(image, 256L shl 20)
        UsbPermissionHelper.connectionState.set(StorageInfoCollector().apply { device = drive; size = 256L shl 20 })
        UsbPermissionHelper.connectedLiveData.value = true
        PurchaseSync.countLiveData.value = 0
        screen.spinnerBootSelection.setSelection(0)
        screen.spinnerPartitionTable.setSelection(0)
        screen.spinnerFileSystem.setSelection(0)
        turnUntil { screen.btnStart.isEnabled }

        // Cancel at the confirmation leaves the drive untouched.
        screen.btnStart.performClick()
        turnUntil { dialogMessage().startsWith(activity.getString(R.string.all_data_will_be_deleted)) }
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(image.readBytes().all { it == 0.toByte() })

        // OK without coins: "not enough coins", whose "get coins" opens the sheet; a rewarded video
        // watched to the end earns the coin.
        screen.btnStart.performClick()
        turnUntil { dialogMessage().startsWith(activity.getString(R.string.all_data_will_be_deleted)) }
        press(DialogInterface.BUTTON_POSITIVE)
        turnUntil { dialogMessage().startsWith(activity.getString(R.string.you_don_t_have_enough_coins_to_start_processing_required_coins).substringBefore("%")) }
        press(DialogInterface.BUTTON_POSITIVE)
        turnUntil { activity.supportFragmentManager.fragments.any { it is CoinsBottomSheetFragment && it.view != null } }
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<CoinsBottomSheetFragment>().first()
        Appodeal.testRewardedVideos.add(true)
        sheet.btnLoadAd.performClick()
        turnUntil { sheet.btnOpenAd.visibility == android.view.View.VISIBLE }
        sheet.btnOpenAd.performClick()
        turnUntil { PurchaseSync.countLiveData.value == 1 }
        sheet.dismiss()

        // Paid: the drive is formatted MBR + FAT32, the coin is spent, and the screen is free again.
        screen.btnStart.performClick()
        turnUntil { dialogMessage().startsWith(activity.getString(R.string.all_data_will_be_deleted)) }
        press(DialogInterface.BUTTON_POSITIVE)
        turnUntil { dialogMessage().startsWith(activity.getString(R.string.operation_completed_successfully)) }
        assertEquals(0, PurchaseSync.countLiveData.value)
        assertEquals(false, screen.viewModel.idle.value)
        val table = ProcessBuilder("sfdisk", "-d", image.path).redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        val line = table.lines().single { "start=" in it }
        assertTrue(line, line.contains("type=c"))
        val start = Regex("start=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        val size = Regex("size=\\s*(\\d+)").find(line)!!.groupValues[1].toLong()
        val volume = tmp.newFile()
        RandomAccessFile(image, "r").channel.use { src ->
            RandomAccessFile(volume, "rw").channel.use { dst -> src.transferTo(start * 512, size * 512, dst) }
        }
        assertEquals(0, ProcessBuilder("fsck.vfat", "-n", volume.path).start().waitFor())
    }
}
