package unnamed

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Files
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The SD card through root, on the stand-in su (stubs/bin, on the tests' PATH) and a card made of
 * an image file: the job on the main screen, and the scan's and the writer's refusals.
 */
@RunWith(RobolectricTestRunner::class)
class SdCardScreenTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var image: File

    @Before
    fun card() {
        image = makeSdCard(tmp.root)
    }

    @After
    fun clear() {
        (UsbPermissionHelper.getStateController() as? SdCardBlockDevice)?.cleanup()
        UsbPermissionHelper.connectionState.set(null)
        listOf("torbera.sdcard.sys", "torbera.sdcard.dev", "torbera.sdcard.node", "torbera.su").forEach(System::clearProperty)
    }

    /**
     * The main screen in SD card mode: grant root, detect the card, pick a disk image, and Start
     * writes it raw while the card's monitor probes its root shell.
     */
    @Test
    fun grantRootDetectAndWriteTheCard() {
        // su as the stand-in, keeping what the app's root shells are told
        val told = File(tmp.root, "told")
        System.setProperty("torbera.su", File(tmp.root, "su").apply {
            writeText("#!/bin/sh\n[ \"\$1\" = -c ] && exec su \"\$@\"\ntee -a '$told' | su\n")
            setExecutable(true)
        }.path)
        val activity = startMain()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SettingsScreen>().first()
        DialogHelper.prefs.edit().putBoolean("has_su", false).commit()
        activity.spinnerMode.setSelection(1)
        activity.btnGrantSu.performClick()
        turnUntil { activity.btnDetectSdcard.visibility == View.VISIBLE }
        assertTrue(DialogHelper.prefs.getBoolean("has_su", false))
        assertEquals(View.GONE, activity.btnGrantSu.visibility)

        activity.btnDetectSdcard.performClick()
        turnUntil { activity.sdcardInfoLayout.visibility == View.VISIBLE }
        // This host has no SELinux and no group "system": the node can't be handed over, so the
        // blocks go through dd.
        assertEquals("Permissive", activity.tvSdcardSEMode.text.trim())
        assertEquals("Slow", activity.tvSdcardRWMode.text.trim())
        assertEquals(128L shl 20, UsbPermissionHelper.getStateTime())

        val disk = tmp.newFile("disk.img").apply { writeBytes(Random(15).nextBytes(1 shl 20).also { it[510] = 0x55; it[511] = 0xAA.toByte() }) }
        pick(activity, screen, disk)
        turnUntil { screen.btnStart.isEnabled }
        DialogHelper.preferences.edit().putInt(PurchaseSync.countKey, 1).commit()
        PurchaseSync.countLiveData.value = 1
        turnUntil { screen.btnStart.performClick() }
        turnUntil { dialogMessage()?.startsWith(activity.getString(R.string.all_data_will_be_deleted)) == true }
        DialogHelper.currentDialog.get()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        turnUntil { dialogMessage()?.startsWith(activity.getString(R.string.operation_completed_successfully)) == true }
        assertArrayEquals(disk.readBytes(), image.readBytes().copyOf(1 shl 20))
        assertTrue(told.readText().contains("echo alive"))
    }

    @Test
    fun withoutSuGrantingRootSaysTheDeviceIsNotRooted() {
        System.setProperty("torbera.su", File(tmp.root, "no-su").path)
        val activity = startMain()
        activity.btnGrantSu.performClick()
        // The progress dialog ("verifying...") may show first; the answer is the dialog with a message.
        turnUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<TextView>(android.R.id.message) != null } == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.your_device_is_not_rooted), message.text.toString())

        // Below the screen, the writer refuses too.
        val device = SdCardBlockDevice(DeviceConfig(image.length(), 512, image.path, "mmcblk1", "SD"))
        val error = runCatching { onIo { initializeWriter(device) } }.exceptionOrNull()
        assertTrue(error is IOException && error.cause?.message == "Root access required")
        assertFalse(device.initialized)
    }

    @Test
    fun withoutACardTheScanSaysSo() {
        File(tmp.root, "sys/devices/platform/mmc_host/mmc1/mmc1:aaaa/scr").delete()
        val result = onIo { StorageProbe(25).findSingleSdCard() } as SdCardInfo
        assertEquals("Failed to find SD card: No SD card SCR registers found", result.message)
    }

    @Test
    fun aCardWith4096ByteBlocksIsScannedAtItsOwnSize() {
        File(tmp.root, "sys/block/mmcblk1/queue/physical_block_size").writeText("4096\n")
        val result = onIo { StorageProbe(25).findSingleSdCard() } as ShellSuccess
        val card = (result.value as List<*>).single() as DeviceConfig
        assertEquals(4096, card.blockSize)
        assertEquals(128L shl 20, card.partitionSize)
    }

    /** sysfs as a phone shows a card in slot mmc1 (128 MiB: Start keeps 100 MiB of a drive in reserve) under root, and its node under dev/block: the image file, returned. */
    private fun makeSdCard(root: File): File {
        val card = File(root, "sys/devices/platform/mmc_host/mmc1/mmc1:aaaa")
        val block = File(card, "block/mmcblk1")
        File(block, "queue").mkdirs()
        File(card, "scr").writeText("0235800300000000\n")
        File(card, "name").writeText("SD16G\n")
        File(block, "size").writeText("262144\n")
        File(block, "removable").writeText("1\n")
        File(block, "queue/physical_block_size").writeText("512\n")
        Files.createSymbolicLink(File(block, "device").toPath(), File("../..").toPath())
        File(root, "sys/block").mkdirs()
        Files.createSymbolicLink(File(root, "sys/block/mmcblk1").toPath(), block.toPath())
        val image = File(root, "dev/block/mmcblk1")
        image.parentFile.mkdirs()
        RandomAccessFile(image, "rw").use { it.setLength(128L shl 20) }
        System.setProperty("torbera.sdcard.sys", File(root, "sys").path)
        System.setProperty("torbera.sdcard.dev", File(root, "dev").path)
        System.setProperty("torbera.sdcard.node", "-f")
        return image
    }
}
